/*
 * Pairs a FireMaterial with its own value p. The name, amount0, qn and speed getters read straight
 * from the wrapped material. toXML writes one self-closing material element with those five
 * attributes, and fromXML rebuilds a new FireMaterial from them.
 */
package weldalin.firesafety;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * Горючий материал с параметром p
 */

public class Material implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private FireMaterial firematerial;
	private double p;
	
	/**
	 * With a null material, p can still be read and set, but every delegating getter and toXML
	 * throw NullPointerException.
	 */
	public Material(FireMaterial material) {
		this.firematerial = material;
	}
	
	protected FireMaterial getFireMaterial() {
		return firematerial;
	}
	
	public double getP() {
		return p;
	}
	
	public void setP(double p) {
		this.p = p;
	}
	
	public String getName() {
		return firematerial.getName();
	}
	
	public double getAirAmount0() {
		return firematerial.getAirAmount0();
	}
	
	public double getQn() {
		return firematerial.getQn();
	}
	
	public double getSpeed() {
		return firematerial.getSpeed();
	}
	
	/**
	 * The result is one element such as <material name=... p=... amount0=... qn=... speed=... />,
	 * and fromXML reads back those same attribute names.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<material ");
		xml.append(XMLCoder.field2Xml("name", getName()));
		xml.append(XMLCoder.field2Xml("p", getP()));
		xml.append(XMLCoder.field2Xml("amount0", getAirAmount0()));
		xml.append(XMLCoder.field2Xml("qn", getQn()));
		xml.append(XMLCoder.field2Xml("speed", getSpeed()));
		xml.append(" />");
		return xml.toString();
	}
	
	/**
	 * A round trip restores the five values into a fresh FireMaterial that is detached from the
	 * object passed to the constructor.
	 */
	public void fromXML(Attributes attr) {
		String s;
		
		// The old material is replaced even when attributes are missing, so absent amount0, qn or
		// speed stay at the new object's defaults.
		firematerial = new FireMaterial();
		firematerial.setName(attr.getValue("name"));
		
		// If the p attribute is missing, p keeps its current value and is not reset.
		if ((s  = attr.getValue("p")) != null) {
			setP(Utilities.parseDouble(s));
		}
		
		if ((s = attr.getValue("amount0")) != null) {
			firematerial.setAirAmount0(Utilities.parseDouble(s));
		}
		if ((s = attr.getValue("qn")) != null) {
			firematerial.setQn(Utilities.parseDouble(s));
		}
		if ((s = attr.getValue("speed")) != null) {
			firematerial.setSpeed(Utilities.parseDouble(s));
		}
	
	}
	
	
}
