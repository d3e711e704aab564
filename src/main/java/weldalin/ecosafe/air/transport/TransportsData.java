/*
 * Holds one organization's transport emission record for a region and year, together with its list
 * of Transport entries. toXML writes a Transports element carrying these three attributes, with a
 * transports child that contains each entry's own XML. fromXML reads only the three attributes, so
 * the list has to be supplied separately through setTransports.
 */
package weldalin.ecosafe.air.transport;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.util.List;

import org.xml.sax.Attributes;

public class TransportsData implements XMLWriten {

	public static final String TRANSPORTS_TAG = "transports";

	public static final String TAG = "Transports";

	public static final String TITLE = "Выбросы от транспортных средств";

	/** НУ организации */
	private String nuCode;

	/** Регион */
	private String region;

	/** ГОД */
	private int year;

	/**
	 * This list is null until setTransports is called, and toXML iterates over it, so it must be
	 * set before serializing.
	 */
	private List<Transport> transports;


	public TransportsData() {

	}

	public TransportsData(int year, String nuCode,
			String region) {
		this.nuCode = nuCode;
		this.region = region;
		this.year = year;
	}

	/**
	 * @return the nu_code
	 */
	public String getNuCode() {
		return nuCode;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}

	public List<Transport> getTransports() {
		return transports;
	}

	public void setTransports(List<Transport> transports) {
		this.transports = transports;
	}


	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		// The attributes are written between the tag name and '>', so the opening tag is complete
		// before the child element starts.
		xml.append(XMLCoder.field2Xml("year", getYear()));
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		xml.append(XMLCoder.field2Xml("region", getRegion()));
		xml.append('>');

		xml.append('<');
		xml.append(TRANSPORTS_TAG);
		xml.append('>');
		// A null list throws here; an empty list writes an empty transports element.
		for(Transport t : getTransports()){
			t.toXML(xml);
		}
		xml.append("</");
		xml.append(TRANSPORTS_TAG);
		xml.append(">");

		xml.append("</");
		xml.append(TAG);
		xml.append('>');
	}

	public void fromXML(Attributes attributes) {
		// The year attribute is required, because Integer.parseInt throws NumberFormatException on
		// a missing or malformed value; missing nuCode or region become null.
		year = Integer.parseInt(attributes.getValue("year"));
		nuCode = attributes.getValue("nuCode");
		region = attributes.getValue("region");
	}

	public String validate(){

		// This always returns null, and TransportPackage stores that null as its error report.
		return null;
	}



	@Override
	public String toString() {
		// Null fields print as the text "null" in this label.
		return "Транспорт "+nuCode+" "+getYear()+"г. "+region;
	}

}
