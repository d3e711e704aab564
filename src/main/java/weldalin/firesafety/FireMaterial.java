/*
 * Mutable bean for one combustible material; each property has a setter, so a new instance holds
 * zeros, false and a null name until filled.
 */
package weldalin.firesafety;

import java.io.Serializable;

/**
 * Горючий материал справочника SPRGORMAT: наименование, низшая теплота сгорания,
 * количество воздуха для сгорания 1 кг, скорость выгорания; жидкости имеют TST.
 */
public class FireMaterial implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private double airAmount0;
	private double qn;
	private double speed;
	/**
	 * fluid and tst are stored independently; setting one does not change the other.
	 */
	private boolean fluid;
	private int tst;

	/**
	 * Leaves id at 0; FireMaterial(int) sets only the id.
	 */
	public FireMaterial() {
	}

	public FireMaterial(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAirAmount0() {
		return airAmount0;
	}

	public void setAirAmount0(double airAmount0) {
		this.airAmount0 = airAmount0;
	}

	public double getQn() {
		return qn;
	}

	public void setQn(double qn) {
		this.qn = qn;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public boolean isFluid() {
		return fluid;
	}

	public void setFluid(boolean fluid) {
		this.fluid = fluid;
	}

	public int getTst() {
		return tst;
	}

	public void setTst(int tst) {
		this.tst = tst;
	}

	/**
	 * A material without a name shows as an empty string, never as "null".
	 */
	public String toString() {
		return name == null ? "" : name;
	}
}
