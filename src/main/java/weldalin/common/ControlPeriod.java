package weldalin.common;

/**
 * Период контроля
 */
public class ControlPeriod implements Comparable, DirtyMarker {

	/**
	 * n-количество раз за период
	 */
	private int n;

	/**
	 * Индекс единицы времени в перечне периодов
	 */
	private int period;

	private Propertys controlPeriods;

	private boolean dirty = false;
	private boolean isNew;
	
	/**
	 * A period of 0 with n 0 counts as the empty, unset value.
	 */
	public ControlPeriod(int n, int period) {
		super();
		this.n = n;
		this.period = period;
	}

	public ControlPeriod(int period) {
		super();
		this.n = 1;
		this.period = period;
	}

	public ControlPeriod() {
		this.n = 0;
		this.period = 0;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public int getPeriod() {
		return period;
	}

	/**
	 * Choosing a period turns a zero count into 1, so the period can pass checkControlPeriod.
	 */
	public void setPeriod(int period) {
		this.period = period;
		if (this.n == 0) {
			this.n = 1;
		}
	}

	public Property getPeriodProperty() {
		return getControlPeriods().getProperty(period);
	}

	/**
	 * возвращает перечень периодов
	 */
	public Propertys getControlPeriods() {
		if (controlPeriods == null) {
			// Loads the property list with id 43, the list of control periods.
			controlPeriods = new Propertys(43);
		}
		return controlPeriods;
	}

	/**
	 * возвращает «периодность контроля» 
	 */
	public String getPeriodName() {
		return getControlPeriods().getPropertyName(period);	
	}

	/**
	 * Проверка на правильность периода контроля
	 * 
	 * @return true если n-количество не равно нулю и период входит в перечень периодов
	 */
	public boolean checkControlPeriod() {
		return (n != 0) && (period >= 0)
				&& (period < (getControlPeriods().size()));
	}

	/**
	 * возвращает число дней в периоде, делённое на n-количество
	 */
	public int periodLength() {
		// Unknown periods, including 0, give 0 days.
		int result = 0;
		switch (getPeriod()) {
		case 1: // день
			result = 1;
			break;
		case 2: // декада
			result = 10;
			break;
		case 3: // месяц
			result = 30;
			break;
		case 4: // квартал
			result = 91;
			break;
		case 5: // год
			result = 365;
			break;
		case 6: // пятилетка
			result = 1825;
			break;
		case 7: // полугодие
			result = 183;
			break;
		}
		// Integer division truncates; for example quarter 91 / n 2 gives 45. A count of 0 throws
		// ArithmeticException.
		result /= getN();
		return result;
	}

	/**
	 * Возвращает строку описание периода
	 * 
	 * @return например "1 раз в " и название периода
	 */
	public String toString() {
		String result;
		// n and period both -1 mean any period.
		if (n == -1 && period == -1) {
			result = "любой";
		} else {
			if (!checkControlPeriod()) {
				result = "";
			} else {
				result = n + " раз в " + getPeriodName();
			}
		}
		return result;
	}

	/**
	 * @exception ClassCastException
	 */
	public int compareTo(Object other) {
		// Descending order: a larger period, then a larger n, sorts first. Null sorts after this.
		ControlPeriod obj = (ControlPeriod) other;
		if (obj == null) {
			return -1;
		}
		if (obj == this) {
			return 0;
		}
		if (obj.getPeriod() == this.getPeriod()) {
			return obj.getN() - this.getN();
		} else {
			return obj.getPeriod() - this.getPeriod();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ControlPeriod tmp = (ControlPeriod)obj; 
		if (tmp.getN() == this.getN() && tmp.getPeriod() == this.getPeriod()) {
			return true;
		} else {	
			return false;
		}
	}

	/**
	 * Marks the period as changed.
	 */
	public void setDirty() {
		dirty = true;
	}

	/**
	 * Resetting dirty also clears the new flag.
	 */
	public void resetDirty() {
		dirty = false;
		resetNew();
	}

	public boolean isDirty() {
		// A new period counts as dirty only once n or period is non-zero.
		if (dirty || ((isNew()) && 
				((getN() != 0) || 
				 (getPeriod() != 0)))) {
			return true;
		}
		return false;
	}

	public void setNew() {
		isNew = true;
	}

	public void resetNew() {
		isNew = false;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Deletion is not tracked for periods, so isDeleted is always false.
	 */
	public void setDeleted() {
		// nothing
		
	}

	public boolean isDeleted() {
		return false;
	}

	public void resetDeleted() {
		// nothing	
	}

	/**
     * Переопределенный метод hashCode.
     * 
     * @return Хеш-код сущности.
     */
    public int hashCode() {
		final int PRIME = 31;
		int result = n;
		result = PRIME * result + period;
		return result;
	}
}
