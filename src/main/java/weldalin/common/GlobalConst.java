package weldalin.common;

/**
 * Глобальные константы
 *
 */
public class GlobalConst {
	/**	Пороговая точность расчеты бензапирена  */
	public static final int BENZAPIREN_PRECISION = 11; 
}
