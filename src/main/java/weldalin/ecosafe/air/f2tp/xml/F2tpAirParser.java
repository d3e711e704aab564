/*
 * Collects air-emission forms from an XML stream of Package elements, adding one form per package
 * to a list the caller supplies. Two flags track nesting. Inside a Package, a NatureUser element
 * builds the organisation and a Form2tpAir element creates the form. Inside the form, sec_1 to
 * sec_5 feed their attributes into it. When the Package closes, the organisation is attached to
 * the form, the form is added to the list, and the per-package state is cleared for the next one.
 */
package weldalin.ecosafe.air.f2tp.xml;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.exchange.MainHandler;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import and.util.xml.XMLParser;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class F2tpAirParser extends MainHandler implements XMLParser {

	private List<F2tpDetails> list;

	private F2tpDetails f2tp;
	private boolean inF2tp;
	private boolean inPackage;
	private NatureUser nu;

	public F2tpAirParser(List<F2tpDetails> list) {
		this.list = list;
	}

	/**
	 * Returns this same parser whatever the kind.
	 */
	public XMLParser getDefaultHandler(String kind) {
		return this;
	}

	@Override
	public void characters(StringBuffer ch) throws SAXException {
		// ничего не делаем
	}

	/**
	 * A closing Form2tpAir only leaves the form state. The package's form and organisation are
	 * joined at the closing Package, so the NatureUser element may come before or after the form.
	 */
	public void endElement(String name, StringBuffer value)
			throws SAXException {
		if (inPackage) {
			if (inF2tp && name.equals("Form2tpAir")) {
				inF2tp = false;
			} else if (name.equals("Package")) {
				f2tp.setNatureUser(nu);
				list.add(f2tp);
				inPackage = false;
				f2tp = null;
				nu = null;
			}
		}
	}

	/**
	 * Returns true for elements it handles and false for anything else, including section elements
	 * outside a form or any element outside a Package.
	 */
	public boolean startElement(String name, Attributes attributes)
			throws SAXException {
		if (inPackage) {
			if (inF2tp) {
				if (name.equals("sec_1") ||
						name.equals("sec_2") ||
						name.equals("sec_3") ||
						name.equals("sec_4") ||
						name.equals("sec_5")) {
					try {
						f2tp.fromXML(name, attributes);
					} catch (Exception e) {
						throw new SAXException(e);
					}
					return true;
				}
			} else if (name.equals("Form2tpAir")) {
				inF2tp = true;
				// A missing or non-numeric year raises NumberFormatException here, outside the
				// block that wraps errors in SAXException.
				int year = Integer.parseInt(attributes.getValue("year"));
				String region = attributes.getValue("region");
				String nuCode = attributes.getValue("nuCode");
				f2tp = new F2tpDetails(year, region, nuCode);
				try {
					f2tp.fromXML(name, attributes);
				} catch (Exception e) {
					throw new SAXException(e);
				}
				return true;
			} else if (name.equals("NatureUser")) {
				nu = new BaseNatureUser(attributes.getValue("id"));
				try {
					((BaseNatureUser)nu).fromXML(name, attributes);
				} catch (Exception e) {
					throw new SAXException(e);
				}
				return true;
			}
		} else if (name.equals("Package")) {
			inPackage = true;
			return true;
		}

		return false;
	}
}
