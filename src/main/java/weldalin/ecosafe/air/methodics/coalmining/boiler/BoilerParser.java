/*
 * Turns "coalm-boiler" XML elements into Boiler objects during SAX reading. Each attribute that is
 * present is parsed and copied onto the boiler; firebox and fuel codes are resolved through the
 * controllers of the given BoilerController. The notStdCoal attribute decides whether the fuel is
 * a simplified coal read from "coalSimp" together with q, a and s, or a full coal read from
 * "coal". When a list is given, each finished boiler is appended to it.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import weldalin.ecosafe.air.methodics.IMethodics;

import and.dbcomp.dao.DaoException;
import and.util.xml.AbstractXMLParser;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BoilerParser extends AbstractXMLParser implements XMLParser {
	private BoilerController dao;
	private List<IMethodics> list;
	/**
	 * Either the boiler passed in to be filled, or the one being built for the current element;
	 * null means a new one is created.
	 */
	private Boiler boiler;
	
	public BoilerParser(XMLReaderHandler handler, List<IMethodics> list, Boiler boiler, BoilerController dao) {
		super(handler);
		this.list = list;
		this.dao = dao;
		this.boiler = boiler;
	}

	/**
	 * All data sits in attributes, so element ends need no handling.
	 */
	public void endElement(String name, StringBuffer value) throws SAXException {
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (name.equals("coalm-boiler")) {
			if (boiler == null)
				boiler = new Boiler();
			
			// A code of 0 or less means no firebox; a non-numeric value throws
			// NumberFormatException, which is not wrapped in SAXException.
			String value = attributes.getValue("firebox");
			if (value != null) {
				int code = Integer.parseInt(value);
				if (code > 0) {
					Firebox firebox;
					try {
						firebox = dao.getFireboxController().find(code);
					} catch (DaoException e) {
						// Wrapped so DAO failures pass through the SAX handler signature.
						throw new SAXException(e);
					}
					boiler.setFirebox(firebox);
				}
			}
			value = attributes.getValue("boilerLoad");
			if (value != null)
				boiler.setBoilerLoad(Integer.parseInt(value));
			value = attributes.getValue("fuelYear");
			if (value != null)
				boiler.setFuelYear(Double.parseDouble(value));
			value = attributes.getValue("fuelHour");
			if (value != null)
				boiler.setFuelHour(Double.parseDouble(value));
			value = attributes.getValue("fluidSlag");
			if (value != null)
				boiler.setFluidSlag(Boolean.parseBoolean(value));
			value = attributes.getValue("waterBoiler");
			// Unlike the other flags, only the exact lowercase text "true" sets this one.
			if (value != null)
				boiler.setWaterBoiler(value.equals("true"));
			value = attributes.getValue("notStdCoal");
			if (value != null)
				boiler.setNotStdCoal(Boolean.parseBoolean(value));
			// notStdCoal must be applied before the fuel is chosen; when the attribute is missing,
			// the flag already held by a passed-in boiler decides the branch.
			if (boiler.isNotStdCoal() == true) {
				value = attributes.getValue("coalSimp");
				if (value != null) {
					int code = Integer.parseInt(value);
					if (code > 0)
						try {
							boiler.setFuel(dao.getCoalSimpController().find(code));
						} catch (DaoException e) {
							throw new SAXException(e);
						}
				}
				// q, a and s are read only for non-standard coal, since a full coal carries its
				// own values.
				value = attributes.getValue("q");
				if (value != null)
					boiler.setQ(Double.parseDouble(value));			
				value = attributes.getValue("a");
				if (value != null)
					boiler.setA(Double.parseDouble(value));
				value = attributes.getValue("s");
				if (value != null)
					boiler.setS(Double.parseDouble(value));
			} else {
				value = attributes.getValue("coal");
				if (value != null) {
					int code = Integer.parseInt(value);
					if (code > 0)
						try {
							boiler.setFuel(dao.getCoalController().find(code));
						} catch (DaoException e) {
							throw new SAXException(e);
						}
				}
			}

			value = attributes.getValue("fractionGrain");
			if (value != null)
				boiler.setFractionGrain(Double.parseDouble(value));
			value = attributes.getValue("reductionCarry");
			if (value != null)
				boiler.setReductionCarry(Boolean.parseBoolean(value));
			value = attributes.getValue("reCirculation");
			if (value != null)
				boiler.setReCirculation(Double.parseDouble(value));
			value = attributes.getValue("colder185");
			if (value != null)
				boiler.setColder185(Boolean.parseBoolean(value));
			value = attributes.getValue("wetDustDetector");
			if (value != null)
				boiler.setWetDustDetector(Boolean.parseBoolean(value));
			// Clearing the field makes the next element start a fresh Boiler; without a list the
			// same boiler keeps being updated.
			if (list != null) {
				list.add(boiler);
				boiler = null;
			}
		}		
		else
			throw new SAXException("Неверный формат - " + name);

		return true;
	}

}
