/*
 * Adds a nuCode to a NormSP, so the same pollutant norm for one source and year can be told apart
 * per code. The code is written to XML as the nucode field and read back from it.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.air.Pollutant;

import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class NormSNP extends NormSP {

	private String nuCode;
	private static final long serialVersionUID = 3404248642733888979L;

	public NormSNP(String nuCode, int pollCode, String name) {
		super(pollCode, name);
		this.nuCode = nuCode;
	}

	public NormSNP(String nuCode, int sourceNumber, int pollCode, String name, int year) {
		super(sourceNumber, pollCode, name, year);
		this.nuCode = nuCode;
	}

	public NormSNP(String nuCode, int sourceNumber, Pollutant poll, int year) {
		super(sourceNumber, poll, year);
		this.nuCode = nuCode;
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		xml.append(XMLCoder.field2Xml("nucode", nuCode));
		
	}

	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// SAX returns null for a missing attribute, so an element without nucode leaves nuCode
		// null.
		nuCode = attributes.getValue("nucode");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + getCode();
		result = prime * result + sourceNumber;
		result = prime * result + year;
		// Hash and equality add nuCode to the parent's keys and call its methods directly, so
		// nuCode must be set before they are used.
		result = prime * result + nuCode.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The class comparison stops a NormSNP from equalling a plain NormSP that has the same
		// code, source and year.
		if (getClass() != obj.getClass())
			return false;
		NormSNP other = (NormSNP) obj;
		if (getCode() != other.getCode())
			return false;
		if (sourceNumber != other.sourceNumber)
			return false;
		if (year != other.year)
			return false;
		if (!nuCode.equals(other.nuCode))
			return false;
		return true;
	}

}
