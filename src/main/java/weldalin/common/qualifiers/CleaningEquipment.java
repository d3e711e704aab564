/*
 * Abstract cleaning-equipment record whose values come from subclasses through abstract getters.
 * toXML turns those values into one XML element, and each subclass reads itself back from the
 * parsed attributes in fromXML.
 */
package weldalin.common.qualifiers;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public abstract class CleaningEquipment implements Serializable, XMLWriten {

	private static final long serialVersionUID = 1L;
	/**
	 * Тег в XML.
	 * 
	 */
	public static final String TAG = "cleaning-equipment";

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
	 * 
	 * @return максимальная производительность
	 */
	public abstract String getThroughput();

	/**
	 * 
	 * @return код ОКП
	 */
	public abstract Long getOkp();

	/**
	 * 
	 * @return габариты
	 */
	public abstract String getGabarit();

	/**
	 * 
	 * @return метод очистки
	 */
	public abstract CleanMethod getCleanMethod();

	/**
	 * 
	 * @return КПД
	 */
	public abstract String getKpd();

	/**
	 * Методы очистки.
	 */
	public enum CleanMethod {

		/**
		 * Order matters here, because toXML writes a method's ordinal, so adding or reordering
		 * constants changes the numbers it writes.
		 */
		Нет, Мокрый, Сухой, Электрический, Абсорбционный, Каталитический, Термический, Конденсационный;
	}

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("code", getCode()));
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("throughput", getThroughput()));
		xml.append(XMLCoder.field2Xml("okp", getOkp()));
		xml.append(XMLCoder.field2Xml("gabarit", getGabarit()));
		// The default method Нет is left out entirely, so ordinal 0 never appears as a cleanMethod
		// attribute.
		if (getCleanMethod() != CleanMethod.Нет)
			xml.append(XMLCoder.field2Xml("cleanMethod", getCleanMethod().ordinal()));
		xml.append(XMLCoder.field2Xml("kpd", getKpd()));
		// The start tag is closed and an end tag follows at once, so the element carries only
		// attributes and has no content.
		xml.append('>');
		xml.append("</");
		xml.append(TAG);
		xml.append('>');
	}

	public abstract void fromXML(Attributes attrs);

}
