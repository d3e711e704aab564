package weldalin.common;

/**
 * Заполняет {@link Reestr} значениями модуля.
 */
public interface ReestrFiller {
	/**
	 * Puts this module's values into the shared Reestr instance.
	 */
	void fillReestr();
}
