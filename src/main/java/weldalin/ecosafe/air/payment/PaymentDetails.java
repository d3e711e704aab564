/*
 * Holds one payment record: its period (a year plus a quarter number, or the whole year when
 * period is 0), a permission reference, audit fields, a factor block, a list of pollutants, and
 * five totals summed from those pollutants. Pollutant changes go through addPollutant and
 * delPollutant, which call setDirty. setDirty recomputes the totals with calcSum and then notifies
 * DirtyListener subscribers. recalc gives each pollutant a norm and the factor's fes value before
 * summing. toXML writes the record as one element with attributes and a nested pollutants list,
 * and fromXML reads those attributes back.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.ecosafe.air.permission.PermissionShort;

import and.util.SortedList;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PaymentDetails implements Payment {
	private static final long serialVersionUID = 1L;

	/**
	 * Cached end date; null means getEndDate will derive it from year and period on the next call.
	 */
	private Date endDate;
	private int formKind;
	private long id;
	private String nuCode;
	/**
	 * 0 selects the whole year in getStartDate and getEndDate; a positive value is handed to the
	 * quarter helpers.
	 */
	private int period;
	private List<PaymentPollutant> pollutants;
	private String region;
	private Date startDate;
	private int year;
	
	/**
	 * Not part of Java serialization, so after deserialization only the permDate, permNumber and
	 * permId copies made by setPermission remain.
	 */
	private transient PermissionShort permission;
	
	//FileInfo
	private Long timeCreation;
	private Long timeChange;		
	private String lastModifier;	
	private String creator;
	
	/**
	 * A new record counts as dirty even when no change has been flagged.
	 */
	private boolean isnew;
	private boolean dirty;
	private boolean deleted;
	
	/**
	 * Fallback copies of the permission's fields, read by the getters only while permission is
	 * null; fromXML fills them directly.
	 */
	private long permId;
	private Date permDate;
	private String permNumber;
	private Factor factor;
	
	/**
	 * Created on the first addDirtyListener call, so null means no listener was ever added.
	 */
	private EventListenerList listenerList;
	
	/**
	 * Written only by calcSum, so these stay stale until setDirty, recalc or calcSum runs.
	 */
	private double sumPriv;
	private double sumOverLim;
	private double sumVsv;
	private double sumPdv;
	private double sumPdvPriv;
	/**
	 * Default of 5 until setProc is called or fromXML overwrites it from the "proc" attribute.
	 */
	private double proc = 5d;

	private boolean useZeroEmission;
	private int onvCategory;
	/**
	 * recalc copies this flag into every norm it uses.
	 */
	private boolean kIndUse = false;
	
	public PaymentDetails() {
		super();
	}

	public PaymentDetails(long id) {
		super();
		this.id = id;
	}

	@Override
	public void addDirtyListener(DirtyListener x) {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	@Override
	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}
	}

	protected void fireDirtyChanged() {
		if (listenerList == null) {
			return;
		}
		Object[] listeners = listenerList.getListenerList();
		// The event carries isDirty(), which is true when either the dirty flag or the new flag is
		// set.
		DirtyEvent e = new DirtyEvent(this, isDirty());
		// EventListenerList keeps (class, listener) pairs in one flat array, so the loop steps by
		// two from the last pair. For example, three listeners give length 6 and i takes 4, 2, 0,
		// which notifies the most recently added first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}

	@Override
	public Date getEndDate() {
		// Derived only when nothing is cached and year is positive; with year 0 and no explicit
		// date the result is null. With period 0 and year Y, the result is 31 December of Y at
		// 00:00:00 in the default time zone.
		if (endDate == null && year > 0) {
			if (period > 0) {
				endDate = Utilities.getEndDateQuarter(period, year);
			} else {
				java.util.Calendar c = java.util.Calendar.getInstance();
				c.set(this.year, Calendar.DECEMBER, 31, 0, 0, 0);
				endDate = c.getTime();
			}
		}
		return endDate;
	}

	@Override
	public int getFormKind() {
		return formKind;
	}

	@Override
	public void setFormKind(int formKind) {
		this.formKind = formKind;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
	}

	@Override
	public int getPeriod() {
		return period;
	}
	
	public void setPeriod(int period) {
		// Only a real change clears the cached dates, so explicitly set dates survive a call with
		// the same value.
		if (this.period != period) {
			this.period = period;
			startDate = null;
			endDate = null;
		}
	}

	@Override
	public PermissionShort getPermission() {
		return permission;
	}

	@Override
	public void setPermission(PermissionShort permission) {
		// Copies date, number and id so they outlive the transient reference; a null permission
		// resets them to null, null and 0.
		this.permission = permission;
		if (permission != null) {
			permDate = permission.getDate();
			permNumber = permission.getNumber();
			permId = permission.getId();
		} else {
			permDate = null;
			permNumber = null;
			permId = 0;
		}
	}

	@Override
	public Date getPermDate() {
		// A live permission wins over the stored copy, and the same holds for getPermId and
		// getPermNumber.
		return (permission != null ? permission.getDate() : permDate);
	}

	public void setPermDate(Date permDate) {
		this.permDate = permDate;
	}

	@Override
	public long getPermId() {
		return (permission != null ? permission.getId() : permId);
	}

	public void setPermId(long permId) {
		this.permId = permId;
	}

	@Override
	public String getPermNumber() {
		return (permission != null ? permission.getNumber() : permNumber);
	}

	public void setPermNumber(String permNumber) {
		this.permNumber = permNumber;
	}

	@Override
	public List<PaymentPollutant> getPollutants() {
		return pollutants;
	}

	@Override
	public void setPollutants(List<PaymentPollutant> pollutants) {
		this.pollutants = pollutants;
	}

	@Override
	public void addPollutant(PaymentPollutant pollutant) {
		if (this.pollutants == null) {
			// Created lazily as an and.util SortedList on the first add; a list given to
			// setPollutants is stored as passed.
			this.pollutants = new SortedList<PaymentPollutant>();
		}
		this.pollutants.add(pollutant);
		// setDirty recomputes the totals before notifying, so listeners already see sums that
		// include the new pollutant.
		setDirty();
	}
	
	@Override
	public void delPollutant(PaymentPollutant pollutant) {
		// With no list there is nothing to remove, so the dirty flag and listeners are left
		// untouched.
		if (this.pollutants != null) {
			this.pollutants.remove(pollutant);
			setDirty();
		}
	}
	
	@Override
	public String getRegion() {
		return region;
	}

	@Override
	public void setRegion(String region) {
		this.region = region;
	}
	
	@Override
	public Date getStartDate() {
		if (startDate == null && year > 0) {
			if (period > 0) {
				startDate = Utilities.getStartDateQuarter(period, this.year);
			} else {
				java.util.Calendar c = java.util.Calendar.getInstance();
				c.set(this.year, Calendar.JANUARY, 1, 0, 0, 0);
				startDate = c.getTime();
			}
		}
		return startDate;
	}

	@Override
	public void setStartDate(Date date) {
		this.startDate = and.util.Utilities.roundDate(date);
	}

	@Override
	public int getYear() {
		return year;
	}

	/**
	 * Like setPeriod, a new year clears cached start and end dates.
	 */
	public void setYear(int year) {
		if (this.year != year) {
			this.year = year;
			startDate = null;
			endDate = null;
		}
	}

	@Override
	public void setEndDate(Date endDate) {
		this.endDate = and.util.Utilities.roundDate(endDate, true);
	}

	public boolean isDeleted() {
		return deleted;
	}
	
	@Override
	public boolean isDirty() {
		// A record that is new but unchanged still reports dirty.
		if (dirty | isnew) {
			return true;
		}
		return false;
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
		// Clears both flags and then notifies; resetNew clears only isnew and fires no event.
		dirty = false;
		isnew = false;
		fireDirtyChanged();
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
		// The order is flag, then totals, then listeners, so a listener reading the sums or
		// isDirty gets current values.
		dirty = true;
		calcSum();
		fireDirtyChanged();
	}
	
	public void setNew() {
		isnew = true;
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
	public String getLastModifier() {
		return lastModifier;
	}

	@Override
	public void setLastModidier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	@Override
	public Long getTimeChange() {
		return timeChange;
	}

	@Override
	public void setTimeChange(long time) {
		this.timeChange = time;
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
	public Factor getFactor() {
		// Created on demand, so callers never get null from this getter.
		if (this.factor == null) {
			this.factor = new Factor();
		}
		return factor;
	}

	@Override
	public void setFactor(Factor factor) {
		this.factor = factor;
	}

	/**
	 * Used for both the opening and closing element name; a subclass can override it to rename the
	 * element.
	 */
	protected String getTag() {
		return "PaymentAir";
	}

	/**
	 * Empty here. It runs after the factor attributes and before the closing '>', so anything it
	 * appends ends up as attributes of the opening tag.
	 */
	protected void saveToXml(StringBuffer xml) {
		
	}
	
	@Override
	public void toXML(StringBuffer xml) {
		// A new formatter per call, because SimpleDateFormat holds mutable state; fromXML parses
		// the same dd.MM.yyyy pattern.
		SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");
		xml.append('<');
		xml.append(getTag());
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("id", getId()));
		xml.append(XMLCoder.field2Xml("nuCode", getNuCode())); 
		xml.append(XMLCoder.field2Xml("year", getYear()));
		xml.append(XMLCoder.field2Xml("period", getPeriod()));
		xml.append(XMLCoder.field2Xml("region", getRegion()));
		// getStartDate and getEndDate may derive and cache a date here, so with a positive year
		// dateb and datee are written even if never set explicitly.
		if (getStartDate() != null)
			xml.append(XMLCoder.field2Xml("dateb", formatXMLDate.format(getStartDate())));
		if (getEndDate() != null)
			xml.append(XMLCoder.field2Xml("datee", formatXMLDate.format(getEndDate())));
		xml.append(XMLCoder.field2Xml("perm_num", getPermNumber()));		
		if (getPermDate() != null)
			xml.append(XMLCoder.field2Xml("perm_date", formatXMLDate.format(getPermDate())));		
		// perm_id is written only when positive, so a record without a permission id has no such
		// attribute.
		if (getPermId() > 0)
			xml.append(XMLCoder.field2Xml("perm_id", getPermId()));
		xml.append(XMLCoder.field2Xml("creator", getCreator()));
		xml.append(XMLCoder.field2Xml("createTime", getTimeCreation()));
		xml.append(XMLCoder.field2Xml("changer", getLastModifier()));
		xml.append(XMLCoder.field2Xml("changeTime", getTimeChange()));
		xml.append(XMLCoder.field2Xml("proc", proc));
		xml.append(XMLCoder.field2Xml("zero_emisson", useZeroEmission));
		// Reads the field rather than getFactor, so a factor that was never requested writes
		// nothing instead of a default Factor.
		if (factor != null)
			factor.toXML(xml);
		saveToXml(xml);
		
		// Closes the opening tag. The pollutants wrapper is written only for a non-empty list, and
		// each pollutant writes its own element inside it.
		xml.append('>');
		if (getPollutants() != null && getPollutants().size() > 0) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>');
			for (PaymentPollutant poll : getPollutants()) {
				poll.toXML(xml);
			}
			xml.append("</");
			xml.append("pollutants");
			xml.append('>');
		}
		xml.append("</");
		xml.append(getTag());
		xml.append('>');
	}

	public void fromXML(Attributes attributes) throws SAXException {
		SimpleDateFormat formatXMLDate = new SimpleDateFormat("dd.MM.yyyy");
		// Assigns fields directly instead of using setYear and setPeriod, so parsed dateb and
		// datee values are not cleared. Dirty flags, totals and listeners are left untouched, and
		// pollutants are not read here.
		nuCode = attributes.getValue("nuCode"); 
		year = Utilities.parseInt(attributes.getValue("year")); 
		period = Utilities.parseInt(attributes.getValue("period")); 
		region = attributes.getValue("region"); 
		try {
			if (attributes.getValue("dateb") != null)
				this.startDate = formatXMLDate.parse(attributes.getValue("dateb"));
			if (attributes.getValue("datee") != null)
				this.endDate = formatXMLDate.parse(attributes.getValue("datee"));			
			permId = Utilities.parseLong(attributes.getValue("perm_id"));
			if (attributes.getValue("perm_date") != null)
				permDate = formatXMLDate.parse(attributes.getValue("perm_date"));			
			if (attributes.getValue("perm_num") != null)
				permNumber = attributes.getValue("perm_num");
			
			proc = Utilities.parseDouble(attributes.getValue("proc"));
			String zeroEmission = attributes.getValue("zero_emission");
			if (zeroEmission == null) {
				// toXML writes this attribute as "zero_emisson"
				zeroEmission = attributes.getValue("zero_emisson");
			}
			useZeroEmission = Boolean.parseBoolean(zeroEmission);
			// An existing factor is reused; otherwise a new one is created, and it reads its own
			// attributes from the same element.
			if (factor == null) {
				factor = new Factor();
			}
			factor.fromXML(attributes);
			
		} catch (ParseException e) {
			// A malformed date surfaces as a SAXException, so the caller's SAX error handling
			// receives it.
			throw new SAXException(e);
		}
	}
	
	@Override
	public String validate() {
		return null;
	}
	
	@Override
	public void calcSum() {
		// All five totals are reset first, so repeated calls never accumulate. Each running total
		// is rounded with Utilities.round(..., 2) after every addition, not once at the end.
		sumPdv = 0d;
		sumVsv = 0d;
		sumOverLim = 0d;
		sumPriv = 0d;
		sumPdvPriv = 0d;
		// A null pollutant list leaves every total at zero.
		if (pollutants != null) {
			for (PaymentPollutant p : pollutants) {
				sumPdv = Utilities.round(sumPdv + p.getSumPdv(), 2);
				sumVsv = Utilities.round(sumVsv + p.getSumVsv(), 2); 
				sumOverLim = Utilities.round(sumOverLim + p.getSumOverLim(), 2); 
				sumPriv = Utilities.round(sumPriv + p.getSumPriv(), 2); 
				sumPdvPriv = Utilities.round(sumPdvPriv + p.getSumPdvPriv(), 2); 				
			}
		}
	}
	
	@Override
	public double getSumPdv() {
		return sumPdv;
	}
	
	@Override
	public double getSumVsv() {
		return sumVsv;
	}
	
	@Override
	public double getSumOverLim() {
		return sumOverLim;
	}
	
	@Override
	public double getSumPriv() {
		return sumPriv;
	}

	@Override
	public double getSumPdvPriv() {
		return sumPdvPriv;
	}
	
	@Override
	public double getSumAllNPriv() {
		// Built from the cached totals using sumPdv, while getSumAll uses sumPdvPriv in its place;
		// both need calcSum to have run.
		return Utilities.round((this.sumPdv + this.sumVsv + this.sumOverLim), 2);		
	}
	
	@Override
	public double getSumAll() {
		return Utilities.round((this.sumPdvPriv + this.sumVsv + this.sumOverLim), 2);		
	}
		
	@Override
	@SuppressWarnings("unchecked")
	public void recalc(Map<NormPollKey, PaymentNormPollutant> pollNorms) {
		PaymentNormPollutant norm;
		// For each non-null pollutant, the norm is looked up by its code and number. The norm then
		// gets kIndUse, and the pollutant recalculates with it and the factor's fes value. calcSum
		// then refreshes the totals, but nothing marks the record dirty or notifies listeners.
		for (PaymentPollutant p : getPollutants()) {
			if (p != null) {
				norm = pollNorms.get(new NormPollKey(p.getCode(),p.getNumber()));
				if (norm == null) {
					// When no norm is registered for this code and number, the entry under key
					// (0,0) serves as the default.
					norm = pollNorms.get(new NormPollKey(0,0));
				}
				norm.setUseKfInd(isKIndUse());  //Использовать Kf или Kind для всех Pollutants
				p.recalc(norm, this.getFactor().getFes());
			}
		}
		calcSum();
	}

	@Override
	public double getProc() {
		return proc;
	}

	@Override
	public void setProc(double proc) {
		this.proc = proc;
	}
	
	@Override
	public void setUseZeroEmission(boolean value) {
		this.useZeroEmission = value;		
	}
	
	@Override
	public boolean isUseZeroEmission() {
		return useZeroEmission;
	}

	@Override
	public void setONVCategory(int onvCategory) {
		this.onvCategory = onvCategory;
	}

	@Override
	public int getONVCategory() {
		return onvCategory;
	}

	@Override
	public void setKIndUse(boolean value) {
		this.kIndUse = value;		
	}

	@Override
	public boolean isKIndUse() {
		return kIndUse;
	}

}
