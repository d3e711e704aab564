/*
 * Event handler that rebuilds the list of MainPackages from XML. Elements are ignored until a
 * Package element starts. Inside a Package, a NatureUser element creates the current main package
 * and hands its content to a NatureUserParser. Any other element is matched to a parser through
 * the importer, and its object is added as a child. When the Package ends, the current package is
 * appended to the caller's list.
 */
package weldalin.gias.request;

import weldalin.common.BaseNatureUser;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.MainHandler;
import weldalin.common.exchange.MainPackage;
import weldalin.common.exchange.ObjectParser;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;

import and.util.xml.XMLParser;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NuAllDataParser extends MainHandler implements XMLParser {
	
	private List<MainPackage> list;

	private boolean inPackage;
	
	private NuAllDataImporterBean importer;

	private MainPackage currentPackage;
	
	public NuAllDataParser(List<MainPackage> list,NuAllDataImporterBean importer) {
		this.list  = list;
		this.importer = importer;
	}
	

	public XMLParser getDefaultHandler(String kind) {
		return this;
	}

	public void characters(StringBuffer ch) throws SAXException {
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {

		// The NatureUser element must come before any other child of the same Package, because
		// children are added to currentPackage.
		if(inPackage) {
			
			if(name.equals("NatureUser")){			
				BaseNatureUser nu = new BaseNatureUser((String) null);
				nu.fromXML(name, attributes);
				currentPackage = new MainPackage(nu, nu.getId()+" "+nu.getName());
				pushHandler(new NatureUserParser(nu,this));
				return true;
			}
			
			ObjectParser parser;
			try {
				parser = importer.findParser(this,name);
			} catch (ImportException e) {
				throw new SAXException(e);
			}
			
			if(parser != null) {
				parser.startElement(name, attributes);
				pushHandler(parser);
				// The child package is created at the start tag, from the parser's object, before
				// the element's content has been read.
				this.currentPackage.addChild(this.importer.createPackage(parser.getObject()));				
				return true;
			}

			// false is returned for elements that no controller parses and for anything outside a
			// Package.
			return false; 			

		} else {
			if (name.equals("Package")) {
				inPackage = true;
				return true;
			}				
		}


		return false;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if(inPackage && name.equals("Package")){
			list.add(currentPackage);
			inPackage = false;
		}
	}

}
