/*
 * Holds one source's result (number, name, optional code, concentration and a float limit value)
 * and orders results by concentration from highest to lowest, with ties broken by number.
 */
package weldalin.air.ond86;

import java.io.Serializable;

public class SourceConc implements Comparable<SourceConc>,
		Serializable {

	private static final long serialVersionUID = 1L;

	private int number;
	private String name;
	private String nuCode;
	private double conc;
	private float cpdk;	

	public SourceConc(int number, String name,
			float C_PDK, double conc, String nuCode) {
		this.number = number;
		this.name = name;
		this.nuCode = nuCode;
		this.cpdk = C_PDK;
		this.conc = conc;
	}

	public SourceConc(int number, String name, float C_PDK, double conc) {

		// The code is left null when this constructor is used.
		this(number, name, C_PDK, conc, null);
	}

	public double getConc() {
		return conc;
	}

	public void setConc(double conc) {
		this.conc = conc;
	}

	public float getCpdk() {
		return cpdk;
	}

	public void setCpdk(float cpdk) {
		this.cpdk = cpdk;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getNuCode() {
		return nuCode;
	}

	/**
	 * Returns -1 when this concentration is higher, so larger values sort first. For example, 0.3
	 * against 0.2 gives -1. Equal concentrations fall back to number order, so 3 against 5 gives
	 * -2.
	 */
	@Override
	public int compareTo(SourceConc o) {

		if (o.getConc() > getConc()) {

			return 1;
		}

		else if (o.getConc() < getConc()) {

			return -1;
		}

		return getNumber() - o.getNumber();
	}

}
