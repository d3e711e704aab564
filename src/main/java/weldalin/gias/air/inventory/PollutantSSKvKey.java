/*
 * Composite key for stationary-source inventory rows per period: year, period (column KV), KODP
 * nuCode, KDZV code and NIZ source number. All five fields take part in equals and hashCode, so
 * the same source in two periods of one year gives two distinct keys. A null nuCode equals only a
 * null nuCode.
 */
package weldalin.gias.air.inventory;

import java.io.Serializable;

import javax.persistence.Column;

/**
 * Составной ключ записей инвентаризации стационарных источников выбросов с учетом квартала
 *
 */
public class PollutantSSKvKey implements Serializable {
	private int year;
	private int period;
	private String nuCode;
	private int code;
	private int srcNumber;

	public PollutantSSKvKey() {
		super();
	}
	
	/**
	 * The argument order is year, period, nuCode, code, srcNumber, so callers must pass the period
	 * second, right after the year.
	 */
	public PollutantSSKvKey(int year, int period, String nuCode, int code, int srcNumber) {
		super();
		this.year = year;
		this.period=period;
		this.nuCode = nuCode;
		this.code = code;
		this.srcNumber = srcNumber;
	}

	@Column(name = "YEAR_")
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}

	@Column(name = "KODP", length = 20)
	public String getNuCode() {
		return nuCode;
	}
	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	@Column(name = "KDZV")
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

	@Column(name = "NIZ")
	public int getSrcNumber() {
		return srcNumber;
	}
	public void setSrcNumber(int srcNumber) {
		this.srcNumber = srcNumber;
	}
	
	@Column(name = "KV")
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
		// period is folded in between nuCode and srcNumber, so two keys differing only by period 1
		// versus 2 have hashes that differ by 31*31 = 961, modulo int wrap.
		result = prime * result + period;
		result = prime * result + srcNumber;
		result = prime * result + year;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PollutantSSKvKey other = (PollutantSSKvKey) obj;
		if (code != other.code)
			return false;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		if (period != other.period)
			return false;
		if (srcNumber != other.srcNumber)
			return false;
		if (year != other.year)
			return false;
		return true;
	}

}
