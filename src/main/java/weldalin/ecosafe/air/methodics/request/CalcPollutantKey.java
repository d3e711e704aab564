/*
 * Composite key of a calculation ID and a substance code; equals and hashCode are both built from
 * the two fields, so equal keys hash alike.
 */
package weldalin.ecosafe.air.methodics.request;

import java.io.Serializable;

/**
 * Составной ключ {@link CalcPollutant}: ID расчета и код вещества.
 */
public class CalcPollutantKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private int code;

	public CalcPollutantKey() {
	}

	public CalcPollutantKey(Long id, int code) {
		this.id = id;
		this.code = code;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof also accepts subclasses, and a null obj fails here and returns false.
		if (!(obj instanceof CalcPollutantKey))
			return false;
		CalcPollutantKey other = (CalcPollutantKey) obj;
		if (code != other.code)
			return false;
		// Two keys with null IDs and the same code are equal, which matches the 0 that hashCode
		// uses for a null id.
		return id == null ? other.id == null : id.equals(other.id);
	}
}
