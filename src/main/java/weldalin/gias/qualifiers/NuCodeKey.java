/*
 * Composite key of a per-enterprise record: nuCode plus an int code, both used by equals and
 * hashCode, with nuCode compared null-safely.
 */
package weldalin.gias.qualifiers;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;

/**
 * Ключ записи справочника предприятия: код предприятия и код записи.
 */
public class NuCodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nuCode;

	private int code;

	public NuCodeKey() {
	}

	public NuCodeKey(String nuCode, int code) {
		this.nuCode = nuCode;
		this.code = code;
	}

	@Column(name = "KODP", length = 20)
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nuCode, code);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NuCodeKey))
			return false;
		NuCodeKey other = (NuCodeKey) obj;
		return code == other.code && Objects.equals(nuCode, other.nuCode);
	}
}
