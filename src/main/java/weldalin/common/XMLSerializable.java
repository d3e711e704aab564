package weldalin.common;

import org.xml.sax.Attributes;

/**
 * Данные, которые записываются в XML и читаются из его атрибутов.
 */
public abstract class XMLSerializable {

	public abstract String toXML();

	public abstract void fromXML(String name, Attributes attributes) throws Exception;
}
