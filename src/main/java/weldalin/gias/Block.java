/*
 * Immutable pair of an int code and a name for a block of report forms.
 */
package weldalin.gias;

import java.io.Serializable;

/**
 * Блок форм отчетности (listblocks.sql): код и название.
 */
public class Block implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;

	private final String name;

	public Block(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Displays as the name, which may be null.
		return name;
	}
}
