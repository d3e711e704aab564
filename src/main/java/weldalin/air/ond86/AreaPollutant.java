/*
 * Value key that pairs a calculation-area number with a pollutant code, so it can be used in
 * hash-based collections and serialised.
 */
package weldalin.air.ond86;

import java.io.Serializable;

public class AreaPollutant implements Serializable {

	private static final long serialVersionUID = 1L;

	private int calcArea;
	private int pollCode;

	public AreaPollutant(int calcArea, int pollCode) {
		super();
		this.calcArea = calcArea;
		this.pollCode = pollCode;
	}

	/**
	 * @return the calcArea
	 */
	public int getCalcArea() {
		return calcArea;
	}


	/**
	 * @return the pollCode
	 */
	public int getPollCode() {
		return pollCode;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + calcArea;
		result = prime * result + pollCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Matching exact classes means a subclass instance never equals a base instance.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AreaPollutant other = (AreaPollutant) obj;
		if (calcArea != other.calcArea) {
			return false;
		}
		if (pollCode != other.pollCode) {
			return false;
		}
		return true;
	}
}
