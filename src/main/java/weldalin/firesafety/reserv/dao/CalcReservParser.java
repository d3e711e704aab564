/*
 * Fills a ReservFireCalc from SAX events. Root attributes go to the calc, and each reserv element
 * becomes a Reservoir. That Reservoir is added to the fire list or the neighbouring list,
 * depending on which container element is open. Two flags track the open container between
 * startElement and endElement, and returning true marks an element as handled. Closing
 * fire-reservoir calls popHandler.
 */
package weldalin.firesafety.reserv.dao;

import weldalin.firesafety.reserv.ReservFireCalc;
import weldalin.firesafety.reserv.Reservoir;

import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CalcReservParser extends  AbstractXMLParser {

	private ReservFireCalc calc;
	/**
	 * True between the start and end of a reservs element, routing reserv children to the
	 * neighbouring list; inFireReserv does the same for fire-reservs and the fire list.
	 */
	private boolean inReservs;
	private boolean inFireReserv;
	
	public CalcReservParser(XMLReaderHandler handler, ReservFireCalc calc) {
		super(handler);
		this.calc = calc;
	}
	
	@Override
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("fire-reservoir")) {
			calc.fromXML(attributes);
			return true;
		} else if (inFireReserv){
			if (name.equals("reserv"))
			{
				Reservoir r = new Reservoir();
				r.fromXML(attributes);
				calc.getFireReservs().add(r);
				return true;
			}
			else
				return false;
		} else	if (inReservs){
			if (name.equals("reserv"))
			{
				Reservoir r = new Reservoir();
				r.fromXML(attributes);
				calc.getNeighboringReservs().add(r);
				return true;
			}
			else
				return false;
		}else if (name.equals("fire-reservs"))
		{
			inFireReserv = true;
			// Opening a container replaces the list with a new empty one, so reserv entries
			// already held by the calc are dropped.
			this.calc.setFireReservs(new ArrayList<Reservoir>());
			return true;
		}else if (name.equals("reservs"))
		{
			inReservs = true;
			this.calc.setNeighboringReservs(new ArrayList<Reservoir>());
			return true;
		}else
			return false;
	}

	@Override
	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals("fire-reservoir")) {
			popHandler(name);
		} else if (inReservs && name.equals("reservs"))
		{
			inReservs = false;
		}
		else if (inFireReserv && name.equals("fire-reservs"))
		{
			inFireReserv=false;
		}
	}
}
