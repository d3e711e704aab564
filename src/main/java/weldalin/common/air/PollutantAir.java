/*
 * Holds one pollutant's air emissions: two emission amounts rounded to 11 places, and a
 * concentration derived from one of them and a heat flow. The sed factor is clamped to 1–3 and can
 * be refreshed from a PollutantsController obtained from the service locator. Emission and factor
 * setters raise a dirty flag that callers read and reset. A control period plus the last control
 * date give a next check date and an OK, expiring, expired or no status. XML output extends the
 * base poll element with positive values, and fromXML restores them by direct assignment.
 */
package weldalin.common.air;

import weldalin.common.WeldalinException;
import weldalin.common.ControlPeriod;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.swing.Date;
import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.util.Calendar;

import org.xml.sax.Attributes;

public class PollutantAir extends PollutantBase implements IPollutantAir {
	private static final long serialVersionUID = 1L;

	/**
	 * Decimal counts reported by getAirYPrecision and getAirSPrecision; the emission setters below
	 * round to 11 places regardless of these.
	 */
	public static int EMISSIONY_DECIMAL = 9;
	public static int EMISSIONS_DECIMAL = 9;
	
	public static int BENZ_EMISSIONY_DECIMAL = 11;
	public static int BENZ_EMISSIONS_DECIMAL = 11;
	
	public static int PDV_EMISSIONS_DECIMAL = 11;
	public static int FACT_EMISSIONS_DECIMAL = 11;
	
	public static final int PERIOD_OK = 1;
	public static final int PERIOD_EXPIRING = 2;
	public static final int PERIOD_EXPIRED = 3;
	public static final int PERIOD_NO = 4;

	/**
	 * Returns the BENZ count only for code 703 and the default otherwise; e.g. code 5 gives 9.
	 */
	public static int getAirYPrecision(int code) {
		if (code == 703)
			return BENZ_EMISSIONY_DECIMAL;
		return EMISSIONY_DECIMAL;
	}
	public static int getAirSPrecision(int code) {
		if (code == 703)
			return BENZ_EMISSIONS_DECIMAL;
		return EMISSIONS_DECIMAL;
	}

	private double emissionS;
	private double emissionY;
	private double conc;
	
	/**
	 * Defaults to 1; setSedFactor keeps it in [1, 3], but fromXML assigns it directly and may
	 * leave 0.
	 */
	protected float sedFactor = 1f;

	protected PollutantAir() {
		super();
	}

	public PollutantAir(int code, String name) {
		super(code, name);
	}

	public PollutantAir(IPollutant poll) {
		super(poll);

	}
	
	public PollutantAir(int code, String name, double emissionS, double emissionY) {
		this(code, name);

		this.emissionS = emissionS;
		this.emissionY = emissionY;
	}
	
	public PollutantAir(IPollutant poll, double emissionS, double emissionY) {
		this(poll);

		this.emissionS = emissionS;
		this.emissionY = emissionY;
	}
	
	public double getEmissionS() {
		return emissionS;
	}

	public double getEmissionY() {
		return emissionY;
	}

	public void setEmissionS(double emissionS) {
		// Rounds to 11 places and marks emissions dirty, so a later isEmissionDirty call reports
		// the change.
		this.emissionS = Utilities.round(emissionS, 11);
		setEmissionDirty();
	}

	public void setEmissionY(double emissionY) {
		this.emissionY = Utilities.round(emissionY, 11);
		setEmissionDirty();
	}

	public double getConc() {
		return conc;
	}

	public void setConc(double conc) {
		// Unlike the emission setters, this does not raise the dirty flag.
		this.conc = Utilities.round(conc, CONC_DECIMAL);
	}

	public float getSedFactor() {
		// A zero field, which fromXML can store because it bypasses setSedFactor, is read as 1.
		if (sedFactor == 0f)
			return 1f;
		return sedFactor;
	}

	/**
	 * True after setSedFactor received a raw 0 and after each successful calcSedFactor;
	 * calcSedFactor(isFlare) only recomputes while it is set.
	 */
	private boolean notSetSedFactory;
	
	@Override
	public boolean calcSedFactor(boolean isFlare) {
		return calcSedFactor(isFlare, false);
	}

	@Override
	public boolean calcSedFactor(boolean isFlare, boolean all) {
		// Without the flag or all, nothing is recomputed and false is returned. A flare gets 1;
		// otherwise the controller's factor for this code is passed through setSedFactor. The flag
		// is set again after success, so later calls recompute too.
		if (notSetSedFactory || all ) {
			if (isFlare) {
				setSedFactor(1f);
				notSetSedFactory = true;
				return true;
			}
			try {
				// Lookup or service errors are printed and the method falls through to false,
				// leaving the factor unchanged.
				Pollutant p = getPollutantsController().getPollutant(this.code);
				if (p != null) {
					setSedFactor(p.getSedFactor());
					notSetSedFactory = true;
					return true;
				}
			} catch (WeldalinException | ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	@Override
	public void setSedFactor(float sedFactor) {
		// The flag comes from the raw value before clamping: 0 is stored as 1 with the flag on,
		// 2.5 stays with it off, 4 becomes 3.
		notSetSedFactory = sedFactor == 0f;
		if(sedFactor < 1f) {
			sedFactor = 1f;
		} else if (sedFactor > 3f) {
			sedFactor = 3f;
		}
		this.sedFactor = sedFactor;
		setEmissionDirty();
	}
	
	@Override
	public boolean isNotSetSedFactory() {
		return notSetSedFactory;
	}

	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		// Looked up once through the service locator, then cached in the field for later calls.
		if (pollutantsController == null)
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		return pollutantsController;
	}
	
	private PollutantsController pollutantsController;
	
	@Override
	public boolean isHard() {
		// Uses the effective factor, so both a stored 0 and the default 1 count as not hard.
		if (getSedFactor() > 1f)
			return true;
		return false;
	}

	@Override
	public void calcConc(double defHeatFlow) {
		// The concentration is emissionS * 1000 / heat flow, rounded to 6 places; e.g. 0.5 and 250
		// give 2.0. A non-positive flow stores 0 directly instead of dividing.
		if (defHeatFlow > 0) {
			setConc((getEmissionS() * 1000) / defHeatFlow);
			
		} else
			conc = 0;
	}
	
	@Override
	public void calcEmissionS(double defHeatFlow) {
		// Inverse of calcConc: conc 2.0 with flow 250 gives emissionS 0.5, which setEmissionS
		// rounds and marks dirty.
		setEmissionS((conc * defHeatFlow) / 1000d);
	}
	
	@Override
	protected void writeXMLParams(StringBuffer xml) {
		super.writeXMLParams(xml);
		// Only positive values are written, so zeros and the default factor 1 are left out of the
		// element.
		if (emissionS > 0) {
			xml.append(XMLCoder.field2Xml("es", emissionS));
		}
		if (emissionY > 0) {
			xml.append(XMLCoder.field2Xml("ey", emissionY));
		}
		if (conc > 0) {
			xml.append(XMLCoder.field2Xml("conc", conc));
		}
		if (sedFactor > 1)
			xml.append(XMLCoder.field2Xml("sf", sedFactor));
	}
	
	@Override
	public void fromXML(Attributes attributes) {
		super.fromXML(attributes);
		// Fields are assigned directly, skipping the setters' rounding, clamping and dirty flag.
		emissionS = Utilities.parseDouble(attributes.getValue("es"));
		emissionY = Utilities.parseDouble(attributes.getValue("ey"));
		conc = Utilities.parseDouble(attributes.getValue("conc"));
		sedFactor = Utilities.parseFloat(attributes.getValue("sf"));
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * 
	 * снятие отчетного интервала
	 */
	private String controlName;

	@Override
	public String getControlName() {
		return controlName;
	}

	public void setControlName(String value) {
		this.controlName = value;
	}
	
	// Контрольный период 
	private ControlPeriod controlPeriod;
	@Override
	public ControlPeriod getControlPeriod() {
		if (controlPeriod == null)
			controlPeriod = new ControlPeriod();
		return controlPeriod;
	}
	
	@Override
	public void setControlPeriod(ControlPeriod value) {
		controlPeriod = value;
	}

	private Date lastControlDate;
		
	public Date getLastControlDate() {
		return lastControlDate;
	}

	public void setLastControlDate(Date lastControlDate) {
		this.lastControlDate = lastControlDate;
	}
	
	/**
	 * Безопасный способ показать след. дату снятия
	 */
	public Date nextCheckDate() {
		// Only a valid control period together with a known last control date yields a date;
		// otherwise null is returned.
		if (getControlPeriod().checkControlPeriod() && lastControlDate!=null) {
			Calendar checkDay = Calendar.getInstance();
			long lastInMs = 0L;
			if (lastControlDate != null)
				lastInMs = lastControlDate.getTime();
			checkDay.setTimeInMillis(lastInMs);
			// period codes of ControlPeriod
			switch (controlPeriod.getPeriod()){
			case 1:
				checkDay.add(Calendar.DAY_OF_YEAR,1);
				break;
			case 2:
				checkDay.add(Calendar.DAY_OF_YEAR,10);
				break;
			case 3:
				checkDay.add(Calendar.MONTH,1);			
				break;
			case 4:
				checkDay.add(Calendar.MONTH,3);
				break;
			case 5:
				checkDay.add(Calendar.YEAR,1);
				break;
			case 6:
				checkDay.add(Calendar.YEAR,5);
				break;
			case 7:
				checkDay.add(Calendar.MONTH,6);
				break;
			}
			long intMs = checkDay.getTimeInMillis();
			intMs -= lastInMs;
			// The period is split into getN() equal steps and the end of the first step is
			// returned. E.g. code 3 from 1 January with N = 2 gives 31 days / 2, which is 16
			// January at noon.
			intMs = intMs / controlPeriod.getN();
			Date result = new Date();
			result.setTime(lastInMs + intMs);
			return result;
		}
		return null;
	}
	
	private final int CHECK_DATE = 0;
	private final int CHECK_INTERVAL = 1; 
	private final int CHECKMODE = CHECK_INTERVAL;
			
	@Override
	public int checkControlPeriod() {
		// Without a last date or a valid control period there is no status.
		if  (lastControlDate == null || getControlPeriod() == null || !getControlPeriod().checkControlPeriod()) 
			return PERIOD_NO;
		Calendar checkDay = Calendar.getInstance();
		checkDay.clear(Calendar.HOUR);
		checkDay.clear(Calendar.MINUTE);
		checkDay.clear(Calendar.SECOND);
		// Computes the time from the cleared fields before nowDay is cloned from this calendar.
		checkDay.getTimeInMillis();
		Calendar nowDay = (Calendar) checkDay.clone();
		checkDay.setTimeInMillis(lastControlDate.getTime());
		checkDay.clear(Calendar.HOUR);
		checkDay.clear(Calendar.MINUTE);
		checkDay.clear(Calendar.SECOND);
		// checkDay becomes the boundary after which the period is expiring, and expDay the one
		// after which it has expired. Both start from the last control date.
		Calendar expDay = (Calendar) checkDay.clone();
		int m;
		// period codes of ControlPeriod
		switch (controlPeriod.getPeriod()) {
		case 1:
			checkDay.add(Calendar.DAY_OF_YEAR, 1);
			expDay.add(Calendar.DAY_OF_YEAR, 2);
			break;
		case 2:
			checkDay.add(Calendar.DAY_OF_YEAR, 10);
			expDay.add(Calendar.DAY_OF_YEAR, 20);
			break;
		case 3:
			checkDay.add(Calendar.MONTH, 1);
			// Day 0 rolls back to the last day of the previous month; e.g. a last date of 15 March
			// gives checkDay 31 March and expDay 30 April.
			checkDay.set(Calendar.DATE, 0);
			expDay.add(Calendar.MONTH, 2);
			expDay.set(Calendar.DATE, 0);
			break;
		case 4:
			m = checkDay.get(Calendar.MONTH);
			// Finds the month after the quarter holding the last date: May (index 4) gives 4/3+1 =
			// 2, times 3 = 6, i.e. July. Day 0 then yields 30 June, and expDay becomes 30
			// September; index 12 rolls into the next year.
			m = ((m) / 3) + 1;
			m*=3;
			checkDay.set(Calendar.MONTH, m);
			checkDay.set(Calendar.DATE, 0);
			expDay.set(Calendar.MONTH, m+3);
			expDay.set(Calendar.DATE, 0);
			break;
		case 5:
			checkDay.add(Calendar.YEAR, 1);
			// Day-of-year 0 is 31 December of the previous year, so a last date in year Y gives
			// checkDay 31 December Y and expDay 31 December Y+1.
			checkDay.set(Calendar.DAY_OF_YEAR, 0);
			expDay.add(Calendar.YEAR, 2);
			expDay.set(Calendar.DAY_OF_YEAR, 0);
			break;
		case 6:
			checkDay.add(Calendar.YEAR, 5);
			checkDay.set(Calendar.DAY_OF_YEAR, 0);
			expDay.add(Calendar.YEAR, 6);
			expDay.set(Calendar.DAY_OF_YEAR, 0);
			break;
		case 7:
			m = checkDay.get(Calendar.MONTH);
			// Half-year form of the quarter case: May gives month 6, so checkDay is 30 June and
			// expDay 31 December.
			m = ((m) / 6) + 1;
			m*=6;
			checkDay.set(Calendar.MONTH, m);
			checkDay.set(Calendar.DATE, 0);
			expDay.set(Calendar.MONTH, m+6);
			expDay.set(Calendar.DATE, 0);
			break;
		}
		// Expired is tested first; expDay is never before checkDay for codes 1–7. An unknown code
		// leaves both at the last date, so any later day counts as expired.
		if(nowDay.after(expDay))
			return PERIOD_EXPIRED;
		if(nowDay.after(checkDay))
			return PERIOD_EXPIRING;
		
		return PERIOD_OK;
	}
	
	/**
	 * Для отслеживания изменения выбросов.
	 */
	private boolean dirty;
	
	/**
	 * Raised by both emission setters and setSedFactor; only resetEmissionDirty clears it.
	 */
	public void setEmissionDirty() {
		dirty = true;
	}

	@Override
	public void resetEmissionDirty() {
		dirty = false;
	}
	
	@Override
	public boolean isEmissionDirty() {
		return dirty; 
	}		
	
	@Override
	public int pollHashCode() {
		// Folds both emissions, conc and the raw sedFactor into the base content hash. hashCode,
		// by contrast, uses only the code.
		final int PRIME = 31;
		int result = super.pollHashCode();
		result = PRIME * result + Double.valueOf(emissionS).hashCode();
		result = PRIME * result + Double.valueOf(emissionY).hashCode();
		result = PRIME * result + Double.valueOf(conc).hashCode();
		result = PRIME * result + Double.valueOf(this.sedFactor).hashCode();
		return result;
	}
	
}
