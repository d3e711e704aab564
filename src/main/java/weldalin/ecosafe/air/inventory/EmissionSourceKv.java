/*
 * Compact form of an emission source: a number, yearly hours, a pollutant list and a unit list,
 * written out as an "emission-source-q" XML element with nested pollutant and unit elements.
 * fromXML restores only the number and hours from a tag's attributes, so the lists must be filled
 * through their setters. clone copies the object, then gives the copy new lists of cloned items,
 * so the original and the copy share no list.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Короткое представления объекта
 * 
 */
public class EmissionSourceKv implements XMLWriten, Cloneable {

	public final static String SOURCE = "emission-source-q";
	private int number;
	private int hours;
	private double extract;
	private double burn;
	private List<PollutantES> pollutants;
	private List<EmissionUnitKv> emissionUnits;

	public EmissionSourceKv() {

	}

	public EmissionSourceKv(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public List<PollutantES> getPollutants() {
		return pollutants;
	}

	public void setPollutants(List<PollutantES> polls) {
		this.pollutants = polls;
	}

	public List<EmissionUnitKv> getEmissionUnits() {
		return emissionUnits;
	}

	public void setEmissionUnits(List<EmissionUnitKv> list) {
		this.emissionUnits = list;
	}

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(SOURCE);
		xml.append(' ');

		xml.append(XMLCoder.field2Xml("number", number));
		// Hours is written only when it is positive, so a zero value leaves the attribute out of
		// the tag.
		if (hours > 0)
			xml.append(XMLCoder.field2Xml("hours", hours));
		xml.append('>');

		// A null or empty list writes no wrapper element, so an empty "<pollutants>" or
		// "<emission-units-q>" pair never appears.
		if ((getPollutants() != null) && (getPollutants().size() > 0)) {
			xml.append("<pollutants>");
			for (PollutantES p : getPollutants()) {
				p.toXML(xml);
			}
			xml.append("</pollutants>");
		}

		if ((emissionUnits != null) && (emissionUnits.size() > 0)) {
			xml.append("<emission-units-q>");
			for (EmissionUnitKv unit : emissionUnits) {
				unit.toXML(xml);
			}
			xml.append("</emission-units-q>");
		}

		xml.append("</");
		xml.append(SOURCE);
		xml.append('>');
	}

	public void fromXML(Attributes attrs) {
		number = Utilities.parseInt(attrs.getValue("number"));
		hours = Utilities.parseInt(attrs.getValue("hours"));
	}

	@Override
	public EmissionSourceKv clone() throws CloneNotSupportedException {

		// super.clone copies only the field references, so both lists are rebuilt below to keep
		// the copy from sharing them with the original.
		EmissionSourceKv obj = (EmissionSourceKv) super.clone();

		List<PollutantES> list = new ArrayList<PollutantES>();
		for (PollutantES poll : getPollutants()) {
			list.add((PollutantES) poll.clone());
		}
		obj.setPollutants(list);

		// The cloned units are collected into listUnit and set on obj.
		List<EmissionUnitKv> listUnit = new ArrayList<EmissionUnitKv>();
		for (EmissionUnitKv unit : getEmissionUnits()) {
			listUnit.add(unit.clone());
		}
		obj.setEmissionUnits(listUnit);

		return obj;
	}

}
