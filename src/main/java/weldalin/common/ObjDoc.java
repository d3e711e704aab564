/*
 * Immutable id and name of a stored object document; toString gives the name, so code that shows
 * the document through toString shows its name.
 */
package weldalin.common;

import java.io.Serializable;

/**
 * Документ хранилища документов объекта (например, доверенность): код и название.
 */
public class ObjDoc implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String name;

	public ObjDoc(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
