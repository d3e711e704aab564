/*
 * Represents a date range whose Date setters normalise the begin to midnight and the end to the
 * last millisecond of its day. Factory methods build the current quarter or year. days and
 * getLength count calendar days across year boundaries. toXML writes both bounds as epoch
 * milliseconds, and fromXML reads them back through the same normalising setters.
 */
package weldalin.common;

import weldalin.common.view.Utils;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Описание интервала дат.
 *
 */
public class Interval {

	/** Единицы измерения коротких интервалов - дни */
	public static final int DAYS = 0;
	/** Единицы измерения коротких интервалов в часах */
	public static final int HOUR = 1;
	/** Единицы измерения коротких интервалов в секундах */
	public static final int SECOND = 2;
	/**
	 * Element name written by toXML.
	 */
	public static String TAG = "interval";

	protected Calendar begin;
	protected Calendar end;
	private String id;
	
	/**
	 * Sets the day to 1 first, so that adding three months cannot clamp to a shorter month. For
	 * May the month becomes 4/3·3 = 3 (April), so begin is 1 April. Adding 3 months gives 1 July,
	 * and going back one day gives 30 June, which setEnd extends to 23:59:59.999.
	 */
	public static Interval getQuartal(){
		Interval result = new Interval();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, (c.get(Calendar.MONTH) / 3) * 3);
		result.setBegin(c.getTime());
		c.add(Calendar.MONTH, 3);
		c.add(Calendar.DAY_OF_YEAR, -1);
		result.setEnd(c.getTime());
		return result;
	}

	public static Interval getYear(){
		Interval result = new Interval();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, 1);
		result.setBegin(c.getTime());
		c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
		result.setEnd(c.getTime());
		return result;
	}

	public Interval() {
		super();
	}
	
	public Interval(Date startDate, Date endDate) {
		super();
		setBegin(startDate);
		setEnd(endDate);
	}

	/**
	 * @return the begin
	 */
	public Calendar getBegin() {
		// Created on first access, so the Date setters always have an instance to modify.
		if (begin == null) {
			begin = new Calendar.Builder().build();
		}

		return begin;
	}

	/**
	 * @param begin
	 *            the begin to set
	 */
	public void setBegin(Calendar begin) {
		// Stores a copy, so later changes to the caller's Calendar do not affect the interval.
		// Unlike setBegin(Date), it does not truncate the time.
		this.begin = (Calendar) begin.clone();
	}

	/**
	 * @return the end
	 */
	public Calendar getEnd() {
		if (end == null) {
			end = new Calendar.Builder().build();

		}
		return end;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(Calendar end) {
		this.end = (Calendar) end.clone();
	}

	public Date getBeginDate() {
		return getBegin().getTime();
	}

	public void setBegin(Date begin) {
		getBegin().setTime(begin);
		getBegin().set(Calendar.HOUR_OF_DAY, 0);
		getBegin().set(Calendar.MINUTE, 0);
		getBegin().set(Calendar.SECOND, 0);
		getBegin().set(Calendar.MILLISECOND, 0);
	}

	public Date getEndDate() {
		return getEnd().getTime();
	}

	/**
	 * Moves the end to the last millisecond of its day, e.g. 10 March 14:00 becomes 10 March
	 * 23:59:59.999.
	 */
	public void setEnd(Date end) {
		getEnd().setTime(end);
		getEnd().set(Calendar.HOUR_OF_DAY, 0);
		getEnd().set(Calendar.MINUTE, 0);
		getEnd().set(Calendar.SECOND, 0);
		getEnd().set(Calendar.MILLISECOND, 0);
		getEnd().add(Calendar.DAY_OF_YEAR, 1);
		getEnd().add(Calendar.MILLISECOND, -1);
	}

	/**
	 * Количество миллисекунд в интервале
	 * 
	 * @return
	 */
	public long millis() {
		// Reads the fields directly, so both bounds must have been set first.
		return end.getTimeInMillis() - begin.getTimeInMillis();
	}

	/**
	 * Количество дней в интервале
	 * 
	 * @return
	 */
	public int days() {
		// Counts day-of-year differences, walking back year by year. For 30 Dec 2023 to 2 Jan
		// 2024, result starts at 2, d moves to 31 Dec 2023, and 365 - 364 adds 1, giving 3. Within
		// one year, 1 to 31 March gives 30.
		int result = 0;
		Calendar d = Calendar.getInstance();
		d.setTime(end.getTime());
		if (begin.get(Calendar.YEAR) != d.get(Calendar.YEAR)) {
			result = d.get(Calendar.DAY_OF_YEAR);
			d.add(Calendar.YEAR, -1);
			d.set(Calendar.MONTH, Calendar.DECEMBER);
			d.set(Calendar.DAY_OF_MONTH, 31);
			while (begin.get(Calendar.YEAR) != d.get(Calendar.YEAR)) {
				result += d.get(Calendar.DAY_OF_YEAR);
				d.add(Calendar.YEAR, -1);
			}
		}

		result += d.get(Calendar.DAY_OF_YEAR)
				- begin.get(Calendar.DAY_OF_YEAR);
		return result;
	}
	
	/**
	 * Получение продолжительности интервала
	 * @param typeLength тип значений, которые надо вернуть. Доступен набор (Interval.DAYS, Interval.HOUR, Interval.SECOND)
	 * @return
	 */
	public int getLength(int typeLength) {
		// Works on copies and adds the days remaining in each earlier year. For 30 Dec 2023 to 2
		// Jan 2024 that is 2, then 2 - 1 more, giving 3. The int product for SECOND wraps past
		// about 24855 days. An unknown type returns days.
		Calendar s = (Calendar) begin.clone();
		Calendar e = (Calendar) end.clone();
		int days = 0;
		while(s.get(Calendar.YEAR) < e.get(Calendar.YEAR)) {
			days = days + s.getActualMaximum(Calendar.DAY_OF_YEAR) - s.get(Calendar.DAY_OF_YEAR) + 1;
			s.set(Calendar.DAY_OF_YEAR, 1);
			s.add(Calendar.YEAR, 1);
		}
		
		days = days + e.get(Calendar.DAY_OF_YEAR) - s.get(Calendar.DAY_OF_YEAR);
		switch (typeLength) {
		case HOUR:
			return days * 24;
		case SECOND:
			return days * 24 * 3600;
		default: // DAYS
			return days;
		}
	}
	
	@Override
	public String toString() {
		return Utils.getPeriodStr(getBeginDate(), getEndDate());
	}

	/**
	 * Rebuilds the copy through the Date setters, so a begin time set through the Calendar setter
	 * is reset to midnight.
	 */
	@Override
	public Interval clone() {
		return new Interval(getBeginDate(), getEndDate());
	}
	
	/** Сохранение интервала дат в формате XML
	 * @return
	 */
	public String toXML() {
		StringBuffer str = new StringBuffer();
		str.append(XMLCoder.field2Xml("begin", getBeginDate().getTime()));
		str.append(XMLCoder.field2Xml("end", getEndDate().getTime()));
		return new StringBuilder("<")
			.append(TAG)
			.append(" ")
			.append(str.toString())
			.append(" />")
			.toString();
	}

	/** Создание интервала дат из строки атрибутов SAX
	 * @param attr
	 */
	public void fromXML(Attributes attr) {
		// A missing attribute leaves that bound as it was.
		String s = attr.getValue("begin");
		if (s != null) {
			setBegin(new Date(Utilities.parseLong(s)));
		}
		s = attr.getValue("end");
		if (s != null) {
			setEnd(new Date(Utilities.parseLong(s)));
		}
	}

	public String getId() {
		return id;
	}
	
	public void setID(String val) {
		this.id = val;
	}
}
