/*
 * Immutable value of a property list, identified by kind and id together; equals and hashCode use
 * only those two, so the name plays no part in equality.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Значение из перечня свойств (таблица свойств, см. PropertyDAO): вид перечня, код и название.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int kind;

	private final int id;

	private final String name;

	public Property(int kind, int id, String name) {
		this.kind = kind;
		this.id = id;
		this.name = name;
	}

	public int getKind() {
		return kind;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Property && ((Property) obj).kind == kind && ((Property) obj).id == id;
	}

	@Override
	public int hashCode() {
		// Example: kind 43 and id 2 give 43*31+2 = 1335; equal kind and id always give the same
		// hash.
		return kind * 31 + id;
	}

	@Override
	public String toString() {
		return name;
	}
}
