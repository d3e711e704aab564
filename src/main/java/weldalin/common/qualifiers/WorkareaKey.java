/*
 * Composite primary key for WorkareaDetails, named by its @IdClass. The nuCode and number
 * properties match the entity's two @Id properties, and the class is Serializable as id classes
 * must be. Equality and hashing use both parts, so keys differing only in nuCode are distinct.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Transient;

public class WorkareaKey implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	String nuCode;
	String number;
	public WorkareaKey() {}

	/**
	 * The second argument, named code, is stored as number.
	 */
	public WorkareaKey(String nuCode, String code) {
		this.nuCode = nuCode;
		this.number = code;	
	}

	@Column(name = "KODP", length = 20)
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}
	@Column(name = "NZ", length = 22)
	public String getNumber() {
		return this.number;
	}

	public void setNumber(String code) {
		this.number = code;
	}

	@Override
  public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines number first, then nuCode; with both null the result is 31 * 31 = 961.
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		result = prime * result + ((nuCode == null) ? 0 : nuCode.hashCode());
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
		WorkareaKey other = (WorkareaKey) obj;
		// A null part matches only a null part on the other key.
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		if (nuCode == null) {
			if (other.nuCode != null)
				return false;
		} else if (!nuCode.equals(other.nuCode))
			return false;
		return true;
	}
	
}
