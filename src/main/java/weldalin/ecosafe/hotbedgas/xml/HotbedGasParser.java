/*
 * Reads Package elements and appends one HotbedGas per Package to the caller's list. A HotbedGas
 * element is handed to a pushed HotbedGasDataParser, and a NatureUser element is handed to a
 * pushed NatureUserParser. When the Package closes, the parsed nature user is attached and the
 * result is added to the list.
 */
package weldalin.ecosafe.hotbedgas.xml;

import weldalin.common.BaseNatureUser;
import weldalin.common.exchange.MainHandler;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;
import weldalin.ecosafe.natureuser.xml.NatureUserParser;

import and.util.xml.XMLParser;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotbedGasParser extends MainHandler implements XMLParser {
	private List<HotbedGas> list;
	private boolean inPackage;
	private boolean inHg;
	private BaseNatureUser nu;
	private HotbedGas hotbedGas;
	private HotbedGasController controller;


	public HotbedGasParser(List<HotbedGas> list, HotbedGasController controller) {
		this.list = list;
		this.controller = controller;
	}


	/**
	 * Returns this same parser for any terr value.
	 */
	public XMLParser getDefaultHandler(String terr) {
		return this;
	}


	/**
	 * The body is empty, so this class does not collect character data.
	 */
	public void characters(StringBuffer ch) throws SAXException {

	}


	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inPackage) {
			// While inHg is set, a nested HotbedGas or NatureUser is not started here.
			if (!inHg) {
				if (name.equals("HotbedGas")) {
					inHg = true;
		    		int year = Integer.parseInt(attributes.getValue("year"));
		    		String region = attributes.getValue("region");
		    		String nuCode = attributes.getValue("nuCode");
		    		hotbedGas = new HotbedGas(nuCode, year, region);
					pushHandler(new HotbedGasDataParser(this, hotbedGas, controller));
			    	return true;
				} else if (name.equals("NatureUser")) {
					nu = new BaseNatureUser((String) null);
					nu.fromXML(name, attributes);
					pushHandler(new NatureUserParser(nu, this));
					return true;
				}
			}
		} else if (name.equals("Package")) {
			inPackage = true;
			return true;
		}
		return false;
	}


	public void endElement(String name, StringBuffer value) throws SAXException {
		if (inPackage) {
			if (inHg && name.equals("HotbedGas")) {
				// Clearing inHg lets a later HotbedGas in the same Package replace hotbedGas.
				inHg = false;
			} else if (name.equals("Package")) {
				if (hotbedGas != null) {
					hotbedGas.setNatureUser(nu);
				}
				// Adds hotbedGas even when it is null, which happens when the Package held no
				// HotbedGas element.
				list.add(hotbedGas);
				inPackage = false;
				// Resetting these stops one Package's data from carrying into the next.
				hotbedGas = null;
				nu = null;
			}
		}
	}


}
