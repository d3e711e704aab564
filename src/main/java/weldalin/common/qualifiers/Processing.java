/*
 * Abstract processing-kind entry with an int code and a name. toXML writes both as attributes of
 * one self-closing processing element, and subclasses restore themselves through fromXML.
 */
package weldalin.common.qualifiers;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * ДЛЯ ВНУТРЕННЕГО ПОЛЬЗОВАНИЯ!
 * 
 * Характер обработки.
 * 
 *
 */
public abstract class Processing implements Serializable, XMLWriten {

	/**
	 * Тег в XML.
	 * 
	 */
	public static final String TAG = "processing";
	
	/**
	 * Fixed serialization version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * 
	 * @return код
	 */
	public abstract int getCode();

	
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
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append("/>");
	}
	
	public abstract void fromXML(Attributes attrs);
}
