package weldalin.ecosafe.air.inventory;

import java.io.Serializable;

/**
 * Коэффициент изменения выбросов на год перспективы ПДВ (таблица BKFV).
 * Равенство и порядок - по году, так что коэффициент года ищется через indexOf.
 */
public class FactorEmiss implements Serializable, Comparable<FactorEmiss> {

	private static final long serialVersionUID = 1L;

	private int year;

	private double factor;

	public FactorEmiss(int year, double factor) {
		this.year = year;
		this.factor = factor;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	@Override
	public boolean equals(Object obj) {
		// The class check keeps a FactorEmiss from ever equalling a FactorEmissSource of the same
		// year, so equals stays symmetric.
		if (!(obj instanceof FactorEmiss) || obj.getClass() != getClass())
			return false;
		return year == ((FactorEmiss) obj).year;
	}

	@Override
	public int hashCode() {
		// Hash is the year alone, matching equals, which ignores the factor.
		return year;
	}

	public int compareTo(FactorEmiss o) {
		return Integer.compare(year, o.year);
	}
}
