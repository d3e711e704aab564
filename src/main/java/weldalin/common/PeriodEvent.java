/*
 * Event carrying a new period index and year to period listeners; both values are fixed when the
 * event is created.
 */
package weldalin.common;

import java.util.EventObject;

/**
 * Событие смены отчетного периода (квартала) и года.
 */
public class PeriodEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int period;

	private final int year;

	public PeriodEvent(Object source, int period, int year) {
		super(source);
		this.period = period;
		this.year = year;
	}

	public int getPeriod() {
		return period;
	}

	public int getYear() {
		return year;
	}
}
