package weldalin.common;

/**
 * Отчетный период по индексу периода задачи: 0 - год, 1..4 - кварталы; первый и последний месяц
 * (с 1) и последний день последнего месяца.
 */
public enum Period {
	/**
	 * Keep this order; the class comment ties index 0 to the year and 1..4 to the quarters.
	 */
	YEAR(1, 12, 31),
	/**
	 * lastDay is the last day of lastMonth; March has 31 days.
	 */
	QUARTER1(1, 3, 31),
	QUARTER2(4, 6, 30),
	QUARTER3(7, 9, 30),
	QUARTER4(10, 12, 31);

	private final int firstMonth;

	private final int lastMonth;

	private final int lastDay;

	Period(int firstMonth, int lastMonth, int lastDay) {
		this.firstMonth = firstMonth;
		this.lastMonth = lastMonth;
		this.lastDay = lastDay;
	}

	public int getFirstMonth() {
		return firstMonth;
	}

	public int getLastMonth() {
		return lastMonth;
	}

	public int getLastDay() {
		return lastDay;
	}
}
