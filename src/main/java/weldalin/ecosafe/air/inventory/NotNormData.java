/*
 * Holds the pollutants exempt from norms for one nuCode and region, and writes them to XML. toXML
 * emits an element named by getTag() with nuCode and region as attributes and, when a list is set,
 * a pollutants element holding each pollutant's own XML. fromXML restores only the two attributes;
 * the pollutant list must be filled separately. Equality and hashCode use just nuCode and region,
 * so instances with different pollutant lists still compare equal.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

public class NotNormData implements Serializable, XMLWriten {
	private static final long serialVersionUID = 1L;
	public final static String TAG = "NotNormData";
	public static final String TITLE = "Вещества не подлежащие нормированию";
	
	private String nuCode;
	private String region;
	/**
	 * Stays null after the two-argument constructor, in which case toXML leaves out the pollutants
	 * element entirely.
	 */
	private List<NotNormPoll> pollList;

	public NotNormData(String nuCode, String regionCode) {
		this.nuCode = nuCode;
		this.region = regionCode;
	}

	public NotNormData(String nuCode, String region, List<NotNormPoll> pollList) {
		this.nuCode = nuCode;
		this.region = region;
		this.pollList = pollList;
	}

	public String getTag() {
		return TAG;
	}

	public String getNuCode() {
		return nuCode;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String regionCode) {
		region = regionCode;
	}

	public List<NotNormPoll> getPollList() {
		return pollList;
	}

	public void setPollList(List<NotNormPoll> pollList) {
		this.pollList = pollList;
	}

	@Override
	public void toXML(StringBuffer xml) {
		// The element name comes from getTag() rather than TAG, so a subclass such as NotNorm2Data
		// is written under its own name.
		xml.append('<').append(getTag()).append(' ');
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		xml.append(XMLCoder.field2Xml("region", getRegion()));
		xml.append('>');

		if (getPollList() != null) {
			xml.append('<').append("pollutants").append('>');
			for (NotNormPoll pollutant : getPollList()) {
				pollutant.toXML(xml);
			}
			xml.append("</").append("pollutants").append(">");
		}
		xml.append("</").append(getTag()).append('>');
	}

	/**
	 * An attribute missing from the map comes back as null from SAX Attributes and is stored as
	 * null.
	 */
	public void fromXML(Attributes amap) {
		String nuCode = amap.getValue("nuCode");
		String region = amap.getValue("region");
		this.nuCode = nuCode;
		this.region = region;
	}

	@Override
	public String toString() {
		return TITLE + " для " + nuCode + " регион " + region;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a NotNorm2Data never equals a NotNormData even with
		// matching nuCode and region.
		if (getClass() != obj.getClass())
			return false;
		NotNormData other = (NotNormData) obj;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		return true;
	}

}
