package weldalin.common;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Данные, которые записываются в XML и читаются из его атрибутов.
 */
public abstract class XMLSerializable {

	public abstract String toXML();

	/**
	 * Receives the element name along with its attributes and may throw any exception.
	 */
	public abstract void fromXML(String name, Attributes attributes) throws Exception;

	/** Атрибут XML name="value" (пусто при отсутствии значения) */
	protected static String field2Xml(String name, Object value) {
		return XMLCoder.field2Xml(name, value);
	}

	/** Число из значения атрибута, 0 при его отсутствии */
	protected static double parseDouble(String value) {
		return Utilities.parseDouble(value);
	}

	/** Целое из значения атрибута, 0 при его отсутствии */
	protected static int parseInt(String value) {
		return Utilities.parseInt(value);
	}
}
