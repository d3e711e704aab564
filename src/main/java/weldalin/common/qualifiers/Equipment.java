/*
 * Abstract equipment record with a code, name, mark and OKP code. toXML writes these four getter
 * values as attributes of one self-closing element, and subclasses rebuild themselves from parsed
 * attributes in fromXML.
 */
package weldalin.common.qualifiers;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public abstract class Equipment implements Serializable, XMLWriten {
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier incompatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Тег в XML.
	 * 
	 */
	public static final String TAG = "equipment";

	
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

	
	/**
	 * Устанавливает наименование
	 * 
	 * @param name
	 *            наименование
	 */
	public abstract void setName(String name);

	
	/**
	 * Возвращает марку.
	 * 
	 * @return марка
	 */
	public abstract String getMark();

	
	/**
	 * 
	 * @return код ОКП
	 */
	public abstract Integer getOkp();
	

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("mark", getMark()));
		xml.append(XMLCoder.field2Xml("okp", getOkp()));
		
		// Self-closing tag, unlike the cleaning-equipment element, which writes a separate end
		// tag.
		xml.append("/>");

	}

	public abstract void fromXML(Attributes attrs);

}
