package weldalin.common.qualifiers;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Объекты учета/Цеха.<br>
 * Основное назначение - идентификация нескольких организационных единиц.<br>
 * Используется для сопоставления нескольких сущностей (например, участков) в
 * единое целое (например, цех).
 */
public abstract class Subject implements Serializable, XMLWriten {

	/**
	 * Accounting unit or shop, written as a self-closing subject element with a short and a full
	 * name.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Тег в XML.
	 * 
	 */
	public static final String TAG = "subject";

	/**
	 * Возвращает код.
	 * 
	 * @return код
	 */
	public abstract int getCode();

	/**
	 * Возвращает имя.
	 * 
	 * @return имя
	 */
	public abstract String getName();

	/**
	 * Возвращает полное имя.
	 * 
	 * @return полное имя
	 */
	public abstract String getFullName();

	/**
	 * Writes code, name and fullName as attributes only.
	 */
	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("fullName", getFullName()));
		xml.append("/>");

	}

	public abstract void fromXML(Attributes attrs);

}
