/*
 * Reads the top level of an import XML file into MainPackage objects, which it appends to the
 * supplied list. A Package element turns on package mode. Inside it, a NatureUser element starts a
 * new current package and hands its body to a NatureUserParser, while NatureUser elements under
 * owners become short owner records of that package. Any other element goes to the parser the
 * importer finds for it, and the resulting object is wrapped as a child package. Closing Package
 * adds the current package to the list.
 */
package weldalin.common.exchange;

import weldalin.common.BaseNatureUser;
import weldalin.common.ShortNatureUser;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;

import and.util.xml.XMLParser;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Класс разбора данных главного дерева импорта
 */
public class MainParser extends MainHandler  implements XMLParser {

	/**
	 * Filled in document order, one entry for each closed Package element.
	 */
	protected List<ParentPackage<?>> list;
	protected boolean inPackage;
	protected ImporterBean importer;
	protected ParentPackage<?> currentPackage;
	/**
	 * True between the opening and closing owners tags; while set, NatureUser elements are read as
	 * owner entries instead of as the package's own record.
	 */
	private boolean inNuOwners;
	
	public MainParser(List<ParentPackage<?>> list, ImporterBean importer){
		this.list = list;
		this.importer = importer;
	}
	
	@Override
	public XMLParser getDefaultHandler(String kind) {
		return this;
	}

	public void characters(StringBuffer ch) throws SAXException {
		
	}

	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		
		// Owners and other objects attach to currentPackage, so within a Package the main
		// NatureUser element has to come before them.
		if (inPackage){
			
			if (!inNuOwners && name.equals("owners")){
				inNuOwners = true;
			} else 
			if (name.equals("NatureUser")){
				if (inNuOwners){
					ShortNatureUser nu = new ShortNatureUser();
					nu.fromXML(attributes);
					((MainPackage)currentPackage).addOwner(nu);
				} else {
					BaseNatureUser nu = new BaseNatureUser((String)null);
					nu.fromXML(name, attributes);
					currentPackage = new MainPackage(nu, nu.getId() + " " + nu.getName());
					pushHandler(new NatureUserParser(nu, this));
				}
				
			} else {
						
				ObjectParser parser = null; 
				try {
					parser = importer.findParser(this, name);
				} catch (ImportException e) {
					// An ImportException from the parser lookup is wrapped so that it leaves
					// through the SAX error path.
					throw new SAXException(e);
				}
				if (parser != null){
					// The found parser is given the opening tag before it is pushed, so it sees
					// its own start element as well as the nested ones.
					parser.startElement(name, attributes);
					pushHandler(parser);
				
					ChildPackage<?> childPackage = importer.createPackage(parser.getObject());
			
					if (childPackage != null){
						currentPackage.addChild(childPackage);
					} else {
						return false;
					}
				} else {
					// When no parser exists for the tag, false is returned and nothing is added to
					// the package.
					return false;
				}
			}
			
		} else {
			if (name.equals("Package")){
				inPackage = true;
						
			} else {
				return false;
			}
		}

		return true;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if (inPackage){
			if (name.equals("owners")){
				inNuOwners = false;
			} else 
			if (name.equals("Package")){
				list.add(currentPackage);
				inPackage = false;
			}		
		}
	}
}
