/*
 * Rebuilds Portage objects from the XML that Portage.toXML writes. A portage element reuses the
 * supplied Portage or creates one, clears its transport list and applies each attribute present
 * through the setters. A transportlist element switches to transport mode, in which each transport
 * element becomes a Transport appended to the current Portage. endElement leaves transport mode,
 * and, when an accumulating list was given, adds the finished Portage to it and drops the
 * reference so the next portage element starts a new object. Truck kinds are looked up by code
 * through the controller's TransportKindController.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortageParser
	extends AbstractXMLParser
{
	/** Накопительный список */
	private List<IMethodics> list;
	/** Интерфейс дао методик */
	private PortageController dao;
	/** Промежуточная переменная */
	private Portage portage;
	/** Флаг нахождения в разделе транспорт */
	private boolean inTransport;

	public PortageParser(XMLReaderHandler handler, List<IMethodics> list, Portage portage, PortageController dao)
	{
		super(handler);
		this.list =  list;
		this.dao = dao;
		this.portage = portage;
	}

	public void endElement(String name, StringBuffer chars)
		throws SAXException
	{
		// Without a list the Portage is kept, so an instance passed to the constructor is filled
		// in place.
		if (name.equals(Portage.TAG))
		{
			if (list != null)
			{
			    list.add(portage);
			    // Dropping the reference makes the next portage element create a new object
			    // instead of overwriting the one just added.
			    portage = null;
			}
		}
		else if (name.equals(Transport.TAG + "list"))
		{
		    inTransport = false;
		}
	}

	public boolean startElement(String name, Attributes attrs)
		throws SAXException
	{
	    // Inside the transport list only transport elements are read; any other name returns false
	    // without being processed.
	    if (inTransport)
	    {
	        if (name.equals(Transport.TAG))
	        {
	            Transport tr = new Transport();
	            
	            String val = attrs.getValue("kind");
	            if (val != null)
	            {
	                // A code of zero or less leaves the kind null, a non-numeric value throws
	                // NumberFormatException, and DAO failures are wrapped in SAXException.
	                int code = Integer.parseInt(val);
	                if (code > 0)
    	                try
                        {
                            tr.setKind(dao.getTransportKindController().find(code));
                        }
                        catch (DaoException e)
                        {
                            throw new SAXException(e);
                        }
	            }
                
	            if ((val = attrs.getValue("hoursAll")) != null)
	                tr.setHoursAll(Integer.parseInt(val));
	            if ((val = attrs.getValue("count")) != null)
	                tr.setCount(Integer.parseInt(val));	            
    	        if ((val = attrs.getValue("flight")) != null)
                    tr.setFlight(Integer.parseInt(val));
    	        if ((val = attrs.getValue("flightDay")) != null)
                    tr.setFlightDay(Integer.parseInt(val));
    	        if ((val = attrs.getValue("flightHour")) != null)
                    tr.setFlightHour(Integer.parseInt(val));
                if ((val = attrs.getValue("flightTime")) != null)
                    tr.setFlightTime(Double.parseDouble(val));
    	        if ((val = attrs.getValue("speed")) != null)
                    tr.setSpeed(Double.parseDouble(val)); 
                
    	        // The truck goes into the Portage opened by the enclosing portage element, which
    	        // must already exist at this point.
    	        portage.getTransportList().add(tr);
	            return true;
	        }
	        else
                return false;
	    }
	    
	    if (name.equals(Transport.TAG + "list"))
        {
            inTransport = true;
            return true;
        }
	    
        // Any other element name outside the transport list is rejected with a SAXException.
        if (name.equals(Portage.TAG))
        {
            if (portage == null)
                portage = new Portage();
            // Clearing keeps a reused Portage from holding trucks left over from an earlier read.
            portage.getTransportList().clear();
            
            // Absent attributes leave the current values; present ones go through the setters, so
            // wetness, wind speed and snow days are clamped.
            String val = attrs.getValue("wetness");
            if (val != null)
                portage.setWetness(Double.parseDouble(val));
            if ((val = attrs.getValue("windspeed")) != null)
                portage.setWindSpeed(Double.parseDouble(val));
            if ((val = attrs.getValue("dustType")) != null)
                portage.setDustType(Integer.parseInt(val));
            if ((val = attrs.getValue("roadType1")) != null)
                portage.setRoadType1(Integer.parseInt(val));
            if ((val = attrs.getValue("roadType2")) != null)
                portage.setRoadType2(Integer.parseInt(val));
            if ((val = attrs.getValue("length1")) != null)
                portage.setLength1(Integer.parseInt(val));
            if ((val = attrs.getValue("length2")) != null)
                portage.setLength2(Integer.parseInt(val));          
            if ((val = attrs.getValue("snowDay")) != null)
                portage.setSnowDay(Integer.parseInt(val));
            if ((val = attrs.getValue("pollcode")) != null)
                portage.setPollutant(DustPollutants.getPollutant(Integer.parseInt(val)));
            if ((val = attrs.getValue("fuelHour")) != null)
                portage.setFuelHour(Double.parseDouble(val));
            if ((val = attrs.getValue("fuelYear")) != null)
                portage.setFuelYear(Double.parseDouble(val));
            if ((val = attrs.getValue("sulfur")) != null)
                portage.setSulfur(Double.parseDouble(val));
            if ((val = attrs.getValue("more2Year")) != null)
                portage.setMore2Year(Boolean.parseBoolean(val));
            if ((val = attrs.getValue("dustSuppr")) != null)
                portage.setDustSuppr(Double.parseDouble(val));

            return true;
        }
        else
            throw new SAXException("Неверный формат - " + name);
	}
}
