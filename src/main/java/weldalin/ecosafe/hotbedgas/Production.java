/*
 * Catalogue entry for a product or process with CO2, CH4 and N2O coefficients. It is written as
 * one <Production> element whose attributes come from attrToXml, and it is read back through
 * attrFromXml, which subclasses call from their own factories. Equality and hashing leave out the
 * code, so an imported entry matches a stored one that has the same name and coefficients.
 */
package weldalin.ecosafe.hotbedgas;

import java.io.Serializable;
import java.util.Objects;

import org.xml.sax.Attributes;

import and.util.Utilities;
import and.util.xml.XMLCoder;

/**
 * Продукция или промышленный процесс с коэффициентами выбросов CO2, CH4 и N2O (т газа на единицу
 * продукции). Равенство - по свойствам, без кода: так справочник находит уже записанный процесс.
 */
public class Production implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * May be null: attrFromXml leaves it null when the attribute is absent. It takes no part in
	 * equals or hashCode.
	 */
	private Integer code;
	private String name;
	/**
	 * Starts at 0.0, but attrFromXml stores null for an absent attribute, so readers must handle
	 * null.
	 */
	private Double kfco2 = 0.0;
	private Double kfch4 = 0.0;
	private Double kfn2o = 0.0;

	public Production() {
	}

	public Production(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getKfco2() {
		return kfco2;
	}

	public void setKfco2(Double kfco2) {
		this.kfco2 = kfco2;
	}

	public Double getKfch4() {
		return kfch4;
	}

	public void setKfch4(Double kfch4) {
		this.kfch4 = kfch4;
	}

	public Double getKfn2o() {
		return kfn2o;
	}

	public void setKfn2o(Double kfn2o) {
		this.kfn2o = kfn2o;
	}

	/** Атрибуты элемента &lt;Production&gt; */
	protected void attrToXml(StringBuffer xml) {
		// Subclasses call this first and then append their own attributes, so the base attributes
		// always come first.
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("kfco2", kfco2));
		xml.append(XMLCoder.field2Xml("kfch4", kfch4));
		xml.append(XMLCoder.field2Xml("kfn2o", kfn2o));
	}

	public void toXml(StringBuffer xml) {
		xml.append("<Production ");
		attrToXml(xml);
		xml.append("/>");
	}

	protected void attrFromXml(Attributes attrib) {
		String value = attrib.getValue("code");
		// Integer.valueOf throws NumberFormatException for text that is not an integer.
		code = value != null ? Integer.valueOf(value) : null;
		name = attrib.getValue("name");
		kfco2 = doubleAttr(attrib, "kfco2");
		kfch4 = doubleAttr(attrib, "kfch4");
		kfn2o = doubleAttr(attrib, "kfn2o");
	}

	protected static Double doubleAttr(Attributes attrib, String name) {
		String value = attrib.getValue(name);
		return value != null ? Utilities.parseDouble(value) : null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so a Production2 never equals a Production3, even
		// when their values match.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Production other = (Production) obj;
		return Objects.equals(name, other.name) && Objects.equals(kfco2, other.kfco2)
				&& Objects.equals(kfch4, other.kfch4) && Objects.equals(kfn2o, other.kfn2o);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, without code, so equal objects hash alike.
		return Objects.hash(name, kfco2, kfch4, kfn2o);
	}

	@Override
	public String toString() {
		// Null when no name has been set.
		return getName();
	}
}
