/*
 * Holds two flags that fix a factor of 0 or 1, and writes the flags to XML and reads them back.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.XMLWriten;

import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class KFactor implements Serializable, XMLWriten, Cloneable{

	
	private static final long serialVersionUID = 1L;
	
	private double kFactor=0;
	private boolean p1,p2;
	
	public double getKFactor() {
		return kFactor;
	}
	public void setKFactor(double kFactor) {
		this.kFactor = kFactor;
	}
	public boolean isP1() {
		return p1;
	}
	public void setP1() {
		this.p1 = true;
		calcKFactor();
	}
	public void resetP1() {
		this.p1 = false;
		calcKFactor();
	}
	public boolean isP2() {
		return p2;
	}
	public void setP2() {
		this.p2 = true;
		calcKFactor();
	}
	public void resetP2() {
		this.p2 = false;
		calcKFactor();
	}
	/**
	 * The factor is 1 when either flag is set and 0 when both are clear; for example, p1 set with
	 * p2 clear gives 1. Every flag setter calls this, so a value from setKFactor lasts only until
	 * the next flag change.
	 */
	public void calcKFactor() {
		if(!p1 && !p2) {
			kFactor= 0;
		}
		else { kFactor=1;
		}
	}

	/**
	 * Only set flags are written, so an absent kp1 or kp2 means false when read back.
	 */
	public void toXML(StringBuffer xml) {
		if (isP1()) {
			xml.append(XMLCoder.field2Xml("kp1", isP1()));
		}
		if (isP2()) {
			xml.append(XMLCoder.field2Xml("kp2", isP2()));
		}
	}
	/**
	 * Both flags are cleared first, then any kp1 or kp2 attribute that is present sets its flag,
	 * whatever its text.
	 */
	public void fromXML(Attributes attributes) {
		resetP1();
		resetP2();
		if (attributes.getValue("kp1") != null)
			setP1();
		if (attributes.getValue("kp2") != null)
			setP2();
		calcKFactor();
	}
	@Override
	public KFactor clone() {
		try {
			// Object.clone copies the double and the two booleans, so the copy changes
			// independently.
			return (KFactor) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
