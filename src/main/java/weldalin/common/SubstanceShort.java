package weldalin.common;

import java.io.Serializable;

/**
 * Вещество справочника: код и название.
 */
public class SubstanceShort implements ISubstance, Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	private String name;

	public SubstanceShort(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
