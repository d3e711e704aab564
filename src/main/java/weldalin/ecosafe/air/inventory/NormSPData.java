/*
 * Holds the NormSP list for one nuCode and writes it as a NormData element with a nuCode
 * attribute, wrapping the norms in a pollutants element. fromXML restores only nuCode. Hash and
 * equality use nuCode alone, so two instances with the same code but different lists are equal.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.List;

import org.xml.sax.Attributes;

public class NormSPData implements Serializable, XMLWriten {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "NormData";
	public static final String TITLE = "Нормативы выбросов";
	private List<NormSP> normList;
	private String nuCode;

	public NormSPData(String nuCode){
		this.nuCode = nuCode;
	}
	
	public NormSPData(String nuCode, List<NormSP> list){
		this.nuCode = nuCode;
		normList = list;
	}

	public String getNuCode() {
		return nuCode;
	}

	public List<NormSP> getNormList() {
		return normList;
	}

	public void setNormList(List<NormSP> normList) {
		this.normList = normList;
	}

	public String getTag() {
		return TAG;
	}

	public String getTitle() {
		return TITLE;
	}

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(getTag());
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		xml.append('>');
		// A null list writes only the outer element, while an empty list writes an empty
		// pollutants element.
		if (getNormList() != null) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>');
			for (NormSP nsp : getNormList()) {
				nsp.toXML(xml);
			}
			xml.append("</");
			xml.append("pollutants");
			xml.append(">");
		}
		xml.append("</");
		xml.append(getTag());
		xml.append('>');
	}
	
	/**
	 * Only the code is read; the norm list is left as it was.
	 */
	public void fromXML(Attributes attr){
		nuCode = attr.getValue("nuCode");
	}

	@Override
	public String toString() {
		return "Нормативы выбросов"+" для "+nuCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null code hashes as 0, and equals treats two null codes as equal.
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NormSPData other = (NormSPData) obj;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		return true;
	}
	
}
