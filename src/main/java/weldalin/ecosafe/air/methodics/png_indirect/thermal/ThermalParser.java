/*
 * Builds a Thermal from SAX events. The TAG element fills the given Thermal, or a new one, from
 * its attributes. Each DopInfo element joins the object list. Each fuel element goes to the list
 * keyed by the enclosing DopInfo's index, or to key 0 at the top level. A stack tracks the
 * enclosing element, and the root element must arrive before any fuel so that the stack is not
 * empty.
 */
package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ThermalParser extends AbstractXMLParser {

	private Stack<Object> tags;
	private Thermal thermal;
	private List<IMethodics> list;

	public ThermalParser(XMLReaderHandler xmlHandler,
			List<IMethodics> list,
			Thermal thermal,
			ThermalController dao) {
		super(xmlHandler);
		this.list = list;
		this.thermal = thermal;
	}

	private Stack<Object> getTags() {
		if (tags==null)
			tags = new Stack<Object>();
		return tags;
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (Thermal.TAG.equals(name)) {
			if (thermal == null)
				thermal = new Thermal();
			thermal.fromXML(attributes);
			// The Thermal stays at the bottom of the stack, so fuels outside any DopInfo see it on
			// top.
			getTags().push(thermal);
			return true;
		}
		if ("DopInfo".equals(name)) {
			DopInfo dopInfo = new DopInfo();
			dopInfo.fromXML(attributes);
			thermal.getObjectList().add(dopInfo);
			getTags().push(dopInfo);
			return true;
		}
		if ("fuel".equals(name)) {
			Fuel fuel = new Fuel();
			fuel.fromXML(attributes);
			// The top of the stack is the innermost open DopInfo or the Thermal root. Anything
			// that is not a DopInfo sends the fuel to key 0, the regional list.
			Object obj = getTags().peek();
			if (!(obj instanceof DopInfo))
				thermal.getFuelList(0).add(fuel);
			else {
				DopInfo dopInfo = (DopInfo)obj;
				thermal.getFuelList(dopInfo.getIndex()).add(fuel);
			}
			return true;
		}
		// Returning false leaves unknown elements to other handling.
		return false;
	}

	@Override
	public void endElement(String name, StringBuffer buffer) throws SAXException {
		// Only DopInfo is popped, so fuels that follow a closed DopInfo fall back to key 0.
		if ("DopInfo".equals(name))
			getTags().pop();
	}

}
