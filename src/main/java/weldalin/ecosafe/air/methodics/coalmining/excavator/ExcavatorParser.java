/*
 * Rebuilds an Excavators calculation from XML through start and end element callbacks. An
 * excavators element fills its shared attributes and clears its list, excavatorlist raises a flag,
 * and each excavator element inside it becomes an Excavator whose kind is looked up by code
 * through the controller. Excavator elements need excavators to be non-null, which the constructor
 * argument or an earlier excavators element provides. At the closing excavators tag the object is
 * appended to the supplied list and the field is reset.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator;

import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** 
 * <em>ecosafe</em><br>
 *
 * <b>class</b> ExcavatorParser<br>
 */
public class ExcavatorParser extends AbstractXMLParser
{
	private ExcavatorsController	dao;
	private List<IMethodics>			list;
	private Excavators						excavators;
	/**
	 * True only between the opening and closing excavatorlist tags; while it is true, any tag
	 * other than excavator returns false.
	 */
	private boolean								inExcavators;

	public ExcavatorParser (XMLReaderHandler handler, List<IMethodics> list, Excavators excavators, ExcavatorsController dao)
	{
		super (handler);
		this.list = list;
		this.dao = dao;
		this.excavators = excavators;
	}

	
	/** 
	 * @see and.util.xml.AbstractXMLParser#endElement(java.lang.String, java.lang.StringBuffer)
	 */
	@Override
	public void endElement (String name, StringBuffer value) throws SAXException
	{
		if (name.equals (Excavators.TAG))
		{// </excavators>
			// When list is null the parsed object stays in the field, and a later excavators
			// element reuses and clears that same instance.
			if (list != null)
			{
				list.add (excavators);
				excavators = null;
			}
		}
		else if (name.equals ("excavatorlist"))
			{
			inExcavators = false;
		}
	}

	
	/** 
	 * @see and.util.xml.AbstractXMLParser#startElement(java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public boolean startElement (String name, Attributes attributes) throws SAXException
	{
		String s;
		if (inExcavators)
		{
			if (name.equals (Excavator.TAG))
			{
				Excavator excavator = new Excavator ();
				s = attributes.getValue ("kind");
				if (s != null)
				{
					int code = Integer.parseInt (s);
					// A code of zero or less leaves the kind null, and Excavators.calc then skips
					// that entry.
					if (code > 0)
					{
						try
						{
							excavator.setKind (dao.getExcavatorKindController ().find (code));
						}
						catch (DaoException e)
						{
							// Wraps the lookup failure so it ends the parse as a SAXException.
							throw new SAXException (e);
						}
					}
				}
				s = attributes.getValue ("hours");
				if (s != null)
				{
					excavator.setHours (Integer.parseInt (s));
				}
				s = attributes.getValue ("dumpcar");
				if (s != null)
				{
					excavator.setDumpcar (Boolean.parseBoolean (s));
				}
				s = attributes.getValue ("count");
				if (s != null)
				{
					// Without this attribute the count keeps its default of 1; negative values are
					// stored as 0 by setCount.
					excavator.setCount (Integer.parseInt (s));
				}
				excavators.getExcavatorList ().add (excavator);
				return true;
			}
			else
				return false;
		}
		// Outside excavatorlist, any tag other than these two raises SAXException.
		if (name.equals ("excavatorlist"))
		{
			inExcavators = true;
			return true;
		}
		else if (name.equals (Excavators.TAG))
		{// <excavators>
			// Clearing keeps a reused instance from carrying entries over from an earlier parse.
			if (excavators == null) excavators = new Excavators ();
			excavators.getExcavatorList ().clear ();
			s = attributes.getValue ("dustsuppr");
			if (s != null)
			{
				excavators.setDustSuppr (Double.parseDouble (s));
			}

			s = attributes.getValue ("wetness");
			if (s != null)
			{
				excavators.setWetness (Double.parseDouble (s));
			}

			s = attributes.getValue ("windspeed");
			if (s != null)
			{
				excavators.setWindSpeed (Double.parseDouble (s));
			}

			s = attributes.getValue ("solidity");
			if (s != null)
			{
				// Iscoal is read only together with solidity and defaults to false, so iscoal
				// without solidity is ignored.
				int solidity = Integer.parseInt (s);
				boolean isCoal = false;
				s = attributes.getValue ("iscoal");
				if (s != null)
				{
					isCoal = Boolean.parseBoolean (s);
				}
				excavators.setSolidity (new SolidityQ (isCoal, solidity));
			}
			s = attributes.getValue ("pollcode");
			if (s != null)
			{
				excavators.setPollutant (DustPollutants.getPollutant (Integer.parseInt (s)));
			}

			s = attributes.getValue ("otval");
			if (s != null)
			{
				excavators.setOtval (Boolean.parseBoolean (s));
			}
		}
		else
			throw new SAXException ("Неверный формат - " + name);
		return true;
	}

}
