package weldalin.common;

/**
 * Интерфейс вещества.
 *
 */
public interface ISubstance {
	String POLLUTANTS_TAG = "pollutants";
	/**
	 * Element name used for each substance, e.g. by GasItem.toXml.
	 */
	String POLLUTANT_TAG = "poll";
	
	/**
	 * Возвращает код загрязняющего вещества.
	 * @return код загрязняющего вещества.
	 */
	int getCode();
	/**
	 * Возвращает наименование загрязняющего вещества.
	 * @return наименование загрязняющего вещества.
	 */
	String getName();
}
