/*
 * Rebuilds a DumpFireRips from the XML that DumpFires.toXML writes, through SAX-style callbacks
 * from AbstractXMLParser. A methodics-air start sets the method's own attributes. A dumplist start
 * switches on a flag so that each dumpfire child becomes a DumpFire appended to the method's list.
 * The closing methodics-air hands the finished object to the caller's list. Coal kinds are looked
 * up by code through the controller's CoalPropertyController.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import weldalin.ecosafe.air.methodics.IMethodics;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DumpFireRipParser extends AbstractXMLParser {
	
	private DumpFireRips dumpFires;
	
	private boolean inDumps;
	
	private List<IMethodics> list;
	
	private DumpFiresController	dao;
	
	public DumpFireRipParser (XMLReaderHandler handler, List<IMethodics> list, 
			DumpFires dumpFires, DumpFiresController dao) {
		super (handler);
		this.list = list;
		this.dao = dao;
		// The cast requires a DumpFireRips or null; anything else throws ClassCastException here.
		this.dumpFires = (DumpFireRips) dumpFires;
	}
	
	/* (non-Javadoc)
	 * @see and.util.xml.AbstractXMLParser#endElement(java.lang.String, java.lang.StringBuffer)
	 */
	public void endElement(String name, StringBuffer value) throws SAXException {
		if (name.equals("methodics-air")) {
			if (list != null) {
				list.add (dumpFires);
				// Clearing the field makes the next methodics-air start build a fresh object
				// instead of refilling the one just handed over.
				dumpFires = null;
			}
			return;
		} else if (name.equals("dumplist"))
			inDumps = false;
	}

	/* (non-Javadoc)
	 * @see and.util.xml.AbstractXMLParser#startElement(java.lang.String, org.xml.sax.Attributes)
	 */
	public boolean startElement(String name, Attributes attributes) throws SAXException {
		// Inside dumplist only dumpfire elements are handled; any other name returns false.
		if (inDumps) {
			if (name.equals (DumpFire.TAG)) {
				DumpFire dumpFire = new DumpFire ();
				dumpFire.setName (attributes.getValue ("name"));
				String value = attributes.getValue ("timeAfterWorking");
				if (value != null)
					dumpFire.setTimeAfterWorking (
						DumpFire.TimeAfterWorking.values () [Integer.parseInt (value)]);
				value = attributes.getValue ("amount");
				if (value != null)
					dumpFire.setAmount (Integer.parseInt (value));
				// DumpFire.toXML writes the coal as "coalCode"
				value = attributes.getValue ("coalCode");
				if (value == null)
					value = attributes.getValue ("coal");
				if (value != null) {
					try {
						// A non-numeric code or a DAO failure is printed and the dump keeps no
						// coal, so its getF later yields 0.
						dumpFire.setCoal (dao.getCoalPropertyController ().find (
							Integer.parseInt (value)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (DaoException e) {
						e.printStackTrace ();
					}
				}

				value = attributes.getValue ("fireTime");
				if (value != null)
					dumpFire.setFireTime (Integer.parseInt (value));
				value = attributes.getValue ("coalPercent");
				if (value != null)
					dumpFire.setCoalPercent (Double.parseDouble (value));
				dumpFires.getSecondDAOList ().add (dumpFire);
			} else
				return false;

		} else if (name.equals("dumplist")) {
			inDumps = true;

		} else if (name.equals ("methodics-air")) {
			if (dumpFires == null)
				dumpFires = new DumpFireRips ();
			// Clearing drops dumps from an earlier parse, so they are not duplicated when the same
			// object is reused.
			dumpFires.getSecondDAOList ().clear ();
			
			String value = attributes.getValue ("amount");
			if (value != null)
				dumpFires.setAmount (Integer.parseInt (value));
			value = attributes.getValue ("coalAmount");
			if (value != null)
				dumpFires.setCoalAmount (Integer.parseInt (value));
			value = attributes.getValue ("lossesCoal");
			if (value != null)
				dumpFires.setLossesCoal (Double.parseDouble (value));
			
			
		} else
			throw new SAXException ("Неверный формат - " + name);
		return true;
	}

}
