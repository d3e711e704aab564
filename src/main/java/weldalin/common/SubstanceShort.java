/*
 * Directory substance with an integer code and a name. saveParamXml writes both as XML attributes,
 * and fromXML reads them back.
 */
package weldalin.common;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Вещество справочника: код и название.
 */
public class SubstanceShort implements ISubstance, Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	private String name;

	public SubstanceShort(int code, String name) {
		this.code = code;
		this.name = name;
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

	/** Атрибуты элемента вещества: код и название */
	protected void saveParamXml(StringBuffer xml) {
		// Appends attributes only; the caller writes the element's name and closing.
		xml.append(XMLCoder.field2Xml("code", code));
		xml.append(XMLCoder.field2Xml("name", name));
	}

	public void fromXML(Attributes attributes) {
		// Each attribute is applied only when present, so reading a partial element keeps the
		// current code or name; the code is parsed with Utilities.parseInt rather than
		// Integer.parseInt.
		if (attributes.getValue("code") != null)
			code = Utilities.parseInt(attributes.getValue("code"));
		if (attributes.getValue("name") != null)
			name = attributes.getValue("name");
	}

	@Override
	public String toString() {
		return name;
	}
}
