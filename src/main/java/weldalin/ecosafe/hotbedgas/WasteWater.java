/*
 * Catalogue entry for an industrial wastewater type, written to and read from a single
 * <WasteWater> element. Equality and hashing use only name, amount and COD, so entries with
 * different codes but the same values are equal.
 */
package weldalin.ecosafe.hotbedgas;

import java.io.Serializable;
import java.util.Objects;

import org.xml.sax.Attributes;

import and.util.Utilities;
import and.util.xml.XMLCoder;

/**
 * Тип производства для промышленных сточных вод (раздел 6B2): объём сточных вод на единицу
 * продукции (amount, м3/т) и химическое потребление кислорода (COD, кг ХПК/м3). Равенство - по
 * свойствам, без кода.
 */
public class WasteWater implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer code;
	private String name;
	/**
	 * Starts at 0.0, but fromXml stores null when the attribute is absent. COD behaves the same
	 * way.
	 */
	private Double amount = 0.0;
	private Double COD = 0.0;

	public WasteWater() {
	}

	public WasteWater(Integer code) {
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

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getCOD() {
		return COD;
	}

	public void setCOD(Double cod) {
		this.COD = cod;
	}

	public void toXml(StringBuffer xml) {
		xml.append("<WasteWater ");
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("amount", amount));
		// Written under the lowercase name cod, which is the name fromXml reads back.
		xml.append(XMLCoder.field2Xml("cod", COD));
		xml.append("/>");
	}

	/** Тип производства из атрибутов элемента &lt;WasteWater&gt; */
	public static WasteWater fromXml(Attributes attrib) {
		String value = attrib.getValue("code");
		// An absent code stays null. Text that is not an integer makes Integer.valueOf throw
		// NumberFormatException.
		WasteWater result = new WasteWater(value != null ? Integer.valueOf(value) : null);
		result.name = attrib.getValue("name");
		value = attrib.getValue("amount");
		result.amount = value != null ? Utilities.parseDouble(value) : null;
		value = attrib.getValue("cod");
		result.COD = value != null ? Utilities.parseDouble(value) : null;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses a getClass check, so an instance of a subclass never equals a plain WasteWater.
		if (obj == null || getClass() != obj.getClass())
			return false;
		WasteWater other = (WasteWater) obj;
		return Objects.equals(name, other.name) && Objects.equals(amount, other.amount) && Objects.equals(COD, other.COD);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, amount, COD);
	}

	@Override
	public String toString() {
		// Null when no name has been set.
		return getName();
	}
}
