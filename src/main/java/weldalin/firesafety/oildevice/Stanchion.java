/*
 * Describes one stanchion group and the cooling water its rings need, and round-trips its fields
 * as a self-closing stanchion XML element. OildeviceCalc sums getQwater over its stanchion list.
 */
package weldalin.firesafety.oildevice;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class Stanchion implements Serializable {
	private static final long serialVersionUID = 1L;

	private double diam;
	private double height;
	private double distance; //расстояние между кольцами 
	private int ringCount; //количество колец
	private int count; //количество стояков
	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getDiam() {
		return diam;
	}
	public void setDiam(double diam) {
		this.diam = diam;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public int getRingCount() {
		return ringCount;
	}
	public void setRingCount(int ringCount) {
		this.ringCount = ringCount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public double getNormWater() {
		return 0.2;
	}
	/**
	 * The flow is 0.2 times the ring circumference π·diam, times distance, ring count and
	 * stanchion count, then rounded. For example, diam 0.5, distance 2, 3 rings and 4 stanchions
	 * give 0.2·π·0.5·2·3·4 ≈ 7.54 before rounding, and any zero factor gives 0.
	 */
	public double getQwater() {
		return Utilities.round(getNormWater() * Math.PI * getDiam() * getDistance() * getRingCount() * getCount());
	}
	
	/**
	 * Each field becomes an attribute of one self-closing element, and fromXML reads the same
	 * names back.
	 */
	public String toXML() {
		StringBuilder s = new StringBuilder();
    	
    	s.append("<stanchion ");
    	
    	s.append(XMLCoder.field2Xml("name", getName()));
    	s.append(XMLCoder.field2Xml("height", getHeight()));
    	s.append(XMLCoder.field2Xml("diam", getDiam()));
    	s.append(XMLCoder.field2Xml("ringCount", getRingCount()));
    	s.append(XMLCoder.field2Xml("distance", getDistance()));
    	s.append(XMLCoder.field2Xml("count", getCount()));
    	
    	s.append(" />");
    	return s.toString();
    }

	/**
	 * Every attribute is read unconditionally, overwriting the current values. Count goes through
	 * Integer.parseInt, so a missing or non-numeric count throws NumberFormatException.
	 */
	public void fromXML(Attributes attributes) {
		name = attributes.getValue("name");
		height = Utilities.parseDouble(attributes.getValue("height"));
		diam =  Utilities.parseDouble(attributes.getValue("diam"));
		ringCount = Utilities.parseInt(attributes.getValue("ringCount"));
		distance = Utilities.parseDouble(attributes.getValue("distance"));
		count = Integer.parseInt(attributes.getValue("count"));
	}
}
