package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Справочник ОКФС.
 * 
 * 
 */
public abstract class Okfs implements Serializable {

	/**
	 * OKFS classifier entry, shown by its name.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает код
	 * 
	 * @return код
	 */
	public abstract Short getCode();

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
		// The display text is the name only, so the code does not appear in lists.
		return getName();
	}
}
