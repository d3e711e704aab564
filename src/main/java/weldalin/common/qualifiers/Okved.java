package weldalin.common.qualifiers;

import java.io.Serializable;

/**
 * Справочник ОКВЕД.
 * 
 * 
 */
public abstract class Okved implements Serializable {

	/**
	 * OKVED classifier entry with a part, a code and a name.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Возвращает часть
	 * 
	 * @return часть
	 */
	public abstract String getPart();

	/**
	 * Возвращает полный код
	 * 
	 * @return код
	 */
	public abstract String getCode();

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
