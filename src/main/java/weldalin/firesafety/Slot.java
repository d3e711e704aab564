/*
 * Holds a named opening's count, height, width and area, and writes them to and reads them from
 * one slot XML element. The setters clamp and round their inputs, but fromXML assigns the fields
 * directly.
 */
package weldalin.firesafety;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Хранилище параметров 
 *
 */

public class Slot implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String name;
	private double area;
	private double height;
	private double width;
	/**
	 * Count starts at 1, the same minimum that setCount enforces.
	 */
	private int count = 1;
	
	public Slot() {
		super();
	}
	
	public int getCount() {
		return count;
	}

	/**
	 * Values below 1 become 1, so setCount(0) and setCount(-5) both store 1.
	 */
	public void setCount(int count) {
		if (count < 1) { count = 1; }
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public double getArea() {
		return area;
	}

	/**
	 * Area is stored on its own and is not computed from height and width. A negative value
	 * becomes 0, then the result is passed through Utilities.round to 2 places.
	 */
	public void setArea(double area) {
		if (area < 0 ) { area = 0; }
		this.area = Utilities.round(area, 2);
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Same rule as setArea: for example -1.5 is stored as 0.
	 */
	public void setHeight(double height) {
		if (height < 0 ) { height = 0; }
		this.height = Utilities.round(height, 2);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		if (width < 0 ) { width = 0; }
		this.width = Utilities.round(width, 2);
	}
	
	/**
	 * Attributes are written in the order name, count, height, width, area, and fromXML reads them
	 * back by name.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		
		xml.append("<slot ");
		xml.append(XMLCoder.field2Xml("name", name));
		xml.append(XMLCoder.field2Xml("count", count));
		xml.append(XMLCoder.field2Xml("height", height));
		xml.append(XMLCoder.field2Xml("width", width));
		xml.append(XMLCoder.field2Xml("area", area));
		xml.append(" />");
		
		return xml.toString();
	}
	
	/**
	 * Values read here skip the setter checks, so a count of 0 or a negative width in the XML is
	 * stored as is. An absent attribute leaves the field unchanged, except name, which becomes
	 * null.
	 */
	public void fromXML(Attributes attr) {
		String s;
		
		this.name = attr.getValue("name");
		
		if ((s = attr.getValue("count")) != null)
			this.count = Utilities.parseInt(s);
		if ((s = attr.getValue("height")) != null)
			this.height = Utilities.parseDouble(s);
		if ((s = attr.getValue("width")) != null)
			this.width = Utilities.parseDouble(s);
		if ((s = attr.getValue("area")) != null)
			this.area = Utilities.parseDouble(s);
	}
	
}
