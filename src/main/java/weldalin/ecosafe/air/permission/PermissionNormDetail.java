/*
 * Holds one year's norm as paired concentration and mass arrays, serialized as a norm element with
 * attributes con0 to con4 and mass0 to mass4.
 */
package weldalin.ecosafe.air.permission;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

public class PermissionNormDetail {

	private double[] con = {0.,0.,0.,0.,0.};		// [0] - годовой, 1-4 - по кварталам  
	private double[] mass = {0.,0.,0.,0.,0.,};
	private int year;	
	
	/**
	 * kv must be 0 to 4, otherwise ArrayIndexOutOfBoundsException is thrown; index 0 is the same
	 * value as getYearCon.
	 */
	public double getKvCon(int kv) {
		return con[kv];
	}
	
	public void setKvCon(int kv, double value) {
		con[kv] = value;
	}
	
	
	public double getKvMass(int kv) {
		return mass[kv];
	}
	
	public void setKvMass(int kv, double value) {
		mass[kv] = value;
	}
		
	public double getYearCon() {
		return con[0];
	}
	
	public void setYearCon(double value) {
		con[0] = value;
	}
	
	public double getYearMass() {
		return mass[0];
	}
	
	public void setYearMass(double value) {
		mass[0] = value;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	/**
	 * Writes a con/mass attribute pair for each index as an empty norm element; the year is not
	 * written.
	 */
	protected void writeXMLParams(StringBuffer xml) {
		xml.append('<').append("norm");
		for (int i=0; i<con.length; i++) {
			xml.append(XMLCoder.field2Xml("con"+i, con[i]));
			xml.append(XMLCoder.field2Xml("mass"+i, mass[i]));
		}
		xml.append("></").append("norm").append(">");
	}
	
	/**
	 * Attributes that are absent leave the current values unchanged, and the year is not read.
	 */
	public void fromXML(Attributes attributes) {
		for (int i=0; i<con.length; i++) {
			if (attributes.getValue("con"+i)!=null) {
				con[i] = Utilities.parseDouble(attributes.getValue("con"+i));
			} 
			if (attributes.getValue("mass"+i)!=null) {
				mass[i] = Utilities.parseDouble(attributes.getValue("mass"+i));
			}
		}
	}
	    
}
