/*
 * Composite key for stationary-source inventory rows, made of year, the KODP code, the KDZV code
 * and the NIZ source number, each mapped to a column through the getter annotations. Equality and
 * hashing use all four fields, so two keys match only when every column matches. nuCode may be
 * null and then equals only another null.
 */
package weldalin.gias.air.inventory;

import java.io.Serializable;

import javax.persistence.Column;

/**
 * Составной ключ записей инвентаризации стационарных источников выбросов
 *
 */
public class PollutantSSKey implements Serializable {
	private int year;
	private String nuCode;
	private int code;
	private int srcNumber;

	/**
	 * The no-argument constructor leaves nuCode null and the int fields at zero; the setters fill
	 * them afterwards.
	 */
	public PollutantSSKey() {
		super();
	}
	public PollutantSSKey(int year, String nuCode, int code, int srcNumber) {
		super();
		this.year = year;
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
	@Override
	public int hashCode() {
		// Folds code, nuCode (0 when null), srcNumber and year in that order with the usual 31
		// multiplier; int overflow simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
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
		PollutantSSKey other = (PollutantSSKey) obj;
		if (code != other.code)
			return false;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		if (srcNumber != other.srcNumber)
			return false;
		if (year != other.year)
			return false;
		return true;
	}
}
