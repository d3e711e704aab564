/*
 * Abstract read-only category record. Subclasses supply the ID, ParID, Kat, Name and Ind values
 * through the abstract getters, and toString returns getName(), so the record is shown by its
 * name.
 */
package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Категория природопользователя (классификатор с иерархией по PAR_ID).
 */
public abstract class Nu_Kat implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract int getID();

	public abstract int getParID();

	public abstract int getKat();

	public abstract String getName();

	public abstract String getInd();

	@Override
	public String toString() {
		return getName();
	}
}
