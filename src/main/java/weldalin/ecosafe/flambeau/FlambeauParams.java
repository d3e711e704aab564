/*
 * Holds the shape of one numbered flare: two heights, a horizontal flag, a distance, the mouth
 * diameter and an lgota flag, plus a dirty flag that its owner sets and clears. toXML writes these
 * as fp_-prefixed attributes into an element that the caller has already opened. fromXML reads
 * them back from that same attribute set.
 */
package weldalin.ecosafe.flambeau;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class FlambeauParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private int number;
	/**
	 * Only setDirty and resetDirty change this flag; the plain setters do not set it.
	 */
	private boolean dirty;
	/**
	 * Высота основного факела
	 */
	private double height;
	/**
	 * Признак, что факел горизонтальный
	 */
	private boolean horizontal;
	private double height2;
	private double ambarDist;
	/**
	 * Диаметр устья основного факела
	 */
	private double diameter;
	private boolean lgota;
	
	public FlambeauParams(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public double getHeight2() {
		return height2;
	}

	public void setHeight2(double height2) {
		this.height2 = height2;
	}

	public double getAmbarDist() {
		return ambarDist;
	}

	public void setAmbarDist(double ambarDist) {
		this.ambarDist = ambarDist;
	}

	public double getDiameter() {
		return diameter;
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty() {
		dirty = true;
	}
	
	public void resetDirty() {
		dirty = false;
	}

	/**
	 * Writes attributes only, with no tag brackets, so it must be called while the caller's
	 * opening tag is still open.
	 */
	public void toXML(StringBuffer xml) {
		xml.append(XMLCoder.field2Xml("fp_height", height));
		xml.append(XMLCoder.field2Xml("fp_horizontal", horizontal));
		xml.append(XMLCoder.field2Xml("fp_height2", height2));
		xml.append(XMLCoder.field2Xml("fp_ambarDist", ambarDist));
		xml.append(XMLCoder.field2Xml("fp_diameter", diameter));

		// Stored as 1 or 0; when reading, any other number becomes false.
		xml.append(XMLCoder.field2Xml("fp_lgota", lgota?1:0));
	}

	public void fromXML(Attributes attributes) {
		if(attributes.getValue("fp_height")!=null)				
			height = Utilities.parseDouble(attributes.getValue("fp_height"));
		if(attributes.getValue("fp_height2")!=null)
			height2 = Utilities.parseDouble(attributes.getValue("fp_height2"));
		if(attributes.getValue("fp_diameter")!=null) {
			diameter = Utilities.parseDouble(attributes.getValue("fp_diameter"));
		}
		// Unlike the other fields, this one is always overwritten: Boolean.parseBoolean gives
		// false for a missing attribute, so a horizontal flare loses the flag if fp_horizontal is
		// absent.
		horizontal = Boolean.parseBoolean(attributes.getValue("fp_horizontal"));
		if(attributes.getValue("fp_ambarDist")!=null) {
			ambarDist = Utilities.parseDouble(attributes.getValue("fp_ambarDist"));
		}
		if(attributes.getValue("fp_lgota")!=null)
			lgota = Utilities.parseInt(attributes.getValue("fp_lgota"))==1;
	}
	
	public boolean isLgota() {
		return lgota;
	}

	public void setLgota(boolean value) {
		this.lgota = value;
	}
}
