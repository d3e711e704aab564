/*
 * Abstract entry with a string code and a name. toXML writes both as attributes of one
 * self-closing element, and subclasses restore themselves through fromXML.
 */
package weldalin.common.qualifiers;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public abstract class Fabricating implements Serializable, XMLWriten {
	private static final long serialVersionUID = 1L;
	/**
	 * Тег в XML.
	 * 
	 */
	public static final String TAG = "fabricating";

	/**
	 * 
	 * @return код
	 */
	public abstract String getCode();

	/**
	 * 
	 * @return имя
	 */
	public abstract String getName();

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		// The code is a String here, not an int as in the other qualifier classes.
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append("/>");
	}

	public abstract void fromXML(Attributes attrs);
}
