/*
 * Holds a permission's header fields and its full pollutant list, and derives from the start and
 * end dates the year columns, their HTML captions and their day counts. Region and nature-user
 * codes come from the linked objects when present and otherwise from the stored strings that
 * fromXML fills. The dirty and new flags notify registered DirtyListener objects through
 * fireDirtyChanged. toXML writes a PermissionAir element whose attributes fromXML reads back, and
 * clone makes an unsaved copy with cloned pollutants. getPollutants filters the stored list
 * through a filter set of three filters that is built on first use.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.Filter;
import weldalin.common.INatureUser;
import weldalin.common.PollutantFilter;
import weldalin.common.Region;
import weldalin.common.TaskParams;
import weldalin.common.data.PG_ZV;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractPermission implements PermissionShort {

	private static final long serialVersionUID = 1L;

	protected static final String[] POST = { "Руководитель",
			"Начальник отдела", "Ответственный исполнитель" };

	/**
	 * These three names are both the titles of the filters built in getFilterSet and the keys
	 * getPollutants uses to look them up, so changing one string affects both sides.
	 */
	private static final String FILTER_NORM = "Нормируемость веществ";
	private static final String FILTER_PNG = "Парниковые газы";
	private static final String FILTER_KLOP = "Класс опасности";

	/**
	 * Zero means no id yet; getId assigns one on first call, and clone resets it to zero.
	 */
	protected long id;
	/**
	 * Shared by every instance and created on first use by getRandom.
	 */
	private static Random random;

	protected String number;

	protected Date date;

	protected Date startDate;

	protected Date endDate;

	protected long idDoc;

	protected String regionCode;

	private Region region;

	private INatureUser natureUser;

	protected String nuCode;

	/**
	 * Вид разрешения
	 */
	private int kind = TaskParams.KIND_PROG;

	private boolean deleted;
	private boolean dirty;
	private boolean isnew;

	private EventListenerList listenerList;

	/**
	 * The full, unfiltered list; getPollutants may return a filtered copy, while getSum, toXML and
	 * clone read this field directly.
	 */
	protected List<IPermissionPollutant> pollutants;

	/**
	 * Номер бланка разрешения
	 */
	protected String blankNumber;

	private List<PermissionChange> changes;

	private String orderNumber;

	/**
	 * Дата приказа
	 */
	private Date orderDate;

	/**
	 * Версия
	 */
	private int version;

	/**
	 * Номер ПДВ
	 */
	private String numPdv;

	/**
	 * Дата ПДВ
	 */
	private Date datePdv;

	private String creator;

	private Long timeCreation;

	/**
	 * Максимальное значение лет ПДВ
	 */
	private int maxPdvYear;

	private PollutantFilter filter;

	/**
	 * Тип разрешения
	 */
	private PermissionDocType permissionDocType;

	private weldalin.common.FilterSet filterSet;

	public AbstractPermission() {
	}

	public AbstractPermission(long id) {
		super();
		this.id = id;
	}

	private Random getRandom() {
		if (random == null) {
			random = new Random();
		}
		return random;
	}

	/**
	 * Lazily assigns an id built from the current time and a random offset.
	 */
	@Override
	public long getId() {
		// The millisecond clock is scaled by 1000 and a random int from the whole int range is
		// added; the value then stays until clone resets id to 0.
		if (id == 0) {
			id = System.currentTimeMillis() * 1000
					+ getRandom().nextInt();
		}
		return id;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public void setStartDate(Date startDate) {
		this.startDate = Utilities.roundDate(startDate);
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date endDate) {
		this.endDate = Utilities.roundDate(endDate);
	}

	@Override
	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	@Override
	public String getRegionCode() {
		// A linked Region takes precedence; the stored regionCode is used only when no Region is
		// set.
		return region != null ? region.getCode() : regionCode;
	}

	@Override
	public void setRegionCode(String regCode) {
		this.regionCode = regCode;
	}

	@Override
	public long getIdDoc() {
		return idDoc;
	}

	@Override
	public void setIdDoc(long idDoc) {
		this.idDoc = idDoc;
	}

	@Override
	public INatureUser getNatureUser() {
		return natureUser;
	}

	@Override
	public void setNatureUser(INatureUser natureUser) {
		this.natureUser = natureUser;
	}

	@Override
	public String getNuCode() {
		// A linked nature user's getId takes precedence over the stored nuCode, which fromXML
		// fills.
		return natureUser != null ? natureUser.getId() : nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	@Override
	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	@Override
	public boolean isEditable() {
		// Returns false only when kind is 2 while TaskParams.KIND_PROG is not 2; every other
		// combination is editable.
		if (TaskParams.KIND_PROG != 2 && kind == 2) {
			return false;
		}
		return true;
	}

	@Override
	public String getBlankNumber() {
		return blankNumber;
	}

	@Override
	public void setBlankNumber(String blankNumber) {
		this.blankNumber = blankNumber;
	}

	@Override
	public String getNumPdv() {
		return numPdv;
	}

	@Override
	public void setNumPdv(String numPdv) {
		this.numPdv = numPdv;
	}

	@Override
	public Date getDatePdv() {
		return datePdv;
	}

	@Override
	public void setDatePdv(Date date) {
		this.datePdv = date;
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isNew() {
		return isnew;
	}

	public void resetDeleted() {
		deleted = false;
	}

	@Override
	public void resetDirty() {
		dirty = false;
	}

	@Override
	public void resetNew() {
		isnew = false;
	}

	public void setDeleted() {
		deleted = true;
	}

	@Override
	public void setDirty() {
		dirty = true;
		// Listeners are told after the flag is set, so the event carries true; resetDirty and
		// resetNew notify nobody.
		fireDirtyChanged();
	}

	public void setNew() {
		isnew = true;
		// The event built by fireDirtyChanged carries isDirty(), not the new flag, so listeners
		// see the current dirty state.
		fireDirtyChanged();
	}

	public void addDirtyListener(DirtyListener x) {
		// The list is created on the first registration, so an object with no listeners never
		// allocates one.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}
	}

	protected void fireDirtyChanged() {
		if (listenerList == null)
			return;
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// EventListenerList stores alternating class and listener entries, so the loop steps by
		// two from the end and notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	@Override
	public double getSum() {
		double result = 0;
		if (pollutants != null) {
			for (IPermissionPollutant p : pollutants) {
				// Each pollutant adds its VsvY amount when positive and its PdvY amount otherwise,
				// e.g. VsvY 0 and PdvY 1.2 adds 1.2; the total runs over the unfiltered field and
				// is passed to Utilities.round with 5.
				result += p.getVsvY() > 0 ? p.getVsvY() : p.getPdvY();
			}
		}
		return Utilities.round(result, 5);
	}

	@Override
	public int getStartYear() {
		// Returns 0 when no start date is set, which getYear and getMaxPdvYear treat as no period.
		if (startDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			return c.get(Calendar.YEAR);
		}
		return 0;
	}

	@Override
	public int getEndYear() {
		if (endDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(endDate);
			return c.get(Calendar.YEAR);
		}
		return 0;
	}

	@Override
	public int getYear(int i) {
		// Maps a column index to a year: with start year 2019 and end year 2021, i = 2 gives 2021
		// and i = 3 gives 0; a missing end date makes the end year 0, so any index from 0 up
		// returns 0.
		int y = getStartYear();
		if (y > 0) {
			int y2 = getEndYear();
			if (y + i <= y2) {
				return y + i;
			}
		}
		return 0;
	}

	@Override
	public String getYearCaption(int i) {
		// Returns null when getYear gives 0. Otherwise a partial first year shows its start date,
		// a partial last year its end date and a full year only the number; the %ty conversion
		// prints a two-digit year.
		int y = getYear(i);
		if (y > 0) {
			int startYear = getStartYear();
			int endYear = getEndYear();
			Calendar cb = Calendar.getInstance();
			cb.setTime(getStartDate());
			Calendar ce = Calendar.getInstance();
			ce.setTime(getEndDate());

			// Checked first so that a period that starts and ends inside one year, without
			// covering all of it, gets the combined "с ... по ..." caption instead of only one
			// bound.
			if (y == startYear && y == endYear) {
				if (cb.get(Calendar.DAY_OF_YEAR) != 1
						|| ce.get(Calendar.DAY_OF_YEAR) != ce
								.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					return String
							.format("<html><center>с %1$td.%1$tm.%1$ty"
									+ "г.<br>по %2$td.%2$tm.%2$ty"
									+ "г.</center></html>", getStartDate(),
									getEndDate());
				}
			}
			if (y == getStartYear()) {
				if (cb.get(Calendar.DAY_OF_YEAR) != 1) {
					return String
							.format("<html><center>%1$d"
									+ "г.<br>с %2$td.%2$tm.%2$ty"
									+ "г.</center></html>", y, getStartDate());
				}
			}
			if (y == getEndYear()) {
				if (ce.get(Calendar.DAY_OF_YEAR) != ce
						.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					return String.format("<html><center>%1$d"
							+ "г.<br>по %2$td.%2$tm.%2$ty"
							+ "г.</center></html>", y, getEndDate());
				}
			}
			return "<html><center>" + y + " г." + "</center></html>";
		}
		return null;
	}

	@Override
	public int getYearDays(int i) {
		int y = getYear(i);
		if (y > 0) {
			int startYear = getStartYear();
			int endYear = getEndYear();
			Calendar cb = Calendar.getInstance();
			cb.setTime(getStartDate());
			Calendar ce = Calendar.getInstance();
			ce.setTime(getEndDate());
			if (y == startYear && y == endYear) {
				if (cb.get(Calendar.DAY_OF_YEAR) != 1
						|| ce.get(Calendar.DAY_OF_YEAR) != ce
								.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					// Both ends count inclusively, e.g. day 74 to day 100 of the same year gives
					// 27.
					return ce.get(Calendar.DAY_OF_YEAR)
							- cb.get(Calendar.DAY_OF_YEAR) + 1;
				}
			}
			if (y == getStartYear()) {
				if (cb.get(Calendar.DAY_OF_YEAR) != 1) {
					// Days from the start date through year end inclusive, e.g. a start on day 74
					// of a 365-day year gives 292.
					return cb.getActualMaximum(Calendar.DAY_OF_YEAR)
							- cb.get(Calendar.DAY_OF_YEAR) + 1;
				}
			}
			if (y == getEndYear()) {
				if (ce.get(Calendar.DAY_OF_YEAR) != ce
						.getActualMaximum(Calendar.DAY_OF_YEAR)) {
					// The end date's day of year equals the days from the first of the year
					// through the end date.
					return ce.get(Calendar.DAY_OF_YEAR);
				}
			}
			// For a full year the calendar is moved to that year before taking the maximum day of
			// year, so a leap year gives 366.
			cb.set(Calendar.YEAR, y);
			return cb.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return 0;
	}

	@Override
	public void setPollutants(List<IPermissionPollutant> pollutants) {
		this.pollutants = pollutants;
	}

	public int[] getYears() {
		int y = getStartYear();
		// Both dates are required; otherwise the array is empty. For example, years 2019 to 2021
		// give {2019, 2020, 2021}.
		if (y > 0 && endDate != null) {
			int y2 = getEndYear();
			int[] result = new int[y2 - y + 1];
			for (int i = 0; i < result.length; i++) {
				result[i] = y + i;
			}
			return result;
		}
		return new int[] {};
	}

	@Override
	public String validate() {
		String result = "";

		// A date at epoch time zero counts as missing.
		if (startDate == null || startDate.getTime() == 0 || endDate == null
				|| endDate.getTime() == 0) {
			result += "Не определен период действия разрешения";
		} else {
			if (endDate.before(startDate)) {
				result += "Неверный период действия разрешения";
			}
		}

		// Returns null when valid, otherwise the message text; the branches allow only one of the
		// two messages.
		return result.length() > 0 ? result : null;
	}

	@Override
	public List<PermissionChange> getChanges() {
		return changes;
	}

	@Override
	public void setChanges(List<PermissionChange> changes) {
		this.changes = changes;
	}

	@Override
	public Date getOrderDate() {
		return orderDate;
	}

	@Override
	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	@Override
	public String getOrderNumber() {
		return orderNumber;
	}

	@Override
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	@Override
	public String getCreator() {
		return creator;
	}

	@Override
	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public Long getTimeCreation() {
		return timeCreation;
	}

	@Override
	public void setTimeCreation(long time) {
		this.timeCreation = time;
	}

	@Override
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public void toXML(StringBuffer xml) {
		xml.append('<').append("PermissionAir");
		// getId assigns an id here if none is set yet, so writing XML also fixes the id.
		xml.append(' ').append(XMLCoder.field2Xml("id", getId()));
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode()));
		xml.append(XMLCoder.field2Xml("region", getRegionCode()));
		xml.append(XMLCoder.field2Xml("version", getVersion()));
		xml.append(XMLCoder.field2Xml("number", getNumber()));
		if (getDate() != null) {
			// Dates are written as dd.MM.yyyy, the pattern fromXML parses; iddoc is left out when
			// it is 0.
			xml.append(XMLCoder.field2Xml("date", String
					.format("%1$td.%1$tm.%1$tY", getDate())));
		}
		if (getStartDate() != null) {
			xml.append(XMLCoder
					.field2Xml("startdate", String
							.format("%1$td.%1$tm.%1$tY", getStartDate())));
		}
		if (getEndDate() != null) {
			xml.append(XMLCoder.field2Xml(
					"enddate", String.format(
							"%1$td.%1$tm.%1$tY", getEndDate())));
		}
		if (getIdDoc() != 0) {
			xml.append(XMLCoder.field2Xml("iddoc", getIdDoc()));
		}
		xml.append(XMLCoder.field2Xml("kind", getKind()));
		xml.append(XMLCoder.field2Xml("numPdv", getNumPdv()));
		if (getDatePdv() != null) {
			// datePdv is written as epoch milliseconds rather than formatted, and fromXML reads it
			// back with Long.parseLong.
			xml.append(XMLCoder.field2Xml(
					"datePdv", getDatePdv()
							.getTime()));
		}
		xml.append('>');

		// The pollutants written here are the full list, so an active filter does not drop rows
		// from the XML.
		if (pollutants != null && pollutants.size() > 0) {
			xml.append('<').append("pollutants")
					.append('>');
			for (IPermissionPollutant poll : pollutants) {
				poll.toXML(xml);
			}
			xml.append("</").append("pollutants")
					.append(">");
		}

		xml.append("</").append("PermissionAir").append('>');
	}

	@Override
	public void fromXML(Attributes attributes) throws SAXException {
		// Dates are assigned straight to the fields, so setStartDate and setEndDate with their
		// Utilities.roundDate call are bypassed, and no dirty or new flag changes.
		SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");
		id = Utilities.parseLong(attributes
				.getValue("id"));

		nuCode = attributes
				.getValue("nuCode");
		regionCode = attributes
				.getValue("region");
		// A missing version attribute leaves the current version unchanged, whereas a missing kind
		// sets kind to 0 below.
		if (attributes.getValue("version") != null) {
			version = Utilities.parseInt(attributes
					.getValue("version"));
		}
		try {
			number = attributes
					.getValue("number");
			if (attributes.getValue("date") != null) {
				String d = attributes
						.getValue("date");
				date = formatXMLDate.parse(d);
			}
			if (attributes
					.getValue("startdate") != null) {
				String d = attributes
						.getValue("startdate");
				startDate = formatXMLDate.parse(d);
			}
			if (attributes.getValue("enddate") != null) {
				String d = attributes
						.getValue("enddate");
				endDate = formatXMLDate.parse(d);
			}

			idDoc = Utilities.parseLong(attributes
					.getValue("iddoc"));
			if (attributes.getValue("kind") != null) {
				setKind(Utilities.parseInt(attributes
						.getValue("kind")));
			} else {
				setKind(0);
			}
			numPdv = attributes
					.getValue("numPdv");
			if (attributes
					.getValue("datePdv") != null) {
				// Only ParseException from the date attributes is wrapped into SAXException; a
				// non-numeric datePdv throws NumberFormatException out of this method.
				datePdv = new Date(Long.parseLong(attributes
						.getValue("datePdv")));
			}
		} catch (ParseException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public PermissionShort clone() {
		AbstractPermission p = null;
		try {
			// super.clone copies fields by reference, so the copy shares changes, filter,
			// filterSet, region, natureUser and the listener list; setNew below therefore notifies
			// any listeners registered on the original.
			p = (AbstractPermission) super.clone();
			// With id at zero, getId generates a fresh id for the copy; kind is also reset to
			// KIND_PROG.
			p.id = 0;
			p.setNew();
			p.setKind(TaskParams.KIND_PROG);
			p.pollutants = new ArrayList<IPermissionPollutant>();
			// Reads the pollutants field directly; if it was never set the copy keeps an empty
			// list. On CloneNotSupportedException this method returns null.
			if (pollutants != null) {
				for (IPermissionPollutant poll : pollutants) {
					p.pollutants.add((IPermissionPollutant) poll.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return p;
	}

	@Override
	public int getMaxPdvYear() {
		int year = getStartYear();
		// Returns 8 for a start year of 2018 or later and 6 otherwise, including when no start
		// date is set and getStartYear gives 0.
		if (year >= 2018) {
			return 8;
		} else {
			return 6;
		}
	}

	@Override
	public PollutantFilter getFilter() {
		// Created on first access, so a null filter, even one set through setFilter, is replaced
		// by a new PollutantFilter on the next call.
		if (filter == null) {
			filter = new PollutantFilter();
		}
		return filter;
	}

	@Override
	public void setFilter(PollutantFilter filter) {
		this.filter = filter;
	}

	@Override
	public PermissionDocType getPermissionDocType() {
		if (permissionDocType == null) {
			permissionDocType = new PermissionDocType();
		}
		return permissionDocType;
	}

	@Override
	public void setPermissionDocType(PermissionDocType docType) {
		this.permissionDocType = docType;
	}

	@Override
	public weldalin.common.FilterSet getFilterSet() {
		if (filterSet == null) {
			// Built once, with three filters under map keys 0, 1 and 2: regulation status with
			// options 0 and 1, greenhouse gases with one option per code from PG_ZV.getPngList,
			// and danger class with options 0 to 4. These option numbers are what getPollutants
			// compares against isNorm, getCode and getDangerClass.
			filterSet = new weldalin.common.FilterSet();

			Filter filter = new Filter(FILTER_NORM, 1);
			filter.add(
					0,
					"<html>ЗВ подвергаемые госрегулированию и учету по <br> Распоряжению Правительства от 08.07.2015 N 1316-р</html>",
					false);
			filter.add(
					1,
					"<html>ЗВ не подвергаемые госрегулированию и учету по <br>Распоряжению Правительства от 08.07.2015 N 1316-р</html>",
					false);
			filterSet.getFilterMap().put(0, filter);

			filter = new Filter(FILTER_PNG, 1);
			for (PG_ZV png : PG_ZV.getPngList()) {
				filter.add(png.getCode(), png.getName(), false);
			}
			filterSet.getFilterMap().put(1, filter);

			filter = new Filter(FILTER_KLOP, 1);
			filter.add(0, "Не установлен", false);
			filter.add(1, "1 класс", false);
			filter.add(2, "2 класс", false);
			filter.add(3, "3 класс", false);
			filter.add(4, "4 класс", false);
			filterSet.getFilterMap().put(2, filter);
		}
		return filterSet;
	}

	@Override
	public List<IPermissionPollutant> getPollutants() {
		// While the filter set is on, this returns a new filtered list, so adding to it does not
		// change the permission. A null pollutants field is first replaced by an empty list.
		if (getFilterSet().isOn()) {
			List<Integer> normList = null;
			List<Integer> pngList = null;
			List<Integer> klopList = null;
			Filter filter = getFilterSet().getFilter(FILTER_NORM);
			// A filter reporting isAll leaves its list null and does not restrict; a pollutant
			// must pass every other filter, e.g. norm indexes [0] with danger indexes [1, 2] keep
			// only normed pollutants of class 1 or 2.
			if (!filter.isAll()) {
				normList = filter.getIndexes();
			}
			filter = getFilterSet().getFilter(FILTER_PNG);
			if (!filter.isAll()) {
				pngList = filter.getIndexes();
			}
			filter = getFilterSet().getFilter(FILTER_KLOP);
			if (!filter.isAll()) {
				klopList = filter.getIndexes();
			}

			if (pollutants == null) {
				pollutants = new ArrayList<IPermissionPollutant>();
			}
			List<IPermissionPollutant> filterPollutants = new ArrayList<IPermissionPollutant>();
			for (IPermissionPollutant poll : pollutants) {
				boolean add = true;
				if (normList != null) {
					// Index 0 admits pollutants whose isNorm is true and index 1 those whose
					// isNorm is false; with both selected every pollutant passes this test.
					add = add
							&& ((poll.isNorm() && normList.contains(0)) || (!poll
									.isNorm() && normList.contains(1)));
				}
				if (pngList != null) {
					add = add && pngList.contains(poll.getCode());
				}
				if (klopList != null) {
					add = add && klopList.contains(poll.getDangerClass());
				}
				if (add) {
					filterPollutants.add(poll);
				}
			}
			return filterPollutants;
		} else {
			if (pollutants == null) {
				pollutants = new ArrayList<IPermissionPollutant>();
			}
			return pollutants;
		}
	}
}
