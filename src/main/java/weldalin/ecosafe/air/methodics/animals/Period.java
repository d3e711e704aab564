package weldalin.ecosafe.air.methodics.animals;

/**
 * Период года
 * <li>Теплый
 * <li>Переходный
 * <li>Холодный
 *
 */
public enum Period {
	/**
	 * Order of the constants sets their ordinal values.
	 */
	Теплый, Переходный, Холодный
}
