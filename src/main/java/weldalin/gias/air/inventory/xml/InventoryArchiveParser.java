/*
 * Acts as the root SAX handler for an archive whose root element is Package. Every SAX start event
 * is routed to the current handler. When that handler is this object, it asks the ImporterBean for
 * a parser matching the element name, forwards the opening element to that parser and pushes it.
 * It then wraps the parser's object in a child package under a MainPackage built for the nature
 * user, and getInventoryList later pulls the Inventory objects out of those children.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.BaseNatureUser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.MainPackage;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.ParentPackage;
import weldalin.ecosafe.air.inventory.InvPackage;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.imports.ImporterBean;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;

import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InventoryArchiveParser extends XMLReaderHandler implements XMLParser {

	private List<ParentPackage<?>> list;
	private ImporterBean importer;
	protected ParentPackage<?> currentPackage;
	private BaseNatureUser nu;
	public static final String KIND = "kind";
 	   
	public InventoryArchiveParser( String nu, List<ParentPackage<?>> list, ImporterBean importer){
		this.list = list;		
		this.nu = new BaseNatureUser( nu );
		this.importer = importer; 
		handler = this;
		rootName = "Package";
	}

	public XMLParser getDefaultHandler( String kind ) {
		return this;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		super.startElement( uri, localName, qName, attributes );
		String name = qName;
		// SAX may report an empty qName when qualified names are not available; localName is then
		// used instead.
		if( "".equals( name ) ){
			name = localName;
		}	
		// Dispatches to the handler that is current at this point and records whether it
		// recognized the element.
		isParse = handler.startElement( name, attributes );
	}	

	public boolean startElement( String name, Attributes attributes )
			throws SAXException {
		
		// The main package is built on the first call and shared by all later calls.
		if( currentPackage == null ){
			currentPackage = (ParentPackage<?>) new MainPackage( nu, nu.getId() + " " + nu.getName() );
			list.add( currentPackage );
			pushHandler( new NatureUserParser(nu, this) );
		}

		ObjectParser parser;
		try {
			parser = importer.findParser( this, name );
		} catch (ImportException e) {
			throw new SAXException( e );
		}
		// The element counts as handled only when a parser exists and the importer creates a
		// package for its object; a parser whose object yields no package is still pushed, but the
		// method returns false.
		if( parser != null ){
			parser.startElement( name, attributes );
			pushHandler( parser );

			ChildPackage<?> childPackage = importer.createPackage( parser.getObject() );
			if( childPackage != null ){
				currentPackage.addChild( childPackage );
				return true;
			}
		}
		return false;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
	}

	/**
	 * currentPackage stays null until the first start element, so this must be called only after
	 * parsing has begun.
	 */
	public List<Inventory> getInventoryList(){
		List <Inventory> invList = new ArrayList<Inventory>();
		Inventory inv = null;
		for(ExportInfo pack : currentPackage.getChildren() ){
			if(pack instanceof InvPackage){
				inv = ((InvPackage)pack).get();
				invList.add(inv);
			}
		}
		return invList;
	}

	public void characters(StringBuffer ch) throws SAXException {
	}

}
