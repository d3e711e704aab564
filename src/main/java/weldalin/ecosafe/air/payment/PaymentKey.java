/*
 * Value key for a payment, made of nuCode, region, year and period, suitable for hash-based maps
 * and sets. The fields are set only in the constructor and have no setters. equals and hashCode
 * use the same four fields and treat two null strings as equal, so keys built from the same values
 * always match.
 */
package weldalin.ecosafe.air.payment;

import java.io.Serializable;

public class PaymentKey implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String nuCode;
	private String region;
	private int year;
	private int period;
	
	public PaymentKey(String nuCode, String region, int year, int period) {
		super();
		this.nuCode = nuCode;
		this.region = region;
		this.year = year;
		this.period = period;
	}

	public String getNuCode() {
		return nuCode;
	}

	public String getRegion() {
		return region;
	}

	public int getYear() {
		return year;
	}

	public int getPeriod() {
		return period;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the fields with multiplier 31, and a null string contributes 0, so keys that are
		// equal always produce the same hash.
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		result = prime * result + period;
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + year;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// PaymentKey.
		if (getClass() != obj.getClass())
			return false;
		PaymentKey other = (PaymentKey) obj;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		if (period != other.period)
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		if (year != other.year)
			return false;
		return true;
	}
}
