/*
 * Builds the air-emission figures for section 2.1 of a negative environmental impact print form
 * and shows them through a report template. getReportData takes the selected extended mode and
 * picks one of five builders. Each builder walks the requested nuCodes and pulls permissions with
 * their norms, inventories or payment declarations from lazily located controllers. It then adds
 * rounded tonnages to a ReportData under a row number and a period. The inventory-based builders
 * share two helpers for substance groups and for the within-norm, VSV and over-limit split, and
 * all five dispatched builders end with greenhouse gas figures. getReport rounds the collected
 * rows, binds them with the section titles and hands them to JDBReport.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.YearInterval;
import weldalin.common.air.Pollutant;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcController;
import weldalin.ecosafe.hotbedgas.PNGCalc;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasCalcControllerDAO;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.view.ReportEditor;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ArrayDataSet;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

/**
 * Relies on taskParams, extMode and shell, which are used here but not declared in this class, so
 * they come from PrintPlugin. The cached controllers, mode and reportEditor are instance state
 * shared by the builders.
 */
public class NegativImpact extends PrintPlugin {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Pollutant codes compared with getCode() in the classification switches. NO and NO2 both map
	 * to the nitrogen oxides group, and CH4 and CHn both map to the hydrocarbons group.
	 */
	private static final int SO2 = 330;
	private static final int CO = 337;
	private static final int NO2 = 301;
	private static final int NO = 304;
	private static final int CHn = 401;
	private static final int CH4 = 410;
	/**
	 * For this code, substance-group values are rounded with 11 as the precision instead of
	 * ROUNDALL. getReport also skips its group rows in the final rounding, so very small tonnages
	 * are kept.
	 */
	private static final int BENZ = 703;
	private static final int CO2 = 380;
	private static final int N2O = 381;
	private static final int CHF3 = 966;
	private static final int CF4 = 965;
	private static final int C2F6 = 963;
	private static final int SF6 = 369;

	/**
	 * Multiplier applied only when the code is NO. Every other code keeps k = 1, and at 1 this one
	 * leaves NO values unchanged as well.
	 */
	private static final double NO_K = 1;
	/**
	 * Paired by index with CODE_ZV below: CO2 gets 1, CH4 25, N2O 298, and so on up to SF6 with
	 * 22800.
	 */
	private static final int[] ECO2_KOEF= new int[] {1,25,298,14800,7390,12200,22800};
	
	/**
	 * Same order as ECO2_KOEF. Reordering either array alone breaks the index pairing between a
	 * code and its coefficient.
	 */
	public static final int[] CODE_ZV = new int[] {CO2, CH4,N2O, CHF3, CF4, C2F6, SF6};
	/**
	 * Rounding precision passed to Utilities.round for ordinary values. BENZ substance-group
	 * values use 11 instead.
	 */
	public static final int ROUNDALL = 5;

	/**
	 * Each controller field starts null, is filled by its getter on first use, and is then reused
	 * for the life of this plugin instance.
	 */
	private PaymentController paymentController;
	private InventoryController inventoryController;
	private PollutantsController pollutantsController;
	private FlambeauDeclController flambeuDeclController;
	private ReportEditor reportEditor;
	private PermissionController permissionController;
	
	/**
	 * Labels for the extended modes, created once by getExtModeList. Their positions are the
	 * indexes getReportData switches on.
	 */
	private List<String> formModeList;
	/**
	 * Set to 2 only by getReportData_PayZV, which builds with TITLES2. Every other builder sets it
	 * to 1.
	 */
	private int mode=1;
	
	/**
	 * Looks up the service registered under the PaymentDeclController name and casts it to
	 * PaymentController. The registered object must therefore implement PaymentController, or the
	 * cast throws ClassCastException. The payment builders read the field directly right after
	 * calling this getter.
	 */
	private PaymentController getPaymentController() throws ServiceLocatorException {
		if(paymentController == null) {
			paymentController = (PaymentController) ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
		}
		return (paymentController);
	}

	private PermissionController getPermissionController() throws ServiceLocatorException {
		if(permissionController == null) {
			permissionController = (PermissionController) ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
		}
		return (permissionController);
	}

	private InventoryController getInventoryController() throws ServiceLocatorException {
		if(inventoryController == null) {
			inventoryController = (InventoryController) ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		}
		return (inventoryController);
	}
	
	/**
	 * Same lazy lookup as the private getters above, but public.
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if(pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return (pollutantsController);
	}
	
	public FlambeauDeclController getFlambeauController() throws ServiceLocatorException {
		if(flambeuDeclController == null) {
			flambeuDeclController = (FlambeauDeclController) ServiceLocatorFactory.getLocator().getService(FlambeauDeclController.class.getName());
		}
		return (flambeuDeclController);
	}
	
	/**
	 * Passes 11 as the rounding precision for BENZ and ROUNDALL for any other code.
	 */
	private double round(int code, double value) {
		if(code == BENZ)
			return Utilities.round(value, 11);
		else
			return Utilities.round(value, ROUNDALL);
	}

	/**
	 * Map key for norms: a period index, an emission source number and a pollutant code. The
	 * period is 0 for whole-year figures and 1 to 4 for quarters. Keys built separately from norms
	 * and from inventory rows must agree on all three fields to match.
	 */
	class NormKey {
		int period, srcNumber, code;
		NormKey(int period, int srcNumber, int code) {
			this.period = period;
			this.srcNumber = srcNumber;
			this.code = code;
		}
		/**
		 * Orders by source number, then pollutant code, then period, by subtracting field values.
		 * NormKey does not declare Comparable, so sorted collections cannot use this ordering
		 * without an explicit comparator.
		 */
		public int compareTo(NormKey o) {
			int result = srcNumber - o.srcNumber;
			if(result == 0) {
				result = code - o.code;
				if(result == 0) {
					result = period - o.period;
				}
			}
			return result;
		}
		/**
		 * Mixes all three fields, matching equals. NormKey(1, 5, 330) built in a norm loop and
		 * again in an inventory loop therefore finds the same HashMap entry.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + period;
			result = prime * result + code;
			result = prime * result + srcNumber;
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The getClass comparison lets only exact NormKey instances be equal.
			if (getClass() != obj.getClass())
				return false;
			NormKey other = (NormKey) obj;
			if (period != other.period)
				return false;
			if (code != other.code)
				return false;
			if (srcNumber != other.srcNumber)
				return false;
			return true;
		}
	}

	/**
	 * Finds the position of extMode in getExtModeList and dispatches on it: 0 quarters, 1 quarters
	 * with a year sum, 2 year, 3 payments, 4 payments per substance. A null extMode, or a label
	 * not in the list, leaves index 0, and the default branch then builds the quarterly report.
	 */
	@Override
	public ReportData getReportData(List<String> nuCodes) {
		int index = 0;
		if(extMode != null) 
			for(int i=0; i<getExtModeList().size(); i++) {
				if(getExtModeList().get(i).equals(extMode)) {
					index = i;
					break;
				}
			}
		// getProjectReportData_Year and getReportData_0 cannot be reached from this switch.
		switch(index) {
		case 1:
			return getReportData_KVSumYear(nuCodes);
		case 2:
			return getReportData_Year(nuCodes);
		case 3:
			return getReportData_Pay(nuCodes);
		case 4:
			return getReportData_PayZV(nuCodes);
		default:
			return getReportData_KV(nuCodes);
		}
	}

	//выбросы по группам веществ: всего, от ПНГ (факелы) и прочих источников
	private void addZWGroupData(ReportData report, boolean isFlare, String indZWGroup, int period, PollutantES pp, double k) {
		report.addValue(VAL_EM_SUM_ZW, period, Utilities.round(pp.getEmissionY() * k, ROUNDALL));
		report.addValue(VAL_EM_SUM_ZW + indZWGroup, period,
				Utilities.round(pp.getEmissionY() * k, pp.getCode() == BENZ ? 11 : ROUNDALL));
		// VAL_EM_PNG_PDV has the same value as VAL_EM_PNG_ZW (2.1.4), so flare emissions land on
		// the PNG per-substance rows of TITLES.
		if(isFlare) {
			report.addValue(VAL_EM_PNG_PDV + indZWGroup, period, Utilities.round(pp.getEmissionY() * k, pp.getCode() == BENZ ? 11 : ROUNDALL));
			report.addValue(VAL_EM_PNG_PDV, period, Utilities.round(pp.getEmissionY() * k, ROUNDALL));
		}else {
			report.addValue(VAL_EM_ZW + indZWGroup, period,
				Utilities.round(pp.getEmissionY() * k, pp.getCode() == BENZ ? 11 : ROUNDALL));
			report.addValue(VAL_EM_ZW, period, Utilities.round(pp.getEmissionY() * k, ROUNDALL));
		}
	}

	//выбросы в пределах нормативов, ВСВ и сверх разрешенных показателей
	private void addPermissionData(ReportData report, boolean isFlare, int period, PaymentPollutantDetails ppd) {
		// Adds fact and its three parts under the overall 2.1.1 rows for every source. It repeats
		// them under the PNG rows for flares or the non-PNG 2.1.5 rows for the rest. The caller
		// passes the values unrounded, and they are rounded here with ROUNDALL, BENZ included.
		if(isFlare) {
			report.addValue(VAL_EM_SUM, period, Utilities.round(ppd.getEmissionFact(), ROUNDALL));
			report.addValue(VAL_EM_SUM + PDV, period, Utilities.round(ppd.getEmissionPdv(), ROUNDALL));				
			report.addValue(VAL_EM_SUM + VSV, period, Utilities.round(ppd.getEmissionVsv(), ROUNDALL));				
			report.addValue(VAL_EM_SUM + OVERLIM, period, Utilities.round(ppd.getEmissionOverLim(), ROUNDALL));

			report.addValue(VAL_EM_PNG, period, Utilities.round(ppd.getEmissionFact(), ROUNDALL));
			report.addValue(VAL_EM_PNG + PDV, period, Utilities.round(ppd.getEmissionPdv(), ROUNDALL));				
			report.addValue(VAL_EM_PNG + VSV, period, Utilities.round(ppd.getEmissionVsv(), ROUNDALL));				
			report.addValue(VAL_EM_PNG + OVERLIM, period, Utilities.round(ppd.getEmissionOverLim(), ROUNDALL));				
		}else {			
			report.addValue(VAL_EM_SUM, period, Utilities.round(ppd.getEmissionFact(), ROUNDALL));
			report.addValue(VAL_EM_SUM + PDV, period, Utilities.round(ppd.getEmissionPdv(), ROUNDALL));				
			report.addValue(VAL_EM_SUM + VSV, period, Utilities.round(ppd.getEmissionVsv(), ROUNDALL));				
			report.addValue(VAL_EM_SUM + OVERLIM, period, Utilities.round(ppd.getEmissionOverLim(), ROUNDALL));				

			report.addValue(VAL_EM, period, Utilities.round(ppd.getEmissionFact(), ROUNDALL));
			report.addValue(VAL_EM + PDV, period, Utilities.round(ppd.getEmissionPdv(), ROUNDALL));				
			report.addValue(VAL_EM + VSV, period, Utilities.round(ppd.getEmissionVsv(), ROUNDALL));				
			report.addValue(VAL_EM + OVERLIM, period, Utilities.round(ppd.getEmissionOverLim(), ROUNDALL));				
		}
	}


	/**
	 * One permission's slice of the report year. The interval starts as the whole year and is then
	 * narrowed to the permission's start and end dates. pollMap holds that permission's summed
	 * norms under period-0 keys.
	 */
	private class Period {
		/**
		 * Running number across all nuCodes of a single call, assigned after construction.
		 */
		public int num;
		public YearInterval interval;
		public PermissionShort perm;
		public Map<NormKey, PaymentPollutantDetails> pollMap;
		public Period(int year, PermissionShort perm) {
			this.interval = new YearInterval(year);
			this.perm = perm;
			this.interval.setBegin(perm.getStartDate());
			this.interval.setEnd(perm.getEndDate());
			this.pollMap = new HashMap<>();
		}
	}
	
	/**
	 * Year mode. Norms are summed per permission, and the yearly inventory emission is split
	 * across permission periods by each period's share of the year. The share that no permission
	 * covers is booked entirely as over the limit. Every value except nothing is written at period
	 * 0, so the report holds only a year column.
	 */
	public ReportData getReportData_Year(List<String> nuCodes) {
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		int periodCount = 0;
		try {
			for(String nuCode: nuCodes) { 
				List<Period> periods = new ArrayList<>();
				// Parameters narrowed to the current nuCode. They drive the permission lookup and,
				// later, the greenhouse gas calculation.
				TaskParams params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
	
				List<PermissionShort> permList = getPermissionController().getPermissionList(params);
				for(PermissionShort perm : permList) {
					Period period = new Period(taskParams.getYear(), perm);
					periods.add(period);
					periodCount++;
					period.num = periodCount;
					
					// y is the report year's index within the permission: 0 for a permission
					// starting in the report year, 1 for the next year. Only norms whose own year
					// equals y are summed, even though y is also passed to the query.
					int y = params.getYear()-perm.getStartYear();
					List<NormSP> normList = getPermissionController().getNormList(perm.getId(), y);
					for(NormSP norm : normList) {
						if(norm.getYear() == y ) {
							// Keys use period 0 and PDV is added with +=, so several norms for the
							// same source and code in one permission add up. For example, 1.5 t
							// and 2.0 t give 3.5 t.
							NormKey key = new NormKey(0, norm.getSourceNumber(), norm.getCode()); 
							PaymentPollutantDetails pp = period.pollMap.get(key);
							if(pp == null)
								pp = new PaymentPollutantDetails(norm.getCode(), "");
							pp.setEmissionPdv(pp.getEmissionPdv() + norm.getPdvY());
							period.pollMap.put(key, pp);
						}
					}
	
					// VSV norms are summed into emissionVsv of the same entries. An entry is
					// created for a source and code that has only a VSV norm.
					normList = getPermissionController().getNormVsvList(perm.getId(), y);
					for(NormSP norm : normList) {
						if(norm.getYear() == y ) {
							NormKey key = new NormKey(0, norm.getSourceNumber(), norm.getCode()); 
							PaymentPollutantDetails pp = period.pollMap.get(key);
							if(pp == null)
								pp = new PaymentPollutantDetails(norm.getCode(), "");
							pp.setEmissionVsv(pp.getEmissionVsv() + norm.getPdvY());
							period.pollMap.put(key, pp);
						}
					}
				}
				
				// The interval runs from the start of the year to its end. Its days, counted with
				// both ends, are the starting figure from which each permission period's days are
				// subtracted.
				YearInterval lastPeriod = new YearInterval(
						Utilities.getStartDateQuarter(0, taskParams.getYear()), 
						Utilities.getEndDateQuarter(0, taskParams.getYear()));
				// Example: if days() gives 364 for a non-leap year, days starts at 365. One
				// permission whose interval days() gives 180 takes off 181, leaving 184. When the
				// periods' days add up to the whole year or more, days drops to zero or below, and
				// the uncovered step further down is skipped.
				int days = lastPeriod.days() + 1;
				for(Period period : periods) 
					days -= period.interval.days() + 1;
				// Only this interval's yearPart is read afterwards, to size the share of the
				// emission outside all permissions.
				lastPeriod = new YearInterval(taskParams.getYear(), days, 1);

				// Period index for the lookup keys. It matches the 0 used when the norms were
				// stored above.
				int i=0;
				// Period 0 requests the whole-year inventory for this nuCode and region.
				Inventory inv = getInventoryController().getInventory(taskParams.getYear(), 0, nuCode, taskParams.getRegionCode());
				for(EmissionSource es : inv.getSources()) {
					for(PollutantES pp : es.getPollutants()) {
						String ind = I_OTHER;
						double k = 1;
						// If the lookup throws, the exception is printed and the switch is
						// skipped, so ind stays I_OTHER. Even SO2 or CO then count as other
						// substances.
						try {
							Pollutant poll = getPollutantsController().getPollutant(pp.getCode()); 
						
							// Known codes map straight to a group. Any other code goes to solids
							// if isHard, otherwise to volatile organics if isLos, otherwise it
							// stays other. A null Pollutant also stays other.
							switch (pp.getCode()) {
							case(NO): ind = I_NO; k= NO_K; break;
							case(NO2): ind = I_NO; break;
							case(SO2): ind = I_SO; break;
							case(CO): ind = I_CO; break;
							case(CH4): ind = I_CH; break;
							case(CHn): ind = I_CH; break;
							case(BENZ): ind = I_BENZ; break;
							default:
								if(poll != null) {
									if(poll.isHard()) 
										ind = I_HARD;
									else 
										if(poll.isLos()) 
											ind = I_LOS;
								}
							}
						}catch(WeldalinException e) {e.printStackTrace();}
						//группы веществ
						addZWGroupData(report, es.isFlare(), ind, 0, pp, k);

						//нормативы
						for(Period period : periods) {
							// The same source and code are looked up in each permission period. A
							// missing entry means no norm there, so the whole share of that period
							// becomes over-limit.
							NormKey key = new NormKey(i, es.getNumber(), pp.getCode());
							PaymentPollutantDetails ppd = period.pollMap.get(key);
							if(ppd == null) 
								ppd = new PaymentPollutantDetails(pp.getCode(), "");
							// This permission's share of the yearly emission. For example, 10 t
							// with a yearPart of 0.5 gives 5 t. With PDV 3 and VSV 1, 1 t is over
							// the limit; with PDV 6 the negative result is clamped to 0.
							double fact = pp.getEmissionY()*k*period.interval.yearPart();
							ppd.setEmissionFact( fact );
							ppd.setEmissionOverLim(ppd.getEmissionFact() - ppd.getEmissionPdv() - ppd.getEmissionVsv());
							if(ppd.getEmissionOverLim()<0)
								ppd.setEmissionOverLim(0d);
							
							// Every permission period is added at period 0, so the year column
							// receives their sum.
							addPermissionData(report, es.isFlare(), 0, ppd);
						}
						// The part of the year that no permission covers has no norm, so all of
						// its emission is over the limit.
						if(days > 0) {
							// Continuing the example, if the remaining yearPart is 0.5, another 5
							// t is added, all of it under the over-limit rows.
							PaymentPollutantDetails ppd = new PaymentPollutantDetails(pp.getCode(), "");
							ppd.setEmissionFact(pp.getEmissionY()*k*lastPeriod.yearPart());
							ppd.setEmissionOverLim(ppd.getEmissionFact());
							addPermissionData(report, es.isFlare(), 0, ppd);
						}
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				// A new DAO-backed controller is created each time. loadHotbedGasCalc fills the
				// passed object, whose PNGCalc list is read next.
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					report.addValue(HotBedGazPart, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				
			}
		} catch (DaoException | ServiceLocatorException e) {
			// A DAO or locator failure ends all remaining nuCodes. The report still returns
			// whatever was added before the failure, including rows from earlier nuCodes.
			e.printStackTrace();
		}

		return report;
	}


	
	//проекты
	public ReportData getProjectReportData_Year(List<String> nuCodes) {
		// Adds only substance group figures, from the inventory requested with year 0 and period
		// -1. It uses no permissions, norms or greenhouse gases, and writes everything at period
		// 0.
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		int periodCount = 0;
		try {
			for(String nuCode: nuCodes) { 
				int i=0;
				Inventory inv = getInventoryController().getInventory(0, -1, nuCode, taskParams.getRegionCode());
				for(EmissionSource es : inv.getSources()) {
					for(PollutantES pp : es.getPollutants()) {
						String ind = I_OTHER;
						double k = 1;
						try {
							Pollutant poll = getPollutantsController().getPollutant(pp.getCode()); 
						
							switch (pp.getCode()) {
							case(NO): ind = I_NO; k= NO_K; break;
							case(NO2): ind = I_NO; break;
							case(SO2): ind = I_SO; break;
							case(CO): ind = I_CO; break;
							case(CH4): ind = I_CH; break;
							case(CHn): ind = I_CH; break;
							case(BENZ): ind = I_BENZ; break;
							default:
								if(poll != null) {
									if(poll.isHard()) 
										ind = I_HARD;
									else 
										if(poll.isLos()) 
											ind = I_LOS;
								}
							}
						}catch(WeldalinException e) {e.printStackTrace();}
						//группы веществ
						addZWGroupData(report, es.isFlare(), ind, 0, pp, k);
					}
				}
			}
		} catch (DaoException | ServiceLocatorException e) {
			e.printStackTrace();
		}
		return report;
	}


	/**
	 * Like getReportData_KV, but each quarterly group and permission figure is also added at
	 * period 0. The year column is therefore the sum of the four quarters.
	 */
	public ReportData getReportData_KVSumYear(List<String> nuCodes) {
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		try {
			for(String nuCode: nuCodes) { 
	
				//ежеквартальные нормативы отбираем так !
				TaskParams params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
	
				List<PermissionShort> permList = getPermissionController().getPermissionList(params);

				Map<NormKey, PaymentPollutantDetails> pollMap = new HashMap<>();
				for(PermissionShort perm : permList) {
					int y = params.getYear()-perm.getStartYear();
					// Unlike the year mode, this asks for the permission's norms of all years and
					// keeps only those whose year equals y.
					List<NormSP> normList = getPermissionController().getNormList(perm.getId());
					for(NormSP norm : normList) 
						if(norm.getYear() == y ) {
							for(int i=1; i<5; i++) { // не берем год, делим на 4 кв.
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								PaymentPollutantDetails pp = new PaymentPollutantDetails(norm.getCode(), "");
								// Each quarter gets a quarter of the yearly norm: a pdvY of 8 t
								// gives 2 t for each of periods 1 to 4. A fresh entry is put every
								// time, so a later norm or permission with the same source and
								// code replaces the earlier value instead of adding to it.
								pp.setEmissionPdv(norm.getPdvY()/4);
								pollMap.put(key, pp);
							}
						}

					normList = getPermissionController().getNormVsvList(perm.getId());
					for(NormSP norm : normList) {
						if(norm.getYear() == y ) {
							for(int i=1; i<5; i++) { // не берем год, делим на 4 кв.
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								// VSV is also pdvY/4 and is set rather than added. It is stored on
								// the PDV entry for the same key when one exists.
								PaymentPollutantDetails pp = pollMap.get(key);
								if(pp == null)
									pp = new PaymentPollutantDetails(norm.getCode(), "");
								pp.setEmissionVsv(norm.getPdvY()/4);
								pollMap.put(key, pp);
							}
						}
					}
				}
				
				// Rebuilt with the same arguments. Only its nuCode, year and region are read
				// afterwards, for the greenhouse gases.
				params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
				for(int i=1; i<5; i++) { //Учитываем только кварталы, без года (суммируется по вещ.)
					// Quarter i's inventory. Its getEmissionY value is taken as that quarter's
					// amount and compared with the quarter's norm.
					Inventory inv = getInventoryController().getInventory(taskParams.getYear(), i, nuCode, taskParams.getRegionCode());
					for(EmissionSource es : inv.getSources()) {
						for(PollutantES pp : es.getPollutants()) {
							String ind = I_OTHER;
							double k = 1;
							try {
								Pollutant poll = getPollutantsController().getPollutant(pp.getCode()); 
							
								switch (pp.getCode()) {
								case(NO): ind = I_NO; k= NO_K; break;
								case(NO2): ind = I_NO; break;
								case(SO2): ind = I_SO; break;
								case(CO): ind = I_CO; break;
								case(CH4): ind = I_CH; break;
								case(CHn): ind = I_CH; break;
								case(BENZ): ind = I_BENZ; break;
								default:
									if(poll != null) {
										if(poll.isHard()) 
											ind = I_HARD;
										else 
											if(poll.isLos()) 
												ind = I_LOS;
									}
								}
							}catch(WeldalinException e) {e.printStackTrace();}
							//группы веществ
							addZWGroupData(report, es.isFlare(), ind, i, pp, k);
							// The same group figures are added again at period 0, which builds the
							// year column.
							addZWGroupData(report, es.isFlare(), ind, 0, pp, k);
	
							//нормативы
							NormKey key = new NormKey(i, es.getNumber(), pp.getCode());
							PaymentPollutantDetails ppd = pollMap.get(key);
							if(ppd == null) 
								ppd = new PaymentPollutantDetails(pp.getCode(), "");
							// Example: a quarterly emission of 3 t against PDV 2 t and VSV 0.5 t
							// leaves 0.5 t over the limit. If the emission is 2 t or less, the
							// over-limit part is clamped to 0.
							ppd.setEmissionFact( pp.getEmissionY()*k);
							ppd.setEmissionOverLim(ppd.getEmissionFact() - ppd.getEmissionPdv() - ppd.getEmissionVsv());
							if(ppd.getEmissionOverLim()<0)
								ppd.setEmissionOverLim(0d);
	
							addPermissionData(report, es.isFlare(), i, ppd);

							// Adds the permission split to period 0 as well, so the year column
							// also sums the four quarters.
							addPermissionData(report, es.isFlare(), 0, ppd);
						}
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					report.addValue(HotBedGazPart, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				
			}
		} catch (DaoException | ServiceLocatorException e) {
			e.printStackTrace();
		}

		return report;
	}

	
	/**
	 * Quarterly mode, and the default of getReportData. Quarterly norms are a quarter of the
	 * annual norm, and each quarter's inventory is compared with its own quarter. Values go only
	 * to periods 1 to 4; greenhouse gases go to period 0.
	 */
	public ReportData getReportData_KV(List<String> nuCodes) {
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		try {
			for(String nuCode: nuCodes) { 
	
				//ежеквартальные нормативы отбираем так !
				TaskParams params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
	
				List<PermissionShort> permList = getPermissionController().getPermissionList(params);

				// One map for all permissions of this nuCode, keyed by quarter, source and code.
				Map<NormKey, PaymentPollutantDetails> pollMap = new HashMap<>();
				for(PermissionShort perm : permList) {
					int y = params.getYear()-perm.getStartYear();
					List<NormSP> normList = getPermissionController().getNormList(perm.getId());
					for(NormSP norm : normList) 
						if(norm.getYear() == y ) {
							for(int i=1; i<5; i++) { // не берем год, делим на 4 кв.
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								PaymentPollutantDetails pp = new PaymentPollutantDetails(norm.getCode(), "");
								// A pdvY of 8 t becomes 2 t in each of the four quarter keys. A
								// later norm with the same key replaces the entry.
								pp.setEmissionPdv(norm.getPdvY()/4);
								pollMap.put(key, pp);
							}
						}

					normList = getPermissionController().getNormVsvList(perm.getId());
					for(NormSP norm : normList) {
						if(norm.getYear() == y ) {
							for(int i=1; i<5; i++) { // не берем год, делим на 4 кв.
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								PaymentPollutantDetails pp = pollMap.get(key);
								if(pp == null)
									pp = new PaymentPollutantDetails(norm.getCode(), "");
								// The quarter's VSV is a quarter of the VSV norm's pdvY, set on
								// the existing entry when there is one.
								pp.setEmissionVsv(norm.getPdvY()/4);
								pollMap.put(key, pp);
							}
						}
					}
				}
				
				params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
				for(int i=1; i<5; i++) { //Учитываем только кварталы, без года (суммируется по вещ.)
					// Each of the four quarterly inventories is paired only with norms keyed by
					// the same quarter.
					Inventory inv = getInventoryController().getInventory(taskParams.getYear(), i, nuCode, taskParams.getRegionCode());
					for(EmissionSource es : inv.getSources()) {
						for(PollutantES pp : es.getPollutants()) {
							String ind = I_OTHER;
							double k = 1;
							try {
								Pollutant poll = getPollutantsController().getPollutant(pp.getCode()); 
							
								switch (pp.getCode()) {
								case(NO): ind = I_NO; k= NO_K; break;
								case(NO2): ind = I_NO; break;
								case(SO2): ind = I_SO; break;
								case(CO): ind = I_CO; break;
								case(CH4): ind = I_CH; break;
								case(CHn): ind = I_CH; break;
								case(BENZ): ind = I_BENZ; break;
								default:
									if(poll != null) {
										if(poll.isHard()) 
											ind = I_HARD;
										else 
											if(poll.isLos()) 
												ind = I_LOS;
									}
								}
							}catch(WeldalinException e) {e.printStackTrace();}
							//группы веществ
							addZWGroupData(report, es.isFlare(), ind, i, pp, k);
	
							//нормативы
							NormKey key = new NormKey(i, es.getNumber(), pp.getCode());
							PaymentPollutantDetails ppd = pollMap.get(key);
							if(ppd == null) 
								ppd = new PaymentPollutantDetails(pp.getCode(), "");
							// The map entry itself receives fact, so the same object carries norm
							// and fact into addPermissionData. A source and code without a norm
							// gets a fresh entry with zero PDV and VSV, so all of it is over the
							// limit.
							ppd.setEmissionFact( pp.getEmissionY()*k);
							ppd.setEmissionOverLim(ppd.getEmissionFact() - ppd.getEmissionPdv() - ppd.getEmissionVsv());
							if(ppd.getEmissionOverLim()<0)
								ppd.setEmissionOverLim(0d);
							
							// Written only at quarter i; no year total is added in this mode.
							addPermissionData(report, es.isFlare(), i, ppd);
						}
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					report.addValue(HotBedGazPart, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				
			}
		} catch (DaoException | ServiceLocatorException e) {
			e.printStackTrace();
		}

		return report;
	}



	/**
	 * Builds the year and the quarters together. Keys and inventories run over periods 0 to 4,
	 * where 0 holds the full annual norm and 1 to 4 hold a quarter each. The permission query is
	 * built with 0 in place of the report year.
	 */
	public ReportData getReportData_0(List<String> nuCodes) {
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		try {
			for(String nuCode: nuCodes) { 
	
				TaskParams params = new TaskParams(regions, true, 0, taskParams.getPeriod(), nuCode);
	
				List<PermissionShort> permList = getPermissionController().getPermissionList(params);

				Map<NormKey, PaymentPollutantDetails> pollMap = new HashMap<>();
				for(PermissionShort perm : permList) {
					int y = params.getYear()-perm.getStartYear();
					List<NormSP> normList = getPermissionController().getNormList(perm.getId());
					for(NormSP norm : normList) 
						if(norm.getYear() == y ) {
							for(int i=0; i<5; i++) { // год целиком, кварталы - по 1/4
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								PaymentPollutantDetails pp = new PaymentPollutantDetails(norm.getCode(), "");
								// A pdvY of 8 t is stored as 8 at period 0 and as 2 at each
								// quarter.
								if(i==0)
									pp.setEmissionPdv(norm.getPdvY());
								else
									pp.setEmissionPdv(norm.getPdvY()/4);
								pollMap.put(key, pp);
							}
						}

					normList = getPermissionController().getNormVsvList(perm.getId());
					for(NormSP norm : normList) 
						if(norm.getYear() == y ) {
							for(int i=0; i<5; i++) { // год целиком, кварталы - по 1/4
								NormKey key = new NormKey(i, norm.getSourceNumber(), norm.getCode()); 
								PaymentPollutantDetails pp = pollMap.get(key);
								if(pp == null) 
									pp = new PaymentPollutantDetails(norm.getCode(), "");
								// The annual figure goes to period 0 and a quarter of it to each
								// quarter, set on the entry the lookup returns.
								if(i==0)
									pp.setEmissionVsv(norm.getPdvY());
								else
									pp.setEmissionVsv(norm.getPdvY()/4);
							}
						}
				}

				params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
				// Period 0 loads the yearly inventory and periods 1 to 4 load the quarterly ones.
				// Each is compared with the norm of the same period and written at that period.
				for(int i=0; i<5; i++) { //год и кварталы
					Inventory inv = getInventoryController().getInventory(taskParams.getYear(), i, nuCode, taskParams.getRegionCode());
					for(EmissionSource es : inv.getSources()) {
						for(PollutantES pp : es.getPollutants()) {
							String ind = I_OTHER;
							double k = 1;
							try {
								Pollutant poll = getPollutantsController().getPollutant(pp.getCode()); 
							
								switch (pp.getCode()) {
								case(NO): ind = I_NO; k= NO_K; break;
								case(NO2): ind = I_NO; break;
								case(SO2): ind = I_SO; break;
								case(CO): ind = I_CO; break;
								case(CH4): ind = I_CH; break;
								case(CHn): ind = I_CH; break;
								case(BENZ): ind = I_BENZ; break;
								default:
									if(poll != null) {
										if(poll.isHard()) 
											ind = I_HARD;
										else 
											if(poll.isLos()) 
												ind = I_LOS;
									}
								}
							}catch(WeldalinException e) {e.printStackTrace();}
							//группы веществ
							addZWGroupData(report, es.isFlare(), ind, i, pp, k);
	
							//нормативы
							NormKey key = new NormKey(i, es.getNumber(), pp.getCode());
							PaymentPollutantDetails ppd = pollMap.get(key);
							if(ppd == null) 
								ppd = new PaymentPollutantDetails(pp.getCode(), "");
							ppd.setEmissionFact( pp.getEmissionY()*k);
							ppd.setEmissionOverLim(ppd.getEmissionFact() - ppd.getEmissionPdv() - ppd.getEmissionVsv());
							if(ppd.getEmissionOverLim()<0)
								ppd.setEmissionOverLim(0d);
							
							addPermissionData(report, es.isFlare(), i, ppd);
						}
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					report.addValue(HotBedGazPart, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				
			}
		} catch (DaoException | ServiceLocatorException e) {
			e.printStackTrace();
		}

		return report;
	}

	
	/**
	 * Payment mode. Figures come from the PDV, VSV and over-limit split already stored on payment
	 * records rather than from inventories and norms. There are three passes: regular payments,
	 * PNG payments requested with an empty region, and the flare payment. Each value is written at
	 * the payment's own period.
	 */
	public ReportData getReportData_Pay(List<String> nuCodes) {
		mode=1;
		ReportData report = new ReportData(TITLES); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		try {
			for(String nuCode: nuCodes) { 
				TaskParams params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
	
				List<Payment> payments = getPaymentController().getPaymentList(params);	
				// Only payments whose region string is longer than two characters count in this
				// pass. getPollutants is called on the field that getPaymentController has just
				// filled.
				for(Payment p : payments) 
					if(p.getRegion().length()>2) 
						for(PaymentPollutant pp : paymentController.getPollutants(p.getId())) {
							// There is no local handler here. A WeldalinException from this lookup
							// leaves the whole method through the outer catch, which drops every
							// remaining nuCode.
							Pollutant poll = getPollutantsController().getPollutant(pp.getCode());
							String ind = I_OTHER;
							double k = 1;
							switch (pp.getCode()) {
							case(NO): ind = I_NO; k= NO_K; break;
							case(NO2): ind = I_NO; break;
							case(SO2): ind = I_SO; break;
							case(CO): ind = I_CO; break;
							case(CH4): ind = I_CH; break;
							case(CHn): ind = I_CH; break;
							case(BENZ): ind = I_BENZ; break;
							default:
								if(poll != null) {
									if(poll.isHard()) 
										ind = I_HARD;
									else 
										if(poll.isLos()) 
											ind = I_LOS;
								}
							}
							// The three parts are rounded first and fact is their sum, so the
							// totals always equal the shown parts. For example, PDV 1.2, VSV 0.3
							// and over-limit 0.5 give a fact of 2.0.
							Double pdv = Utilities.round(pp.getEmissionPdv()*k, ROUNDALL);
							Double vsv = Utilities.round(pp.getEmissionVsv()*k, ROUNDALL);
							Double over = Utilities.round(pp.getEmissionOverLim()*k, ROUNDALL);
							Double fact = pdv + vsv + over;				
							
							report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
							// The non-PNG group row takes the stored emissionFact, rounded, while
							// the overall group row takes the sum of the parts. The two differ
							// when the stored fact is not PDV + VSV + over-limit.
							report.addValue(VAL_EM_ZW + ind, p.getPeriod(), Utilities.round(pp.getEmissionFact()*k, pp.getCode() == BENZ ? 11 : ROUNDALL));

							report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
							report.addValue(VAL_EM_ZW, p.getPeriod(), fact);
							
							report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
							report.addValue(VAL_EM_SUM + PDV, p.getPeriod(), pdv);				
							report.addValue(VAL_EM_SUM + VSV, p.getPeriod(), vsv);				
							report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), over);				

							report.addValue(VAL_EM, p.getPeriod(), fact);
							report.addValue(VAL_EM + PDV, p.getPeriod(), pdv);				
							report.addValue(VAL_EM + VSV, p.getPeriod(), vsv);				
							report.addValue(VAL_EM + OVERLIM, p.getPeriod(), over);				
						}

				//пнг
				TaskParams pngParams = new TaskParams("", params.getYear(), params.getPeriod(), params.getNuCode());
				payments = getPaymentController().getPaymentList(pngParams);
				for(Payment p : payments) 
					for(PaymentPollutant pp : paymentController.getPollutants(p.getId())) {
						Pollutant poll = getPollutantsController().getPollutant(pp.getCode());
						String ind = I_OTHER;
						double k = 1;
						switch (pp.getCode()) {
						case(NO): ind = I_NO; k= NO_K; break;
						case(NO2): ind = I_NO; break;
						case(SO2): ind = I_SO; break;
						case(CO): ind = I_CO; break;
						case(CH4): ind = I_CH; break;
						case(CHn): ind = I_CH; break;
						case(BENZ): ind = I_BENZ; break;
						default:
							if(poll != null) {
								if(poll.isHard()) 
									ind = I_HARD;
								else 
									if(poll.isLos()) 
										ind = I_LOS;
							}
						}
						Double pdv = Utilities.round(pp.getEmissionPdv()*k, ROUNDALL);
						Double vsv = Utilities.round(pp.getEmissionVsv()*k, ROUNDALL);
						Double over = Utilities.round(pp.getEmissionOverLim()*k, ROUNDALL);
						Double fact = pdv + vsv + over;				
						
						report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG_ZW + ind, p.getPeriod(), Utilities.round(pp.getEmissionFact()*k, pp.getCode() == BENZ ? 11 : ROUNDALL));

						report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG_ZW, p.getPeriod(), fact);
						
						report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
						report.addValue(VAL_EM_SUM + PDV, p.getPeriod(), pdv);				
						report.addValue(VAL_EM_SUM + VSV, p.getPeriod(), vsv);				
						report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), over);				

						report.addValue(VAL_EM_PNG, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG + PDV, p.getPeriod(), pdv);				
						report.addValue(VAL_EM_PNG + VSV, p.getPeriod(), vsv);				
						report.addValue(VAL_EM_PNG + OVERLIM, p.getPeriod(), over);				
					}

				//факелы
				Payment p = getFlambeauController().getPayment(pngParams);
				if( p != null) {
					for(PaymentPollutant pp : p.getPollutants()) {
						Pollutant poll = getPollutantsController().getPollutant(pp.getCode());
						String ind = I_OTHER;
						double k = 1;
						switch (pp.getCode()) {
						case(NO): ind = I_NO; k= NO_K; break;
						case(NO2): ind = I_NO; break;
						case(SO2): ind = I_SO; break;
						case(CO): ind = I_CO; break;
						case(CH4): ind = I_CH; break;
						case(CHn): ind = I_CH; break;
						case(BENZ): ind = I_BENZ; break;
						default:
							if(poll != null) {
								if(poll.isHard()) 
									ind = I_HARD;
								else 
									if(poll.isLos()) 
										ind = I_LOS;
							}
						}
						// Only emissionFact is used here; no PDV, VSV or over-limit values are
						// read from the flare payment.
						Double fact = Utilities.round(pp.getEmissionFact()*k, ROUNDALL);				
						
						report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG_ZW + ind, p.getPeriod(), Utilities.round(pp.getEmissionFact()*k, pp.getCode() == BENZ ? 11 : ROUNDALL));

						report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG_ZW, p.getPeriod(), fact);
						
						report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
						report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), fact);				

						report.addValue(VAL_EM_PNG, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG + OVERLIM, p.getPeriod(), fact);				
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					report.addValue(HotBedGazPart, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				
			}
		} catch (DaoException | ServiceLocatorException | WeldalinException e) {
			e.printStackTrace();
		}

		return report;
	}
	
	/**
	 * Same three payment passes as getReportData_Pay, laid out for TITLES2. Non-PNG figures go to
	 * 2.1.6 and 2.1.7. PNG and flare substances are listed one by one through addZV: the
	 * within-norm part under 2.1.4 and the over-limit part under 2.1.5.
	 */
	public ReportData getReportData_PayZV(List<String> nuCodes) {
		mode=2;
		ReportData report = new ReportData(TITLES2); 
		String[] regions = new String[] {taskParams.getRegionCode()}; 
		try {
			for(String nuCode: nuCodes) { 
				TaskParams params = new TaskParams(regions, true, taskParams.getYear(), taskParams.getPeriod(), nuCode);
	
				// Regular payments are classified into substance groups exactly as in
				// getReportData_Pay.
				List<Payment> payments = getPaymentController().getPaymentList(params);	
				for(Payment p : payments) 
					if(p.getRegion().length()>2) 
						for(PaymentPollutant pp : paymentController.getPollutants(p.getId())) {
							Pollutant poll = getPollutantsController().getPollutant(pp.getCode());
							String ind = I_OTHER;
							double k = 1;
							switch (pp.getCode()) {
							case(NO): ind = I_NO; k= NO_K; break;
							case(NO2): ind = I_NO; break;
							case(SO2): ind = I_SO; break;
							case(CO): ind = I_CO; break;
							case(CH4): ind = I_CH; break;
							case(CHn): ind = I_CH; break;
							case(BENZ): ind = I_BENZ; break;
							default:
								if(poll != null) {
									if(poll.isHard()) 
										ind = I_HARD;
									else 
										if(poll.isLos()) 
											ind = I_LOS;
								}
							}
							Double pdv = Utilities.round(pp.getEmissionPdv()*k, ROUNDALL);
							Double vsv = Utilities.round(pp.getEmissionVsv()*k, ROUNDALL);
							Double over = Utilities.round(pp.getEmissionOverLim()*k, ROUNDALL);
							Double fact = pdv + vsv + over;				
							
							report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
							// Group rows here use VAL_EM_ZW2 (2.1.7), the per-substance non-PNG
							// block of TITLES2.
							report.addValue(VAL_EM_ZW2 + ind, p.getPeriod(), Utilities.round(pp.getEmissionFact()*k, pp.getCode() == BENZ ? 11 : ROUNDALL));

							report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
							report.addValue(VAL_EM_ZW2, p.getPeriod(), fact);
							
							report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
							report.addValue(VAL_EM_SUM + PDV, p.getPeriod(), pdv);				
							report.addValue(VAL_EM_SUM + VSV, p.getPeriod(), vsv);				
							report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), over);				

							report.addValue(VAL_EM2, p.getPeriod(), fact);
							report.addValue(VAL_EM2 + PDV, p.getPeriod(), pdv);				
							report.addValue(VAL_EM2 + VSV, p.getPeriod(), vsv);				
							report.addValue(VAL_EM2 + OVERLIM, p.getPeriod(), over);				
						}

				//пнг
				TaskParams pngParams = new TaskParams("", params.getYear(), params.getPeriod(), params.getNuCode());
				payments = getPaymentController().getPaymentList(pngParams);
				for(Payment p : payments) 
					for(PaymentPollutant pp : paymentController.getPollutants(p.getId())) {
						// Here ind is the pollutant code itself, not a group suffix. addZV
						// receives it together with the pollutant's name.
						int ind = pp.getCode();
						double k = 1;
						Double pdv = Utilities.round(pp.getEmissionPdv()*k, ROUNDALL);
						Double vsv = Utilities.round(pp.getEmissionVsv()*k, ROUNDALL);
						Double over = Utilities.round(pp.getEmissionOverLim()*k, ROUNDALL);
						Double fact = pdv + vsv + over;				
						
						report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
						// The within-norm entry is PDV plus VSV times k, and the over-limit entry
						// is the over-limit value times k. With k = 1, PDV 1.0, VSV 0.2 and
						// over-limit 0.3 give 1.2 and 0.3.
						report.addZV(VAL_EM_PNG_ZW, ind, p.getPeriod(), pp.getName(), Utilities.round(pdv + vsv * k, pp.getCode() == BENZ ? 11 : ROUNDALL));
						report.addZV(VAL_EM_PNG_SLIM, ind, p.getPeriod(), pp.getName(), Utilities.round(over * k, pp.getCode() == BENZ ? 11 : ROUNDALL));

						report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
						// Block totals for 2.1.4 and 2.1.5 take the same split without k, which is
						// always 1 here.
						report.addValue(VAL_EM_PNG_ZW, p.getPeriod(), pdv + vsv);
						report.addValue(VAL_EM_PNG_SLIM, p.getPeriod(), over);
						
						report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
						report.addValue(VAL_EM_SUM + PDV, p.getPeriod(), pdv);				
						report.addValue(VAL_EM_SUM + VSV, p.getPeriod(), vsv);				
						report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), over);				

						report.addValue(VAL_EM_PNG, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG + PDV, p.getPeriod(), pdv);				
						report.addValue(VAL_EM_PNG + VSV, p.getPeriod(), vsv);				
						report.addValue(VAL_EM_PNG + OVERLIM, p.getPeriod(), over);				
					}

				//факелы
				Payment p = getFlambeauController().getPayment(pngParams);
				// Flares carry only a fact, and all of it is listed per substance under the
				// over-limit block 2.1.5.
				if( p != null) {
					for(PaymentPollutant pp : p.getPollutants()) {
						double k = 1;
						int ind = pp.getCode();
						Double fact = Utilities.round(pp.getEmissionFact()*k, ROUNDALL);				
						
						report.addValue(VAL_EM_SUM_ZW + ind, p.getPeriod(), fact);
						report.addZV(VAL_EM_PNG_SLIM, ind, p.getPeriod(), pp.getName(), Utilities.round(pp.getEmissionFact()*k, pp.getCode() == BENZ ? 11 : ROUNDALL));

						report.addValue(VAL_EM_SUM_ZW, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG_SLIM, p.getPeriod(), fact);
						
						report.addValue(VAL_EM_SUM, p.getPeriod(), fact);
						report.addValue(VAL_EM_SUM + OVERLIM, p.getPeriod(), fact);				

						report.addValue(VAL_EM_PNG, p.getPeriod(), fact);
						report.addValue(VAL_EM_PNG + OVERLIM, p.getPeriod(), fact);				
					}
				}
				
				//парниковые газы
				HotbedGasCalc hotbedGasCalc = new HotbedGasCalc(params.getNuCode(), params.getYear(), params.getRegionCode());
				HotbedGasCalcController controller = new HotbedGasCalcControllerDAO();
				controller.loadHotbedGasCalc(hotbedGasCalc);
				
			    for(PNGCalc calc : hotbedGasCalc.getPNGCalcList()) {
					// Greenhouse gases go to 2.1.9, the block number TITLES2 uses, with the same
					// per-gas formula as the other modes.
					report.addValue(HotBedGazPart2, 0, calc.getECO2());
					report.addValue(HotBedGazPart2+HotBedGaz1, 0, calc.getECO2());
					report.addValue(HotBedGazPart2+HotBedGaz1+HB_CO2, 0, PG_ZV.getFromCode(CO2).getKoef()*calc.getZV(CO2));
					report.addValue(HotBedGazPart2+HotBedGaz1+HB_CH4, 0, PG_ZV.getFromCode(CH4).getKoef()*calc.getZV(CH4));
					report.addValue(HotBedGazPart2+HotBedGaz1+HB_N2O, 0, PG_ZV.getFromCode(N2O).getKoef()*calc.getZV(N2O));
			    }				

			}
		} catch (DaoException | ServiceLocatorException | WeldalinException e) {
			e.printStackTrace();
		}

		return report;
	}


	/**
	 * Loads the template from the classpath, rounds the row values, and shows the report with a
	 * titles data set and a data set of rows. If the template is missing, a LoadReportException is
	 * thrown and caught, its stack trace is printed, and null is returned.
	 */
	@Override
	public ReportEditor getReport(ReportData reportData, boolean show) {
		try {
			URL url = getClass().getResource("/weldalin/ecosafe/air/reports/templates/NegativImpact.jdbr");
			if(url == null)
				throw new LoadReportException("Не найден шаблон печати - NegativImpact.jdbr");
			Collection<ReportDataSet> dataSetList = new ArrayList<ReportDataSet>();
			Map<Object, Object> vars = new HashMap<Object, Object>();
			// The report year is passed to the template as the variable year.
			vars.put("year", new Integer(taskParams.getYear()));
			Collection<ReportLine> reportList = reportData.getData();
			//округление
			for(ReportLine line : reportList) {
				// Value slots 0 to 4 of each row are rounded with ROUNDALL unless null. Rows whose
				// number ends in .7 keep their precision for benzo(a)pyrene; because 2.1.7 itself
				// ends in .7, it is skipped too.
				for(int i=0; i<5; i++) {
					if(!line.number.endsWith(I_BENZ) && line.values[i] != null)
						line.values[i] = Utilities.round(line.values[i], ROUNDALL);
				}
			}
			// The section headings are registered as titles and the rows as data.
			dataSetList.add(new ArrayDataSet("titles", MTITLES));
			dataSetList.add(new IterableDataSet("data", reportList));
			// The editor is kept in reportEditor as well as returned.
			reportEditor = JDBReport.showReport(shell, url, dataSetList, vars, show);
			return reportEditor;
		} catch (LoadReportException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ReportEditor getReport(List<String> nuCodes, boolean show) {
		// Builds the data for the current extMode, then renders it.
		return getReport(getReportData(nuCodes), show);
	}
	
	/**
	 * Section headings. Index 1 (2.1) also supplies getTitle and getNumber.
	 */
	static final MTitles[] MTITLES = {
		new MTitles("II", "НЕГАТИВНОЕ ВОЗДЕЙСТВИЕ НА ОКРУЖАЮЩУЮ СРЕДУ"),
		new MTitles("2.1", "Выбросы вредных (загрязняющих) веществ в атмосферный воздух")};
	
	/**
	 * Report row numbers. Several share a value: VAL_EM_PNG_ZW and VAL_EM_PNG_PDV are both 2.1.4,
	 * VAL_EM and VAL_EM_PNG_SLIM are both 2.1.5, and VAL_EM_ZW and VAL_EM2 are both 2.1.6. The
	 * heading a number shows depends on whether TITLES or TITLES2 is in use.
	 */
	static final String VAL_EM_SUM = "2.1.1";
	static final String VAL_EM_SUM_ZW = "2.1.2";
	static final String VAL_EM_PNG = "2.1.3";
	static final String VAL_EM_PNG_ZW = "2.1.4";
	static final String VAL_EM = "2.1.5";
	static final String VAL_EM_ZW = "2.1.6";
	static final String VAL_EM_PNG_PDV = "2.1.4";
	static final String VAL_EM_PNG_SLIM = "2.1.5";
	static final String VAL_EM2 = "2.1.6";
	static final String VAL_EM_ZW2 = "2.1.7";
	
	/**
	 * Suffixes appended to a total row for its within-norm, VSV and over-limit parts; 2.1.1 plus
	 * .3 gives 2.1.1.3.
	 */
	static final String PDV = ".1";
	static final String VSV = ".2";
	static final String OVERLIM = ".3";
	
	/**
	 * Substance group suffixes chosen by the classification switches. getReport tests I_BENZ with
	 * endsWith to leave those rows unrounded.
	 */
	static final String I_HARD = ".1";
	static final String I_SO = ".2";
	static final String I_CO = ".3";
	static final String I_NO= ".4";
	static final String I_CH = ".5";
	static final String I_LOS = ".6";
	static final String I_BENZ = ".7";
	static final String I_OTHER = ".8";
	
	static final String HotBedGazPart = "2.1.8";
	static final String HotBedGazPart2 = "2.1.9";
	static final String HotBedGaz1 = ".1";

	static final String HB_CO2 = ".1";
	static final String HB_CH4 = ".2";
	static final String HB_N2O = ".3";

	/**
	 * Scope II and III suffixes. They appear only as heading rows and receive no values in this
	 * class.
	 */
	static final String HotBedGaz2 ="."+2;
	static final String HotBedGaz3 ="."+3;
	
	/**
	 * Rows of number, heading and unit. Every builder except getReportData_PayZV creates its
	 * ReportData with this table.
	 */
	final static String[][] TITLES = {
		{VAL_EM_SUM, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух, всего:<br>в т.ч.</b>:", "т"},
		{VAL_EM_SUM + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM_SUM + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM_SUM + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},
		{VAL_EM_SUM_ZW, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух по конкретным веществам, всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM_SUM_ZW + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_SUM_ZW + I_SO, "  диоксида серы", "т"},
		{VAL_EM_SUM_ZW + I_CO, "  оксида углерода", "т"},
		{VAL_EM_SUM_ZW + I_NO, "  оксидов азота", "т"},
		{VAL_EM_SUM_ZW + I_CH, "  углеводородов (без летучих органических соединений)", "т"},
		{VAL_EM_SUM_ZW + I_LOS, "  летучих органических соединений", "т"},
		{VAL_EM_SUM_ZW + I_BENZ, "  бенз(а)пирена", "т"},
		{VAL_EM_SUM_ZW + I_OTHER, "  прочие газообразные и жидкие", "т"},

		{VAL_EM_PNG, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух от сжигания/рассеивания ПНГ</b>", "т"},
		{VAL_EM_PNG + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM_PNG + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM_PNG + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},

		{VAL_EM_PNG_ZW, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух от сжигания/рассеивания ПНГ по конкретным веществам, всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM_PNG_ZW + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_PNG_ZW + I_SO, "  диоксида серы", "т"},
		{VAL_EM_PNG_ZW + I_CO, "  оксида углерода", "т"},
		{VAL_EM_PNG_ZW + I_NO, "  оксидов азота", "т"},
		{VAL_EM_PNG_ZW + I_CH, "  углеводородов (без летучих органических соединений)", "т"},
		{VAL_EM_PNG_ZW + I_LOS, "  летучих органических соединений", "т"},
		{VAL_EM_PNG_ZW + I_BENZ, "  бенз(а)пирена", "т"},
		{VAL_EM_PNG_ZW + I_OTHER, "  прочие газообразные и жидкие", "т"},

		{VAL_EM, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух (за исключением выбросов от сжигания/рассеивания ПНГ), всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},

		{VAL_EM_ZW, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух по конкретным веществам (за исключением выбросов от сжигания/рассеивания ПНГ), всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM_ZW + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_ZW + I_SO, "  диоксида серы", "т"},
		{VAL_EM_ZW + I_CO, "  оксида углерода", "т"},
		{VAL_EM_ZW + I_NO, "  оксидов азота", "т"},
		{VAL_EM_ZW + I_CH, "  углеводородов (без летучих органических соединений)", "т"},
		{VAL_EM_ZW + I_LOS, "  летучих органических соединений", "т"},
		{VAL_EM_ZW + I_BENZ, "  бенз(а)пирена", "т"},
		{VAL_EM_ZW + I_OTHER, "  прочие газообразные и жидкие", "т"},

		{VAL_EM_ZW2, "<b>Фактически уловлено, обезврежено загрязняющих веществ:<br>в т.ч.:</b>", "т"},
		{VAL_EM_ZW2 + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_ZW2 + I_SO, "  диоксида серы", "т"},
		{VAL_EM_ZW2 + I_CO, "  оксида углерода", "т"},
		{VAL_EM_ZW2 + I_NO, "  оксидов азота", "т"},

		{HotBedGazPart, 
			"<b>Фактический выброс парниковых газов, всего:<br>в т.ч.:</b>", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz1, 
			"  Полные прямые выбросы в атмосферный воздух парниковых газов (область охвата I)", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz1+HB_CO2, "    CO2", "CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz1+HB_CH4, "    CH4", "CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz1+HB_N2O, "    N2O", "CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz2, 
			"  Полные косвенные выбросы в атмосферный воздух парниковых газов (область охвата II)", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart+HotBedGaz3, 
			"  Прочие существенные косвенные выбросы парниковых газов (область охвата III)", 
			"CO<sub>2</sub>-экв"}
	};	
	
	
	/**
	 * Layout for the per-substance payment mode. 2.1.4 and 2.1.5 become PNG within-norm and
	 * over-limit headings with no fixed group rows. 2.1.6 and 2.1.7 carry the non-PNG figures, and
	 * the literal 2.1.8 rows list captured substances.
	 */
	final static String[][] TITLES2 = {
		{VAL_EM_SUM, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух, всего:<br>в т.ч.</b>:", "т"},
		{VAL_EM_SUM + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM_SUM + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM_SUM + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},
		{VAL_EM_SUM_ZW, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух по конкретным веществам, всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM_SUM_ZW + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_SUM_ZW + I_SO, "  диоксида серы", "т"},
		{VAL_EM_SUM_ZW + I_CO, "  оксида углерода", "т"},
		{VAL_EM_SUM_ZW + I_NO, "  оксидов азота", "т"},
		{VAL_EM_SUM_ZW + I_CH, "  углеводородов (без летучих органических соединений)", "т"},
		{VAL_EM_SUM_ZW + I_LOS, "  летучих органических соединений", "т"},
		{VAL_EM_SUM_ZW + I_BENZ, "  бенз(а)пирена", "т"},
		{VAL_EM_SUM_ZW + I_OTHER, "  прочие газообразные и жидкие", "т"},

		{VAL_EM_PNG, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух от сжигания/рассеивания ПНГ</b>", "т"},
		{VAL_EM_PNG + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM_PNG + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM_PNG + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},

		{VAL_EM_PNG_ZW, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух от сжигания/рассеивания ПНГ по конкретным веществам в пределах установленных нормативов допустимого выброса, всего:<br>в т.ч.:</b>", "т"},

		{VAL_EM_PNG_SLIM, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух от сжигания/рассеивания ПНГ по конкретным веществам сверх разрешенных показателей, в т.ч. в отсутствие разрешения, всего:<br>в т.ч.:</b>", "т"},

		{VAL_EM2, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух (за исключением выбросов от сжигания/рассеивания ПНГ), всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM2 + PDV, "  в пределах установленных нормативов допустимого выброса", "т"},
		{VAL_EM2 + VSV, "  сверх установленных нормативов допустимого выброса, в пределах установленных лимитов (ВСВ)", "т"},
		{VAL_EM2 + OVERLIM, "  сверх разрешенных показателей, в т.ч. в отсутствие разрешения", "т"},

		{VAL_EM_ZW2, "<b>Валовый выброс загрязняющих веществ в атмосферный воздух по конкретным веществам (за исключением выбросов от сжигания/рассеивания ПНГ), всего:<br>в т.ч.:</b>", "т"},
		{VAL_EM_ZW2 + I_HARD, "  твердых веществ", "т"},
		{VAL_EM_ZW2 + I_SO, "  диоксида серы", "т"},
		{VAL_EM_ZW2 + I_CO, "  оксида углерода", "т"},
		{VAL_EM_ZW2 + I_NO, "  оксидов азота", "т"},
		{VAL_EM_ZW2 + I_CH, "  углеводородов (без летучих органических соединений)", "т"},
		{VAL_EM_ZW2 + I_LOS, "  летучих органических соединений", "т"},
		{VAL_EM_ZW2 + I_BENZ, "  бенз(а)пирена", "т"},
		{VAL_EM_ZW2 + I_OTHER, "  прочие газообразные и жидкие", "т"},

		{"2.1.8", "<b>Фактически уловлено, обезврежено загрязняющих веществ:<br>в т.ч.:</b>", "т"},
		{"2.1.8" + I_HARD, "  твердых веществ", "т"},
		{"2.1.8" + I_SO, "  диоксида серы", "т"},
		{"2.1.8" + I_CO, "  оксида углерода", "т"},
		{"2.1.8" + I_NO, "  оксидов азота", "т"},

		{HotBedGazPart2, 
			"<b>Фактический выброс парниковых газов, всего:<br>в т.ч.:</b>", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz1, 
			"  Полные прямые выбросы в атмосферный воздух парниковых газов (область охвата I)", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz1+HB_CO2, "    CO2", "CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz1+HB_CH4, "    CH4", "CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz1+HB_N2O, "    N2O", "CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz2, 
			"  Полные косвенные выбросы в атмосферный воздух парниковых газов (область охвата II)", 
			"CO<sub>2</sub>-экв"},
		{HotBedGazPart2+HotBedGaz3, 
			"  Прочие существенные косвенные выбросы парниковых газов (область охвата III)", 
			"CO<sub>2</sub>-экв"}
	};
	
	
	@Override
	public String getTitle() {
		// The plugin's title and number both come from the 2.1 heading.
		return MTITLES[1].getTitle();
	}

	@Override
	public String getNumber() {
		return MTITLES[1].getNumber();
	}

	/**
	 * The labels are created once. Their order is the index getReportData dispatches on: quarters,
	 * quarters with a year sum, year, payments, payments per substance. Reordering or inserting
	 * labels changes which builder each label selects.
	 */
	@Override
	public List<String> getExtModeList() {
		if(formModeList == null) {
			formModeList = new ArrayList<String>();
			formModeList.add("Данные по кварталам");
			formModeList.add("Данные по кварталам с суммацией в год");
			formModeList.add("Годовые данные");
			formModeList.add("Годовые данные по плате");
			formModeList.add("Годовые данные по плате по отдельным веществам");
		}
		return formModeList;
	}
	
}
