/*
 * Fills an InventoryDetails from an Inventory element and its children: the root tag's attributes,
 * an optional coord element, sources blocks and a reclamations list. Emission-source entries are
 * added to the inventory directly. Emission-source-q entries go into the collection for the period
 * named by the enclosing sources tag. Both kinds are filled from their attributes and then handed
 * to a pushed child parser.
 */
package weldalin.gias.air.inventory.xml;

import weldalin.common.exchange.AbstractObjectParser;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.Reclamation;

import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InventoryDataParser extends AbstractObjectParser {
	private InventoryDetails inventory;
	private boolean inSources;
	/**
	 * Holds the last period read from a sources tag; it starts at 0 and keeps its value when a
	 * later sources tag has no period attribute.
	 */
	private int period;
	private boolean inReclamations;

	public InventoryDataParser(XMLReaderHandler handler, InventoryDetails inventory) {
		super(handler);
		this.inventory = inventory;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inSources)
		{
			if (name.equals("emission-source"))
			{
				EmissionSourceDetails source = new EmissionSourceDetails();
				inventory.addSource(source);
				source.fromXML(attributes);
				pushHandler(new EmissionSourceParser(getHandler(), source));
				return true;
			}
			if (name.equals("emission-source-q"))
			{
				EmissionSourceKv source = new EmissionSourceKv();
				inventory.getPeriodSources(this.period).add(source);
				source.fromXML(attributes);
				pushHandler(new EmissionSourceKvParser(getHandler(), source));
				return true;
			}
		}
		else
		{
			if (name.equals( "coord" ))
			{
				// Each coordinate attribute is optional, and its setter is not called when the
				// attribute is absent.
				if( attributes.getValue("angle")!= null){
					inventory.setCoordAngle(Integer.parseInt(attributes.getValue("angle")));
				}
				if( attributes.getValue("offsetX")!= null){
					inventory.setCoordOffsetX(Integer.parseInt(attributes.getValue("offsetX")));
				}
				if( attributes.getValue("offsetY")!= null){
					inventory.setCoordOffsetY(Integer.parseInt(attributes.getValue("offsetY")));
				}
				return true;
			}
			if (name.equals( "sources" ))
			{
				if( attributes.getValue("period") != null ){
					// For example, period="2" sets period to 2 and installs a new empty map for
					// it; a negative value is stored, but no map is installed.
					period = Integer.parseInt( attributes.getValue("period") );
					if( period >= 0 )
						inventory.setPeriodSources(period, new HashMap<>());
				}
				inSources = true;
				return true;
			}
			if (name.equals( getTag() ))
			{
				inventory.fromXML(attributes);
				return true;
			}
			// The reclamations check comes after the coord, sources and root tags, so those tags
			// are still recognized while the list is open.
			if(inReclamations){
				if(name.equals( "poll" )){
					Reclamation r = new Reclamation();
					r.fromXML( attributes );
					inventory.getReclamations().add( r );
				}
			}
			else{
				if(name.equals( "reclamations" )){
					inventory.setReclamations( new ArrayList<>() );
					inReclamations = true;
					return true;
				}
			}
		}
		return false;
	}

	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (inSources)
		{
			if (name.equals("sources")) 
			{
				inSources = false; 
				return;
			}
		}
		else if( inReclamations ){
			if (name.equals("reclamations")){
				inReclamations = false;
				return;
			}
		}
		else 
		{
			// The closing root tag pops this parser only when no sources or reclamations block is
			// open.
			if (name.equals(getTag())) 
			{
				getHandler().popHandler( name );
				return;
			}
		}
	}

	public Object getObject(){
		return inventory;
	}

	protected String getTag(){
		return "Inventory";
	}

}
