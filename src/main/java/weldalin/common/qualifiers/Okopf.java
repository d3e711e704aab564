package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Справочник ОКОПФ.
 * 
 * 
 */
public abstract class Okopf implements Serializable {

	/**
	 * OKOPF classifier entry, shown by its name.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает код
	 * 
	 * @return код
	 */
	public abstract Integer getCode();

	/**
	 * Возвращает имя
	 * 
	 * @return имя
	 */
	public abstract String getName();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The display text is the name only.
		return getName();
	}

}
