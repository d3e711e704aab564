package weldalin.ecosafe.air.payment;

/**
 * Коэффициенты к ставкам платы за выбросы сверх нормативов: [0] - в пределах временно
 * разрешенных выбросов (ВСВ), [1] - сверх установленных лимитов.
 */
public class KPay {

	private KPay() {
	}

	/**
	 * Коэффициенты по году расчета: с 2020 года 25 и 100, до того 5 и 25.
	 * @param year год расчета платы
	 * @return {коэффициент ВСВ, коэффициент сверхлимита}
	 */
	public static int[] getK(int year) {
		// The boundary is inclusive: 2020 and later get 25 and 100. A new array is made on each
		// call, so callers may change it.
		if (year >= 2020) {
			return new int[] { 25, 100 };
		}
		return new int[] { 5, 25 };
	}
}
