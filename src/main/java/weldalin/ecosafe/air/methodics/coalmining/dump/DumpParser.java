/*
 * Rebuilds a Dumps calculation from the SAX events of the layout that Dumps.toXML writes. A dumps
 * element creates or reuses the Dumps object and empties its dump list, and dumplist switches on
 * the inDumps flag. Each dump element inside it becomes a Dump appended to that list. On the
 * closing dumps tag, the result is handed to the caller's list.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DumpParser extends AbstractXMLParser {
	/** Список для добавления прочитанной методики */
	private List<IMethodics> list;
	/** Методика, заполняемая при разборе xml */
	private Dumps dumps;
	/** Находимся внутри тега dumplist */
	private boolean inDumps;
	
	public DumpParser(XMLReaderHandler handler,List<IMethodics> list,
			Dumps dumps,DumpsController dao) {
		super(handler);
		this.list = list;
		this.dumps = dumps;
	}

	@Override
	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (name.equals(Dumps.TAG)) {
			// With no list, the object stays in the field, so a Dumps passed to the constructor is
			// filled in place. Otherwise, clearing the field makes the next dumps element start a
			// new object.
			if (list!=null) {
				list.add(dumps);
				dumps=null;
			}
		} else if (name.equals("dumplist")) {
			inDumps=false;
		}
	}

	@Override
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inDumps) {
			/* Мы находимся внутри списка отвалов */
			if (name.equals(Dump.TAG)) { 
				Dump dmp = new Dump();
				dmp.setName(attributes.getValue("name"));
				String val=attributes.getValue("timeForming");
				if (val!=null) {
					// Integer.parseInt and the values() index throw on a non-numeric or
					// out-of-range ordinal.
					dmp.setTimeForming(Dump.TimeForming.values()[Integer.parseInt(val)]);
				}
				val=attributes.getValue("area");
				if (val!=null) {
					dmp.setArea(Double.parseDouble(val));
				}
				val=attributes.getValue("wetness");
				if (val!=null) {
					dmp.setWetness(Double.parseDouble(val));
				}
				val=attributes.getValue("windSpeed");
				if (val!=null) {
					dmp.setWindSpeed(Double.parseDouble(val)); 
				}
				val=attributes.getValue("dustSuppress");
				if (val!=null) {
					dmp.setDustSuppress(Double.parseDouble(val));
				}
				val=attributes.getValue("pollCode");
				if (val!=null) {
					dmp.setPollutant(DustPollutants.getPollutant(Integer.parseInt(val)));
				}
				// Relies on an enclosing dumps element having set the dumps field; otherwise this
				// throws NullPointerException.
				dumps.getSecondDAOList().add(dmp);
				return true;
			}
			return false;
		} 
		if (name.equals("dumplist")) {
			inDumps=true;
			return true;
		}
		if (name.equals(Dumps.TAG)) {
			if (dumps==null) {
				dumps = new Dumps();
			}
			dumps.getSecondDAOList().clear();
			String val = attributes.getValue("snowDay");
			if (val!=null) {
				dumps.setSnowDay(Integer.parseInt(val));
			}
			val = attributes.getValue("rainHours");
			if (val!=null) {
				dumps.setRainHours(Integer.parseInt(val));
			}			
			return true;
		}
		// Outside dumplist, any tag other than dumplist or dumps aborts parsing.
		throw new SAXException("Неверный формат - "+name);
	}

}
