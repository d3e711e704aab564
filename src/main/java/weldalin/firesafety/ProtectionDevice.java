/*
 * Three protection means, each paired with a float value. toString shows the description followed
 * by that value, so CompactWater displays as its text plus " I=0.2".
 */
package weldalin.firesafety;

/**
 * ПБ
 */

public enum ProtectionDevice {
	
	CompactWater("Компактные водяные струи из ручных и лафетных стволов",
			0.2f),
	SprayedWater("Распыленные водяные струи из ручных стволов",
			0.1f),
	Foam("Распыленные водяные струи из распылителей и пена низкой кратности",
			0.1f);
	
	private String descr;
	private float norm;
	
	private ProtectionDevice(String descr, float norm) {
		this.descr = descr;
		this.norm = norm;
	}
	
	public float getNorm() {
		return norm;
	}
	
	@Override
	public String toString() {
		return descr + " I=" + norm;
	}
	
}
