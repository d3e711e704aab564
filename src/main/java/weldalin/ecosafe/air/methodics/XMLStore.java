/*
 * Contract for calculation data that writes itself as XML, reads element attributes and supplies a
 * child parser.
 */
package weldalin.ecosafe.air.methodics;

import and.util.xml.AbstractXMLParser;

import org.xml.sax.Attributes;

public interface XMLStore {
	public AbstractXMLParser getChildParser();
	public String toXML();
	public void fromXML(Attributes attributes);
	public void addItem(Object calcData);
}
