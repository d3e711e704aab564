/*
 * Computes manure-management CH4 for one animal kind. It reuses the parent's fields but replaces
 * the K8 factor with the animal's K9 value for the chosen climate. Changing the climate
 * recalculates at once. The climate is saved and read back as an enum ordinal.
 */
package weldalin.ecosafe.hotbedgas;

import and.util.Utilities;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 4B. Cбор, хранение и использование навоза
 */
public class Hg4BSource extends Hg4ASource {
	private static final String CLIMATE = "climate";
	
	private static final long serialVersionUID = 1L;
	public static final String CAPTION = "B. Сбор, хранение и использование навоза";

	/**
	 * Starts at Умеренный, so calc can produce a value before any climate is set.
	 */
	private Climate climate = Climate.Умеренный;
	
	public Hg4BSource(Animal animal) {
		super(animal);
	}
	
	
	/**
	 * @return the climate
	 */
	public Climate getClimate() {
		return climate;
	}


	/**
	 * @param climate the climate to set
	 */
	public void setClimate(Climate climate) {
		// A null climate or the current one is ignored, leaving the value unchanged and not
		// marking the source dirty.
		if ( climate != null && this.climate != climate ) {
			this.climate = climate;
			setDirty();
			calc();
		}
	}


	@Override
	protected void calc() {
		if ( getAnimal() == null || climate == null ) return;
		// For example, quantity 100 with a K9 of 20 for the current climate gives ch4 2.0.
		ch4 = Utilities.round( getQuantity()*getAnimal().getK9(climate)/1000, 4 );
		sum = Utilities.round( ch4 * Gas.CH4.getGwp(), 4 );
	}

	@Override
	protected void fieldsToXml(StringBuffer xml) {
		super.fieldsToXml(xml);
		
		if ( getClimate() != null ) 
			xml.append( "<"+CLIMATE+">"+getClimate().ordinal()+"</"+CLIMATE+">" );
	}


	@Override
	public XMLParser createParser(XMLReaderHandler handler) {
		setHandler(handler);
		return this;
	}


	@Override
	public boolean startElement( String name, Attributes attributes )	throws SAXException {
		if ( name.equals(CLIMATE) )
			return true;
		
		return super.startElement(name, attributes);
	}


	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if ( name.equals(CLIMATE) ) {
			// A non-numeric value throws NumberFormatException. An ordinal at or beyond the
			// Climate count is ignored, keeping the current climate.
			int code = Integer.parseInt( value.toString() );
			if ( code < Climate.values().length )
				setClimate( Climate.values()[code]);
		}
		else super.endElement(name, value);
	}

}
