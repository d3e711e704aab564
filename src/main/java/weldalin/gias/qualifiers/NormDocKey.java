/*
 * Composite key of a normative document mapped by property access: kind is column ID and code is
 * column KOD.
 */
package weldalin.gias.qualifiers;

import java.io.Serializable;

import javax.persistence.Column;

/**
 * Ключ нормативного документа: вид (ID) и код (KOD).
 */
public class NormDocKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private int kind;

	private int code;

	public NormDocKey() {
	}

	public NormDocKey(int kind, int code) {
		this.kind = kind;
		this.code = code;
	}

	@Column(name = "KOD")
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Column(name = "ID")
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	@Override
	public int hashCode() {
		// Kind 2 and code 5 hash to 31*2+5 = 67; pairs such as (0, 31) and (1, 0) share hash 31,
		// but equals still tells them apart.
		return 31 * kind + code;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NormDocKey && ((NormDocKey) obj).kind == kind && ((NormDocKey) obj).code == code;
	}
}
