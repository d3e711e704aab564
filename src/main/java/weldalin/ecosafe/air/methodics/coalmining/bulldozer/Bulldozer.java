/*
 * Holds one bulldozer entry of a Bulldozers calculation: its kind, how many machines, cycle time
 * and two hour counts, with setters that turn negative values into zero. Its dust rate comes from
 * the kind's table through getDustQ.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

/**
 * Бульдозер и т.п.
 */
public class Bulldozer {
	public static final String TAG = "bulldozer";
	/**
	 * Тип бульдозера
	 */
	private BulldozerKind kind;

	private int count = 1;

	/**
	 * Время работы за один цикл, с
	 */
	private int cycleTime;

	/**
	 * "Вкалываемое время", ч
	 */
	private int hours;
	
	private int hoursAll;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = (count < 0) ? 0 : count;
	}

	public int getCycleTime() {
		return cycleTime;
	}

	public void setCycleTime(int cycleTime) {
		this.cycleTime = (cycleTime < 0) ? 0 : cycleTime;
	}

	public int getHours() {
		return hours;
	}

	/**
	 * Clamps to 0..hoursAll, so while hoursAll is still 0 any value becomes 0; set hoursAll first.
	 */
	public void setHours(int hours) {
		if (hours < 0) {
			hours = 0;
		}
		if (hours > hoursAll) {
			hours = hoursAll;
		}
		this.hours = hours;
	}

	public int getHoursAll() {
		return hoursAll;
	}

	/**
	 * Lowering hoursAll also pulls hours down to the new limit.
	 */
	public void setHoursAll(int hours) {
		if (hours < 0) {
			hours = 0;
		}
		this.hoursAll = hours;
		if (this.hours > hoursAll) {
			this.hours = hoursAll;
		}
	}

	public BulldozerKind getKind() {
		return kind;
	}

	public void setKind(BulldozerKind kind) {
		this.kind = kind;
	}

	/**
	 * Возвращает Q пыли для указанной крепости породы
	 */
	public double getDustQ(SolidityQ solidity) {
		// kind must be set; the lookup uses the solidity's hashCode as key and yields 0 when the
		// kind has no entry for it.
		SolidityQ sq = kind.getDustQMap().get(solidity.hashCode());
		return (sq == null) ? 0d : sq.getQ();
	}
}
