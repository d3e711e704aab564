package weldalin.common;

import java.util.Calendar;
import java.util.Date;

/**
 * Интервал внутри отчетного периода: {@link #setPeriod(Date, Date)} сужает период до пересечения
 * с заданными датами, {@link #IntervalPart()} - доля пересечения в периоде.
 */
public class PeriodInterval extends Interval {

	private final Date periodBegin;

	private final Date periodEnd;

	public PeriodInterval(Date begin, Date end) {
		super(begin, end);
		// The full period is kept so that every setPeriod call narrows from it, not from the
		// previous intersection.
		this.periodBegin = begin;
		this.periodEnd = end;
	}

	/**
	 * The intersection of the period with [start, end]; a null date leaves that side of the period.
	 * Without overlap the interval has no positive length.
	 */
	public void setPeriod(Date start, Date end) {
		Date b = start == null || start.before(periodBegin) ? periodBegin : start;
		Date e = end == null || end.after(periodEnd) ? periodEnd : end;
		// New Calendars replace begin and end; the given Dates are not held.
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		Calendar ce = Calendar.getInstance();
		ce.setTime(e);
		this.begin = cb;
		this.end = ce;
	}

	/** Доля интервала в периоде (0, если не пересекаются) */
	public double IntervalPart() {
		// A double, so the division is floating point: 30 days in a 90-day period give 0.33.
		double period = periodEnd.getTime() - periodBegin.getTime();
		long part = millis();
		if (period <= 0 || part <= 0)
			return 0;
		return part / period;
	}
}
