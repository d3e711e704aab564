/*
 * Builds four variants of one air-emissions summary report for the selected year and regions: by
 * nature user, by settlement region, by activity (OKVED) group and by territorial control organ.
 * Each print method fetches the same R3 records through bean.getR3NuList and skips records whose
 * C1 value is not positive. It merges the remaining records into one NuRow per grouping key, and
 * assignRow adds each record's C1 and C2 into the cells for its row code. The rows then fill
 * dataset "ds1" of the shared form2tpr3.jdbr template, and only the "_title" variable differs
 * between reports. printByTu must load coList before findControlOrgan can match anything.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpR3NatureUser;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

public class Form2tpR3Printer extends AbstractPrinter {

	/**
	 * Null until the first getControlOrganController call, then cached for the life of this
	 * printer.
	 */
	private ControlOrganController controlOrganController;

	/**
	 * Reloaded by every printByTu call before its loop, and findControlOrgan searches it in list
	 * order.
	 */
	private List<ControlOrgan> coList;

	// ------------------------------------------------------------------
	// Inner classes
	//
	public static class NuRow implements Comparable<NuRow>, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Six counters, filled only by assignRow. Indexes 0 to 2 hold C1 for row codes 301, 302
		 * and 303, and indexes 3 to 5 hold C2 for the same codes, matching the getC30x_1 and
		 * getC30x_2 getters.
		 */
		protected int[] value = new int[6];

		private String name;

		public NuRow(String name) {
			super();

			this.name = name;
		}

		public String getName() {
			return name;
		}

		public int getC301_1() {
			return value[0];
		}

		public int getC302_1() {
			return value[1];
		}

		public int getC303_1() {
			return value[2];
		}

		public int getC301_2() {
			return value[3];
		}

		public int getC302_2() {
			return value[4];
		}

		public int getC303_2() {
			return value[5];
		}

		/**
		 * Compares by name with String.compareTo, so rows order by the UTF-16 values of their
		 * names. A null name would throw NullPointerException here.
		 */
		@Override
		public int compareTo(NuRow o) {
			return name.compareTo(o.getName());
		}
	}

	// ------------------------------------------------------------------
	// Constructors & Inits
	//
	public Form2tpR3Printer(F2tpController bean, TaskParams params)
		throws WeldalinException
	{
		super(bean, params);
	}

	/**
	 * All four print methods load the same template, and only the "_title" variable tells the
	 * variants apart.
	 */
	private URL getUrl() {
		return getClass().getResource("template/form2tpr3.jdbr");
	}

	/**
	 * Список предприятий.
	 */
	public ReportBook printByNu() throws WeldalinException {
		// The map merges all records of one nature user into a single row, and the sorted list
		// receives the finished rows only after the loop.
		List<NuRow> dataSet = new SortedList();
		Map<String, NuRow> nulist = new HashMap<String, NuRow>();
		try {
			List<F2tpR3NatureUser> list = bean.getR3NuList(
				params.getYear(), regionsList);

			// Records whose C1 is zero or negative are skipped entirely, so their C2 never counts
			// either.
			for ( F2tpR3NatureUser r3 : list ) {
				if ( toInteger(r3.getC1()) > 0 ) {
					NuRow row = nulist.get(r3.getNuCode());
					if ( row == null ) {
						// Each record whose code is not yet a map key triggers a fresh lookup, and
						// a record of an unknown user contributes nothing.
						INatureUser nu = bean.getNatureUserController()
							.findINatureUser(r3.getNuCode());
						if ( nu != null ) {
							row = new NuRow(nu.getName());
							// The row is stored under the id of the found user, while the lookup
							// above uses the record's code.
							nulist.put(nu.getId(), row);
						}
					}
					if ( row != null ) assignRow(r3, row);
				}
			} // for

			// The rows are added only after all records have been summed, so the list sorts them
			// by their final names.
			dataSet.addAll(nulist.values());

			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getUrl());
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", "" + params.getYear());
			tbook.setVarValue("_title", "Наименование предприятий");

			return tbook.createReportBook(new ReportPane(null));

		} catch ( DaoException e ) {
			throw new WeldalinException(e.getMessage());
		} catch ( LoadReportException e ) {
			throw new WeldalinException(e.getMessage());
		}
	} // printByNu

	/**
	 * Only row codes 301, 302 and 303 add anything, and other codes leave the row unchanged. For
	 * example, a 302 record with C1 = 5 and C2 = 2 adds 5 to value[1] and 2 to value[4].
	 */
	private void assignRow(final F2tpR3NatureUser r3, NuRow row) {
		if ( r3.getRowCode() == 301 ) {
			row.value[0] += toInteger(r3.getC1());
			row.value[3] += toInteger(r3.getC2());
		} else if ( r3.getRowCode() == 302 ) {
			row.value[1] += toInteger(r3.getC1());
			row.value[4] += toInteger(r3.getC2());
		} else if ( r3.getRowCode() == 303 ) {
			row.value[2] += toInteger(r3.getC1());
			row.value[5] += toInteger(r3.getC2());
		}
	}// assignRow

	/**
	 * Groups qualifying records by a prefix of their region code, so all records from one
	 * territory merge into one row.
	 */
	public ReportBook printByReg() throws WeldalinException {
		List<NuRow> dataSet = new SortedList();

		Map<String, NuRow> rowlist = new HashMap<String, NuRow>();
		Map<String, Boolean> nulist = new HashMap<String, Boolean>();
		try {
			List<F2tpR3NatureUser> list = bean.getR3NuList(params.getYear()
				, regionsList);

			for ( F2tpR3NatureUser r3 : list ) {

				if ( toInteger(r3.getC1()) > 0 ) {

					// Caches the existence check per nature user code, so each code hits the
					// controller only once per report.
					Boolean nu = nulist.get(r3.getNuCode());
					if ( nu == null ) {
						nu = bean.getNatureUserController().existsNatureUser(
							r3.getNuCode());
						nulist.put(r3.getNuCode(), nu);
					}

					if ( nu == true ) {

						// Codes longer than 7 characters are cut to 7. A 7-character code whose
						// characters 2 and 3 are not "00" is cut to 4, so "1234567" becomes "1234"
						// while "1200567" stays as it is. Codes shorter than 7 are kept unchanged.
						String region = r3.getRegionCode();
						if ( region.length() > 7 ) {
							region = region.substring(0, 7);
						}
						if ( region.length() == 7
							&& !"00".equals(region.substring(2, 4)) )
						{
							region = region.substring(0, 4);
						}

						NuRow row = rowlist.get(region);
						if ( row == null ) {
							Region r = bean.getRegionController().getRegion(
								region);
							// An unknown region still gets a row, named by its code instead of a
							// region name.
							row = new NuRow(r!=null ? r.getName() : region);
							rowlist.put(region, row);
						}
						if ( row != null ) assignRow(r3, row);
					}

				}

			}

			dataSet.addAll(rowlist.values());

			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getUrl());
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", "" + params.getYear());
			tbook.setVarValue("_title", "Наименование населенного пункта");

			return tbook.createReportBook(new ReportPane(null));

		} catch ( DaoException e ) {
			throw new WeldalinException(e.getMessage());
		} catch ( LoadReportException e ) {
			throw new WeldalinException(e.getMessage());
		}
	} // printByReg

	/*
	 * Вид деятельности.
	 */
	public ReportBook printByOkved() throws WeldalinException {
		// Rebuilt on every call, keyed by OKVED code, so each report sees the current reference.
		okvedMap = new TreeMap<String, OkvedQuickRef>();

		try {
			final List<OkvedQuickRef> okvedList = bean.getOkvedRef();
			for ( OkvedQuickRef o : okvedList ) {
				okvedMap.put(o.getCode(), o);
			}
		} catch ( DaoException e ) {
			throw new WeldalinException(e);
		}

		Map<String, Boolean> nulist = new HashMap<String, Boolean>();
		List<NuRow> dataSet = new ArrayList<NuRow>();
		Map<String, NuRow> rowList = new HashMap<String, NuRow>();

		try {
			List<F2tpR3NatureUser> list = bean.getR3NuList(params.getYear()
				, regionsList);

			for ( F2tpR3NatureUser r3 : list ) {

				if ( toInteger(r3.getC1()) > 0 ) {

					Boolean nu = nulist.get(r3.getNuCode());
					if ( nu == null ) {
						nu = bean.getNatureUserController().existsNatureUser(
							r3.getNuCode());
						nulist.put(r3.getNuCode(), nu);
					}

					if ( nu == true ) {

						// Records are grouped by the activity code part derived from the nature
						// user code. A group that is missing from okvedMap gets no row, and its
						// records are dropped.
						String okv = getPartOkved(r3.getNuCode());
						NuRow row = rowList.get(okv);
						if ( row == null ) {
							OkvedQuickRef okved = okvedMap.get(okv);

							if ( okved != null ) {
								row = new NuRow(okved.getName());
							}

							if ( row != null ) rowList.put(okv, row);
						}
						if ( row != null ) assignRow(r3, row);
					}

				}
			}

			// The "OT" group is taken out before sorting and appended afterwards, so it always
			// comes last. A plain ArrayList is used here so that this order is kept.
			NuRow otRow = rowList.remove("OT");
			List<NuRow> sortList = new SortedList();
			sortList.addAll(rowList.values());

			dataSet.addAll(sortList);
			if ( otRow != null ) dataSet.add(otRow);

			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getUrl());
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", "" + params.getYear());
			tbook.setVarValue("_title", "Вид деятельности");

			return tbook.createReportBook(new ReportPane(null));

		} catch ( DaoException e ) {
			throw new WeldalinException(e.getMessage());
		} catch ( LoadReportException e ) {
			throw new WeldalinException(e.getMessage());
		}
	}// printByOkved

	public ReportBook printByTu() throws WeldalinException {
		try {
			// Fills coList for findControlOrgan, and must run before the record loop below.
			coList = getControlOrganController().getList(regionsList);
		} catch ( DaoException e ) {
			throw new WeldalinException(e);
		} catch ( ServiceLocatorException e ) {
			throw new WeldalinException(e);
		}

		List<NuRow> dataSet = new SortedList();

		Map<Long, NuRow> rowlist = new HashMap<Long, NuRow>();

		Map<String, Boolean> nulist = new HashMap<String, Boolean>();
		try {
			List<F2tpR3NatureUser> list = bean.getR3NuList(params.getYear()
				, regionsList);

			for ( F2tpR3NatureUser r3 : list ) {

				if ( toInteger(r3.getC1()) > 0 ) {

					Boolean nu = nulist.get(r3.getNuCode());
					if ( nu == null ) {
						nu = bean.getNatureUserController().existsNatureUser(
							r3.getNuCode());
						nulist.put(r3.getNuCode(), nu);
					}
					if ( nu == true ) {

						ControlOrgan co = findControlOrgan(r3.getRegionCode());

						// Records whose region matches no control organ are all collected in one
						// row with id 0 and an empty name.
						long id = 0;
						String name = "";
						if ( co != null ) {
							id = co.getId();
							name = co.getName();
						}

						NuRow row = rowlist.get(id);
						if ( row == null ) {
							row = new NuRow(name);
							rowlist.put(id, row);
						}
						if ( row != null ) assignRow(r3, row);
					}
				}

			}

			dataSet.addAll(rowlist.values());

			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getUrl());
			tbook.addReportDataSet("ds1", dataSet);
			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			tbook.setVarValue("YEAR_", "" + params.getYear());
			tbook.setVarValue("_title", "Территориальное управление");

			return tbook.createReportBook(new ReportPane(null));

		} catch ( DaoException e ) {
			throw new WeldalinException(e.getMessage());
		} catch ( LoadReportException e ) {
			throw new WeldalinException(e.getMessage());
		}

	}// printByTu

	/**
	 * Returns the first organ in coList whose exists accepts the code, so list order decides
	 * overlaps, and returns null when none matches.
	 */
	private ControlOrgan findControlOrgan(String regCode) {
		for ( ControlOrgan co : coList ) {
			if ( co.exists(regCode) ) return co;
		}
		return null;
	}

	/**
	 * Looks the controller up through the service locator on first use only, and later calls
	 * return the cached instance.
	 */
	private ControlOrganController getControlOrganController()
		throws ServiceLocatorException
	{
		if ( controlOrganController == null ) {
			controlOrganController = (ControlOrganController)ServiceLocatorFactory
				.getLocator().getService(ControlOrganController.class.getName());
		}
		return controlOrganController;
	}

} // class Form2tpR3Printer
