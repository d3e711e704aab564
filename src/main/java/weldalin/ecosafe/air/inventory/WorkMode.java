/*
 * Describes one operating mode of an emission unit: a daily time window in seconds, a number of
 * days per year, the pollutants emitted in that mode, and how their emissions are determined (calc
 * kind and methodics id, kind and name). Setters clamp times and days into range, but the
 * constructors store values as given. The calc-kind and methodics setters clear a cached methodics
 * name, which getMethodicsName rebuilds on demand. toXML and fromXML carry the scalar fields as
 * attributes of a workmode element.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;
import weldalin.common.air.IPollutantAir;
import weldalin.common.qualifiers.CalcKind;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WorkMode implements PollutantsUnit, XMLWriten {
	private static final long serialVersionUID = -5383406446962586865L;	
	public static final String WORKMODES_TAG = "workmodes";
	public static final String WORKMODE_TAG = "workmode";
	private int number;
	private String name;
	private int startTime;
	private int endTime;
	private int dayOfYear;
	private List<IPollutantAir> pollutants;
	private CalcKind calcKind = CalcKind.none;	
	private long methodicsId;
	private int methodicsKind;
	private String methodicsName; 
	private EmissionUnit unit;

	public WorkMode() {
		super();
	}

	public WorkMode(int number, EmissionUnit unit,
					String name, int startTime, int endTime, int dayOfYear) {
		super();
		this.number = number;
		this.name = name;
		this.unit = unit;
		this.startTime = startTime;
		this.endTime = endTime;
		this.dayOfYear = dayOfYear;		
	}
	
	public WorkMode(int number, 
					String name, int startTime, int endTime, int dayOfYear) {
		this(number, null, name, startTime, endTime, dayOfYear);
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
	
	public String getName() {
		return name;
	}

	void setEmissionUnit(EmissionUnit unit) {
		this.unit = unit;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getStartTime() {
		return startTime;
	}

	/**
	 * Start is in seconds since midnight and is capped at 86340, 60 seconds short of the 86400
	 * allowed for the end; for example, -5 becomes 0 and 90000 becomes 86340.
	 */
	public void setStartTime(int startTime) {
		if(startTime<0)
			startTime = 0;
		else if(startTime>86340)
			startTime = 86340;	
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	/**
	 * The end is clamped to 0..86400 but is not checked against the start; getTimeOfDay returns 0
	 * when the end comes first.
	 */
	public void setEndTime(int endTime) {
		if(endTime<0)
			endTime = 0;
		else if(endTime>86400)
			endTime = 86400;	
		this.endTime = endTime;
	}

  	public int getDayOfYear() {
		return dayOfYear;
	}

	/*** @return минуты в год - dayOfYear * timeOfDay */
	public int getMinOfYear() {
		// Example: a window of 28800..61200 gives 540 minutes a day, and 250 days then give
		// 135000.
		return dayOfYear * getTimeOfDay();
	}

	public void setDayOfYear(int dayOfYear) {
		if(dayOfYear<0)
			dayOfYear = 0;
		else if(dayOfYear>366)
			dayOfYear = 366;			
		this.dayOfYear = dayOfYear;
	}
	
	/***
	 * @return минуты в день, ~ endTime-startTime 
	 */
	public int getTimeOfDay() {
		// Integer division drops leftover seconds, so a window of 0..90 counts as 1 minute.
		int t = (endTime - startTime)/60;
		if(t<0)
			t = 0;
		return t;
	}

	public List<IPollutantAir> getPollutants() {
		// The list is created lazily, and the list itself is returned, so callers can add
		// pollutants to it directly.
		if(pollutants == null)
			pollutants = new ArrayList<IPollutantAir>();
		return pollutants;
	}
	
	public void setPollutants(List<IPollutantAir> pollutants) {
		this.pollutants = pollutants;
	}

	public WorkMode clone() {
		try {
			WorkMode obj = (WorkMode)super.clone();
			// Each pollutant is cloned, so the copy's list can be edited without touching this
			// mode; the unit reference is still shared after super.clone.
			obj.pollutants = new ArrayList<IPollutantAir>();
			if(pollutants != null)
				for(IPollutantAir poll : pollutants)
					obj.pollutants.add((IPollutantAir)poll.clone());
			return obj;
		}
		catch(CloneNotSupportedException x) {
			x.printStackTrace();
			return null;
		}
	}
	
	public CalcKind getCalcKind() {
		return calcKind;
	}

	public long getMethodicsId() {
		return methodicsId;
	}

	public int getMethodicsKind() {
		return methodicsKind;
	}

	public String getMethodicsName() {
		// The name is derived only while the cache is null. none gives an empty string and
		// instrumental a fixed label. methodics gives an empty string only when kind or id is
		// zero, and normals only when kind is zero. In every other case the cache stays null until
		// setMethodicsName fills it.
		if(methodicsName == null) {			
			if(getCalcKind() == CalcKind.none)
				methodicsName = "";
			else if(getCalcKind() == CalcKind.instrumental)
				methodicsName = "Инструментальный замер";
			else if(getCalcKind() == CalcKind.methodics) {
				if(getMethodicsKind() == 0 || getMethodicsId() == 0)
					methodicsName = "";
			}
				
			else if(getCalcKind() == CalcKind.normals) {
				if(getMethodicsKind() == 0)
					methodicsName = "";
			}
		}
		return methodicsName;
	}

	public IPollutantAir getPollutant(int code) {
		if(pollutants != null)
			for(IPollutantAir p:pollutants)
				if(p.getCode() == code)
					return p;
		return null;
	}
	
	public void setCalcKind(CalcKind calcKind) {
		// A changed kind invalidates the cached name; setting the same kind again keeps a name
		// supplied by setMethodicsName.
		if(this.calcKind != calcKind) {
			this.calcKind = calcKind;
			methodicsName = null;
		}
	}

	public void setMethodicsId(long id) {
		if(methodicsId != id) {
			methodicsId = id;
			methodicsName = null;
		}
	}

	public void setMethodicsKind(int kind) {
		if(methodicsKind != kind) {
			methodicsKind = kind;
			methodicsName = null;
		}
	}

	public void setMethodicsName(String mn) {
		methodicsName = mn;
	}
	
	@Override
	public String toString() {
		// The unit text and the name are joined by one space, e.g. unit "12" and name "A" give "12
		// A"; either part may be missing.
		String s = unit != null ? unit.toString() : "";
		if(name != null) {
			if(s.length() > 0)
				s += (" " + name);
			else
				s += name;
		}
		return s;
	}

	public void toXML(StringBuffer xml) {
		xml.append('<');
		xml.append(WORKMODE_TAG);
		xml.append(' ');
		xml.append(XMLCoder.field2Xml("number", number));		
		xml.append(XMLCoder.field2Xml("name", name));
		// Zero-valued times, days and methodics fields are omitted, while number, name and metName
		// are always written.
		if(startTime > 0) 
			xml.append(XMLCoder.field2Xml("startTime", startTime));
		if(endTime > 0) 
			xml.append(XMLCoder.field2Xml("endTime", endTime));
		if(dayOfYear > 0) 
			xml.append(XMLCoder.field2Xml("days", dayOfYear));
		if(calcKind != CalcKind.none)
			xml.append(XMLCoder.field2Xml("calcKind", calcKind.ordinal()));
		if(methodicsKind > 0) 
			xml.append(XMLCoder.field2Xml("metKind", methodicsKind));
		if(methodicsId > 0) 
			xml.append(XMLCoder.field2Xml("metId", methodicsId));
		xml.append(XMLCoder.field2Xml("metName", methodicsName));
		xml.append(">");		
		if(getPollutants() != null && getPollutants().size() > 0) {
			xml.append('<');
			xml.append("pollutants");
			xml.append('>');
			for(IPollutantAir p : getPollutants())
				p.toXML(xml);
			xml.append("</");
			xml.append("pollutants");
			xml.append('>');
		}

		xml.append("</");
		xml.append(WORKMODE_TAG);
		xml.append('>');
	}

	/**
	 * Fields are assigned directly, bypassing the setters' clamping, and pollutants are not read
	 * here.
	 */
	public void fromXML(Attributes attributes) {
		number = Utilities.parseInt(attributes.getValue("number"));
		name = attributes.getValue("name");
		startTime = Utilities.parseInt(attributes.getValue("startTime"));
		endTime = Utilities.parseInt(attributes.getValue("endTime"));
		dayOfYear = Utilities.parseInt(attributes.getValue("days"));
		// When the attribute is absent, calcKind keeps its current value; toXML omits the
		// attribute for none.
		if(attributes.getValue("calcKind") != null)
			calcKind = CalcKind.values()[Utilities.parseInt(attributes.getValue("calcKind"))];
		methodicsKind = Utilities.parseInt(attributes.getValue("metKind"));
		methodicsId = Utilities.parseLong(attributes.getValue("metId"));
		methodicsName = attributes.getValue("metName");		
	}

}
