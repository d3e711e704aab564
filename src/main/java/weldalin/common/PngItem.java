/*
 * One gas or substance with code, name and amount, moved through XML attributes: saveParamXml
 * appends them and fromXML reads them back.
 */
package weldalin.common;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Парниковый газ (загрязняющее вещество) в составе: код, название и количество.
 */
public class PngItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	private String name;

	private double amount;

	public PngItem(int code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Leaves name null, so toString returns null until setName or fromXML fills it.
	 */
	public PngItem(int code, double amount) {
		this.code = code;
		this.amount = amount;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	/** Атрибуты элемента вещества: код, название, количество */
	protected void saveParamXml(StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("amount", amount));
	}

	/**
	 * Only attributes that are present overwrite fields; a missing one keeps the current value.
	 * The code is trimmed before parsing, and a non-numeric code makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void fromXML(Attributes attributes) {
		if (attributes.getValue("code") != null)
			code = Integer.parseInt(attributes.getValue("code").trim());
		if (attributes.getValue("name") != null)
			name = attributes.getValue("name");
		if (attributes.getValue("amount") != null)
			amount = Utilities.parseDouble(attributes.getValue("amount"));
	}

	@Override
	public String toString() {
		return name;
	}
}
