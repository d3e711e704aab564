/*
 * Builds report books for air-emission tables from JDBReport templates on the classpath, filling
 * them with inventory, pollutant and maximum-concentration data for one region and nature user.
 * The constructor resolves the region list and nature user once, and every print method then
 * reuses them. Each print method opens its own template, copies the default variables into it,
 * registers one or more named data sets and returns a freshly created book. The static nested
 * classes are the row beans those data sets hold, plus a sort key and a unit group used while
 * building table 2.3.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.air.Pollutant;
import weldalin.common.air.SumGroup;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantNorm;
import weldalin.ecosafe.air.pdv.MaxPollutant;
import weldalin.ecosafe.air.pdv.MaxSource;
import weldalin.ecosafe.air.pdv.TomPDVController;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.Utilities;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

public class ReportEmissionParams {

	public final static String TEMPLATE_PATH = "/weldalin/ecosafe/air/pdv/template/";
	private TomPDVController controller;
	private TaskParams params;
	private RegionsList regionsList;
	private INatureUser nu;
	
	/**
	 * Builds a region list holding only the task's region code. The nature user is looked up only
	 * when the task params carry a nature-user code, so nu stays null otherwise. Service-lookup
	 * failures are rethrown wrapped in WeldalinException.
	 */
	public ReportEmissionParams(TomPDVController controller, TaskParams params) throws WeldalinException {
		this.controller = controller;
		this.params = params;
		
		try {
			String[] regs = { params.getRegionCode() };
			regionsList = controller.getRegionController().createRegionList(regs, false);
			if (params.getNuCode() != null) {
				nu = controller.getNatureUserController().findINatureUser(params.getNuCode());
			}
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}
	
	public ReportBook printTable23() throws WeldalinException {

		// Every print method opens a new template book, so repeated calls never share template
		// state. Only LoadReportException, DaoException and ServiceLocatorException are caught,
		// and each is rethrown wrapped in WeldalinException.
		URL url = getClass().getResource(TEMPLATE_PATH + "paramemiss.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			// Default variables are set on the template before any data set is added.
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, regionsList);
			for (Object key: vars.keySet()) {
				tbook.setVarValue(key, vars.get(key)); 
			}
			// Loads the inventory for the current nature user and region. It passes 0 and -1 as
			// the first two arguments and uses nu.getId(), so this table needs a nature user.
			Inventory inv = controller.getInventoryController().getInventory(0, -1, nu.getId(), params.getRegionCode());
			// The TreeMap orders sources by area, then by source number, through NumPlKey. A
			// second source with the same area and number replaces the first.
			Map<NumPlKey, EmissionSource> sourcesList = new TreeMap<NumPlKey, EmissionSource>();
			for (EmissionSource es: inv.getSources()) {
				sourcesList.put(new NumPlKey(es.getArea(), es.getNumber()), es);
			}
			List<Table23Row> rows = new ArrayList<Table23Row>();
			for (EmissionSource es: sourcesList.values()) {
				// Emission units and gas-cleaning lists are loaded on demand using the inventory's
				// year, period and nature-user code. They are stored back on the source, so later
				// reads see the loaded lists.
				if (es.getEmissions() == null) {
					es.setEmissions(controller.getInventoryController().getEmissionUnitsList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), es.getNumber()));
				}
				if (es.getGasCleaningList() == null) {
					es.setGasCleaningList(controller.getInventoryController().getGasCleaningList(inv.getYear(), inv.getPeriod(), inv.getNuCode(), es.getNumber()));
				}
				// group emission units by equipment name
				Map<String, UnitGroup> units = new HashMap<String, UnitGroup>();
				for (EmissionUnit eu: es.getEmissions()) {
					// Only units with at least one pollutant are counted. A unit with no equipment
					// falls into the group named by the empty string.
					if (eu.getPollutants().size() > 0) {
						String eqName = eu.getEquipment() != null ? eu.getEquipment().getName() : "";
						UnitGroup unit = units.get(eqName);
						if (unit == null) {
							unit = new UnitGroup(eqName, 1, (int)eu.getHoursYear());
							units.put(eqName, unit);
						} else {
							unit.count++;
							// The compound assignment truncates to int after adding. For example,
							// a first unit with 100.0 hours and a second with 250.5 give count 2
							// and hours 350.
							unit.hours += eu.getHoursYear();
						}
					}
				}
				// Groups are handed out one per pollutant row in HashMap iteration order, which is
				// unspecified. Once the groups run out, the remaining rows keep a null unit.
				List<UnitGroup> unitList = new ArrayList<UnitGroup>();
				unitList.addAll(units.values());
				for (PollutantES p: es.getPollutantsWithCleanInfo()) {
					Table23Row row = new Table23Row(es, p);
					if (unitList.size() > 0) {
						row.unit = unitList.remove(0);
					}
					// Cleaning columns are filled only when the pollutant has a positive kpdF.
					// Each gas-cleaning installation that lists this pollutant code appends its
					// equipment name and kpd on a new line.
					if (p.getKpdF() > 0) {
						for (GasCleaning gc: es.getGasCleaningList()) {
							CleaningPollutant cp = gc.getPollutant(p.getCode());
							if (cp != null) {
								if (gc.getCleaningEquipment() != null) {
									if (row.cleanName != null) {
										String cleanName = row.cleanName;
										row.cleanName = cleanName + "\n" + gc.getCleaningEquipment().getName();
									} else {
										row.cleanName = gc.getCleaningEquipment().getName();
									}
								}
								if (row.cleanKf != null) {
									String cleanKf = row.cleanKf;
									row.cleanKf = cleanKf + "\n" + gc.getKpd();
								} else {
									row.cleanKf = "" + gc.getKpd();
								}
								// cleanLevel is overwritten on each match, so it reflects the last
								// matching installation: that installation's kpdF, a newline, then
								// the pollutant's kpdF.
								row.cleanLevel = cp.getKpdF() + "\n" + p.getKpdF();
							}
						}
					}
					rows.add(row);
				}
			}
			tbook.addReportDataSet("sources", rows);
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}

		return tbook.createReportBook();
	}

	public ReportBook printTable31() throws WeldalinException {

		URL url = getClass().getResource(TEMPLATE_PATH + "table3_1.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, regionsList);
			for (Object key: vars.keySet()) {
				tbook.setVarValue(key, vars.get(key)); 
			}
			Inventory inv = controller.getInventoryController().getInventory(0, -1, nu.getId(), params.getRegionCode());
			PollutantsController pollController = controller.getInventoryController().getPollutantsController();
			
			SortedList list = new SortedList();
			List<SumGroup> groupSumList = null;
			// Keeps only pollutants with a positive yearly emission that the pollutant catalog
			// knows. Unknown codes are skipped silently.
			for (PollutantES p: inv.getSumPollutantList()) {
				if (p.getEmissionY() > 0) {
					Pollutant poll = pollController.getPollutant(p.getCode());
					if (poll != null) {
						Table31Row row = new Table31Row(poll, p.getEmissionY());
						list.add(row);
					}
				}
			}
			tbook.addReportDataSet("polls", list);
			
			// The codes are collected in the order the list holds the rows, and getSumGroups
			// receives them to build the grsum data set.
			int[] codes = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				codes[i] = ((Table31Row)list.get(i)).getCode();
			}
			groupSumList = pollController.getSumGroups(codes);
			tbook.addReportDataSet("grsum", groupSumList);
			
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}

		return tbook.createReportBook();
	}

	public ReportBook printTable35() throws WeldalinException {

		URL url = getClass().getResource(TEMPLATE_PATH + "table3_5.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, regionsList);
			for (Object key: vars.keySet()) {
				tbook.setVarValue(key, vars.get(key)); 
			}
			SortedList list = new SortedList();
			// Produces one row for each pair of a maximum-concentration pollutant and one of its
			// sources.
			for (MaxPollutant p: controller.getMaxPollutants(params.getNuCode(), params.getRegionCode())) {
				for (MaxSource ms: p.getSourceList()) {
					Table35Row row = new Table35Row(p, ms);
					list.add(row);
				}
			}
			tbook.addReportDataSet("ds1", list);
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

		return tbook.createReportBook();
	}

	public ReportBook printCalcPollNorm() throws WeldalinException {

		URL url = getClass().getResource(TEMPLATE_PATH + "calcnormpoll.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, regionsList);
			for (Object key: vars.keySet()) {
				tbook.setVarValue(key, vars.get(key)); 
			}
			// The calculated norms use the year from the task params.
			tbook.addReportDataSet("poll", controller.getInventoryController().getNormPolls(params.getNuCode(), params.getYear(), params.getRegionCode()));
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}

		return tbook.createReportBook();
	}
	
	public ReportBook printPollNorm() throws WeldalinException {

		URL url = getClass().getResource(TEMPLATE_PATH + "normpoll.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		try {
			tbook.open(url);
			Map<Object, Object> vars = JDBReport.getDefaultVars(params, nu, regionsList);
			for (Object key: vars.keySet()) {
				tbook.setVarValue(key, vars.get(key)); 
			}
			// The plain norm report passes 0 as the year, unlike printCalcPollNorm.
			List<PollutantNorm> list = controller.getInventoryController().getNormPolls(params.getNuCode(), 0, params.getRegionCode());
			List<MaxPollutant> maxList = controller.getMaxPollutants(params.getNuCode(), params.getRegionCode());
			for (PollutantNorm p: list) {
				// ArrayList.indexOf calls p.equals on each MaxPollutant, so PollutantNorm.equals
				// decides the match. For a matched pollutant, its cmh is set to that entry's
				// concJz.
				int i = maxList.indexOf(p);
				if (i >= 0) {
					p.setCmh(maxList.get(i).getConcJz());
				}
			}
			tbook.addReportDataSet("poll", list);
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}

		return tbook.createReportBook();
	}

	/**
	 * Sort key for sources: area first, then source number, each compared by subtraction.
	 */
	public static class NumPlKey implements Comparable<NumPlKey> {
		private int area;
		private int numSource;
		
		public NumPlKey(int area, int numSource) {
			this.area = area;
			this.numSource = numSource;
		}
		@Override
		public int compareTo(NumPlKey o) {
			int i = area - o.area;
			if (i == 0) {
				return numSource - o.numSource;
			} else {
				return i;
			}
		}
	}

	/**
	 * Aggregates emission units that share one equipment name: how many units there are and their
	 * summed yearly hours.
	 */
	public static class UnitGroup implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public String name;
		public int count;
		public int hours;
		
		public UnitGroup(String name, int count, int hours) {
			this.name = name;
			this.count = count;
			this.hours = hours;
		}
		
		public String getName() {
			return name;
		}
		public int getCount() {
			return count;
		}
		public int getHours() {
			return hours;
		}
	}

	/**
	 * Row of table 2.3, with one row per pollutant of a source. The cleaning fields stay null when
	 * no matching gas cleaning applies.
	 */
	public static class Table23Row implements Serializable {
		
		private static final long serialVersionUID = 1L;
		public EmissionSource source;
		public PollutantES poll;
		public UnitGroup unit;
		public String cleanName;
		public String cleanKf; 
		public String cleanLevel; 
		private double yearEmission;
		
		public Table23Row(EmissionSource es, PollutantES poll) {
			this.source = es;
			this.poll = poll;
			// The yearly emission is taken from the whole source, so every row of one source
			// carries the same value.
			this.yearEmission = es.sumEmissions();
		}
		
		/**
		 * Always reports 1, so a template can total rows by summing this column.
		 */
		public int getCount() {
			return 1;
		}
		public double getYearEmission() {
			return yearEmission;
		}
		public int getArea() {
			return source.getArea();
		}
		public UnitGroup getUnit() {
			return unit;
		}
	}
	
	public static class Table31Row implements Comparable<Table31Row> {

		private Pollutant poll;
		public double year;
		
		public Table31Row(Pollutant poll, double yearEmiss) {
			this.poll = poll;
			this.year = yearEmiss;
		}
		public int getCode() {
			return poll.getCode();
		}
		public String getName() {
			return poll.getName();
		}
		/**
		 * Returns the first positive value among pdmr, pdss, obuv and pdk, in that order, or 0
		 * when none is positive.
		 */
		public double getPdk() {
			if (poll.getPdmr() > 0) {
				return poll.getPdmr();
			} else if (poll.getPdss() > 0) {
				return poll.getPdss();
			} else if (poll.getObuv() > 0) {
				return poll.getObuv();
			} else if (poll.getPdk() > 0) {
				return poll.getPdk();
			}
			return 0;
		}
		public int getDangerClass() {
			return poll.getDangerClass();
		}
		/**
		 * Each quarter gets a quarter of the yearly emission, rounded to 8 decimals. For example,
		 * year 10 gives 2.5 for every quarter.
		 */
		public double getQ1() {
			return Utilities.round(year / 4, 8);
		}
		public double getQ2() {
			return Utilities.round(year / 4, 8);
		}
		public double getQ3() {
			return Utilities.round(year / 4, 8);
		}
		public double getQ4() {
			return Utilities.round(year / 4, 8);
		}
		/**
		 * Ranks the pollutant by which limit getPdk would use: 4 for pdmr, down to 1 for pdk, and
		 * 0 when none is positive.
		 */
		private int getOrder() {
			if (poll.getPdmr() > 0) {
				return 4;
			} else if (poll.getPdss() > 0) {
				return 3;
			} else if (poll.getObuv() > 0) {
				return 2;
			} else if (poll.getPdk() > 0) {
				return 1;
			} 
			return 0;
		}

		@Override
		public int compareTo(Table31Row o) {
			return this.getOrder() - o.getOrder();
		}
	}
	
	public static class Table35Row implements Comparable<Table35Row> {

		private MaxPollutant mp;
		private MaxSource ms;
		
		public Table35Row(MaxPollutant mp, MaxSource ms) {
			this.mp = mp;
			this.ms = ms;
		}
		public int getCode() {
			return mp.getCode();
		}
		public String getName() {
			return mp.getName();
		}
		public int getNumber() {
			return ms.getNumber();
		}
		public double getPercent() {
			return ms.getPercent();
		}
		/**
		 * Gives an empty string when the source has no workshop.
		 */
		public String getWorkshop() {
			return ms.getWorkshop() != null ? ms.getWorkshop().toString() : "";
		}
		public double getConcJz() {
			return mp.getConcJz();
		}
		public double getConcSzz() {
			return mp.getConcSzz();
		}
		public double getConcJzMg() {
			return mp.getConcJzMg();
		}
		public double getConcSzzMg() {
			return mp.getConcSzzMg();
		}
		@Override
		public int compareTo(Table35Row o) {
			int result = this.getCode() - o.getCode();
			if (result == 0) {
				result = getNumber() - o.getNumber();
			}
			return result;
		}
	}

}
