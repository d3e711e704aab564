/*
 * Rebuilds Dumpcar objects from the XML written by Dumpcar.toXML, working as a SAX-style callback
 * handler. startElement on the root element fills a Dumpcar's settings through its setters, so
 * their clamping applies. A transportlist element switches the handler into a mode where each
 * transport element becomes a Transport appended to that Dumpcar. Kind and dumpcar codes are
 * resolved through the controller's lookups. endElement on the root moves the finished Dumpcar
 * into the target list.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DumpcarParser extends AbstractXMLParser
{
	private DumpcarController dao;
	private List<IMethodics> list;
	private Dumpcar dumpcar;
	/**
	 * True between the start and end of transportlist; it decides which branch of startElement
	 * handles an element.
	 */
	private boolean inTransport;


	
	/**
	 * A non-null Dumpcar passed here is filled in place by the first root element instead of a new
	 * one.
	 */
	public DumpcarParser(XMLReaderHandler handler, List<IMethodics> list,Dumpcar excavators,DumpcarController dao)
	{
		super(handler);
		this.list=list;
		this.dao=dao;
		dumpcar=excavators;
	}

	public void endElement(String name, StringBuffer value) throws SAXException
	{
		if (name.equals(Dumpcar.TAG))
		{
			// Without a target list, the parsed Dumpcar stays in the field; with one, the field is
			// cleared so the next root element creates a fresh object.
			if (list!=null)
			{
				list.add(dumpcar);
				dumpcar=null;
			}
		}
		else if (name.equals("transportlist"))
		{
			inTransport=false;
		}
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException
	{
		if (inTransport)
		{
			if (name.equals("transport"))
			{
				Transport transport=new Transport();
				String s;
				
				s=attributes.getValue("kind");
				if (s!=null) 
				{
					int code=Integer.parseInt(s);
					// A code of 0 or below leaves the kind null; a failed lookup is rethrown as
					// SAXException.
					if (code>0)
					{
						try
						{
							transport.setKind(dao.getTransportKindController().find(code));
						}
						catch (DaoException e)
						{
							throw new SAXException(e);
						}
					}
				}
				s=attributes.getValue("hoursAll");
				// Numbers go through Integer.parseInt or Double.parseDouble, so a malformed value
				// throws NumberFormatException.
				if (s!=null) transport.setHoursAll(Integer.parseInt(s));
				s=attributes.getValue("count");
				if (s!=null) transport.setCount(Integer.parseInt(s));
				s=attributes.getValue("flight");
				if (s!=null) transport.setFlight(Integer.parseInt(s));
				s=attributes.getValue("flightHour");
				if (s!=null) transport.setFlightHour(Integer.parseInt(s));
				s=attributes.getValue("flightTime");
				if (s!=null) transport.setFlightTime(Double.parseDouble(s));
				s=attributes.getValue("speed");
				if (s!=null) transport.setSpeed(Double.parseDouble(s));
				
				s=attributes.getValue("dumpcar");
				if (s!=null) 
				{
					int code=Integer.parseInt(s);
					if (code>0)
					{
						try
						{
							transport.setDumpcar(dao.getDumpcarKindController().find(code));
						}
						catch (DaoException e)
						{
							throw new SAXException(e);
						}
					}
				}
				s=attributes.getValue("dumpcarCount");
				if (s!=null) transport.setDumpcarCount(Integer.parseInt(s));
				
				dumpcar.getSecondDAOList().add(transport);
				
				return true;
			}
			
			// Any other element inside transportlist is not processed.
			return false;
		}
		
		if (name.equals("transportlist"))
		{
			inTransport=true;
			
			return true;
		}
		
		String s;
		if (name.equals(Dumpcar.TAG))
		{
			if (dumpcar==null)
			{
				dumpcar=new Dumpcar();
			}
			// The list is emptied first so that a reused Dumpcar keeps no transports from an
			// earlier parse.
			dumpcar.getSecondDAOList().clear();
			
			s=attributes.getValue("wetness");
			if (s!=null) dumpcar.setWetness(Double.parseDouble(s));
			
			s=attributes.getValue("windspeed");
			if (s!=null) dumpcar.setWindSpeed(Double.parseDouble(s));
			
			s=attributes.getValue("pollcode");
			if (s!=null) dumpcar.setPollutant(DustPollutants.getPollutant(Integer.parseInt(s)));
			
			s=attributes.getValue("fuelHour");
			if (s!=null) dumpcar.setFuelHour(Double.parseDouble(s));

			s=attributes.getValue("fuelYear");
			if (s!=null) dumpcar.setFuelYear(Double.parseDouble(s));
			
			s=attributes.getValue("sulfur");
			if (s!=null) dumpcar.setSulfur(Double.parseDouble(s));
			
			s=attributes.getValue("more2Year");
			if (s!=null) dumpcar.setMore2Year(Boolean.parseBoolean(s));
			
			s=attributes.getValue("north60");
			if (s!=null) dumpcar.setNorth60(Boolean.parseBoolean(s));

			s=attributes.getValue("dustSuppr");
			if (s!=null) dumpcar.setDustSuppr(Double.parseDouble(s));
			
			return true;
		}
		
		// Outside transportlist, any element other than transportlist or the root is rejected.
		throw new SAXException("Неверный формат - "+name);
	}

	
}
