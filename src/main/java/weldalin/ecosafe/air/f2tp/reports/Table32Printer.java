/*
 * Builds table 3.2, which holds pollutant emissions per activity (OKVED) group and pollutant for
 * the selected regions. It compares the chosen year with the year before. printForm loads the
 * OKVED reference into okvedMap, and createRowList_3_2 combines the current-year rows from
 * createRows_3_2 with the previous-year rows from createLastRows_3_2. It then appends one total
 * row per pollutant, drops rows that are zero in both years and fills in pollutant names. The
 * template table3_2.jdbr receives the result as dataset "ds1". Both row builders depend on
 * okvedMap being filled first.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpR2NatureUser;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

public class Table32Printer extends AbstractPrinter {

	public Table32Printer(F2tpController bean, TaskParams params)
		throws WeldalinException
	{
		super(bean, params);
	}

	// ----------------------------------------------------------------------
	// Nested classes
	//
	public static class FormRow3_2 implements Serializable {
		private static final long serialVersionUID = 1L;

		private int countNu;
		private int pollCode;
		private String pollName;
		/**
		 * c5, c7 and c8 are current-year sums of the record fields C2, C4 and C5.
		 */
		private double c5;
		private double c7;
		private double c8;
		private OkvedQuickRef okved;
		/**
		 * The previous year's C2 sum, copied over from the matching row built by
		 * createLastRows_3_2.
		 */
		private double c5Last;

		public FormRow3_2(OkvedQuickRef okved) {
			this.okved = okved;
		}

		public String getOkvedName() {
			return okved.getName();
		}

		public int getCountNu() {
			return countNu;
		}

		public void setCountNu(int countNu) {
			this.countNu = countNu;
		}

		public int getPollCode() {
			return pollCode;
		}

		public void setPollCode(int pollCode) {
			this.pollCode = pollCode;
		}

		public String getPollName() {
			return pollName;
		}

		public void setPollName(String pollName) {
			this.pollName = pollName;
		}

		public double getC5() {
			return c5;
		}

		public void setC5(double c5) {
			this.c5 = c5;
		}

		public double getC5Last() {
			return c5Last;
		}

		public void setC5Last(double c5) {
			this.c5Last = c5;
		}

		/**
		 * The change against the previous year. For example, c5 = 12.5 with c5Last = 10 gives 2.5,
		 * and a pollutant emitted only last year, with c5 = 0 and c5Last = 4, gives -4.
		 */
		public double getC6() {
			return c5 - c5Last;
		}

		public double getC7() {
			return c7;
		}

		public void setC7(double c7) {
			this.c7 = c7;
		}

		public double getC8() {
			return c8;
		}

		public void setC8(double c8) {
			this.c8 = c8;
		}

		public OkvedQuickRef getOkved() {
			return okved;
		}

		/**
		 * Joins the string form of the part with the code. It returns null when there is no OKVED
		 * reference or no part.
		 */
		public String getOkvedCode() {
			if ( okved != null && okved.getPart() != null ) {
				return new StringBuilder(String.valueOf(okved.getPart())).append(
					okved.getCode()).toString();
			} else {
				return null;
			}
		}
	} // class FormRow3_2

	public ReportBook printForm() throws WeldalinException {
		// Must be filled before createRowList_3_2, because both row builders seed their maps from
		// it.
		okvedMap = new TreeMap<String, OkvedQuickRef>();
		try {
			final List<OkvedQuickRef> okvedList = bean.getOkvedRef();
			for ( OkvedQuickRef o : okvedList ) {
				okvedMap.put(o.getCode(), o);
			}
		} catch ( DaoException e ) {
			throw new WeldalinException(e);
		}

		try {
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(getClass().getResource("template/table3_2.jdbr"));

			tbook.addReportDataSet("ds1", createRowList_3_2());

			tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
			// The year is shown with the suffix " г.".
			tbook.setVarValue("_Год", params.getYear() + " г.");

			return tbook.createReportBook(new ReportPane(null));

		} catch ( LoadReportException e ) {
			throw new WeldalinException(e.getMessage());
		} catch ( ServiceLocatorException e ) {
			throw new WeldalinException(e.getMessage());
		}
	}

	private List<FormRow3_2> createRowList_3_2()
		throws WeldalinException, ServiceLocatorException
	{
		// Both maps are keyed by OKVED code and then by pollutant code, and both are seeded with
		// the same OKVED codes.
		TreeMap<String, Map<Integer, FormRow3_2>> map = createRows_3_2();
		TreeMap<String, Map<Integer, FormRow3_2>> mapLast = createLastRows_3_2();

		// Adds an empty current-year row for each pollutant reported only in the previous year.
		// That row keeps c5 at 0 and gets a negative c6 below.
		for ( Map<Integer, FormRow3_2> l : mapLast.values() ) {
			for ( FormRow3_2 r : l.values() ) {
				Map<Integer, FormRow3_2> curMap = map.get(r.getOkved()
					.getCode());
				if ( curMap != null && !curMap.containsKey(r.getPollCode()) ) {
					FormRow3_2 row = new FormRow3_2(r.getOkved());
					row.setPollCode(r.getPollCode());
					curMap.put(row.getPollCode(), row);
				}
			}
		}

		List<FormRow3_2> rows = new ArrayList<FormRow3_2>();

		// The TreeMaps keep rows ordered by OKVED code and then by pollutant code.
		for ( Map<Integer, FormRow3_2> l : map.values() ) {
			for ( FormRow3_2 r : l.values() ) {
				Map<Integer, FormRow3_2> otherMap = mapLast.get(r.getOkved()
					.getCode());
				if ( otherMap != null ) {
					FormRow3_2 otherRow = otherMap.get(r.getPollCode());
					if ( otherRow != null ) {
						r.setC5Last(otherRow.getC5());
					}
				}
				rows.add(r);
			}
		}

		// Totals are built before the zero-row filter, so they include rows that are dropped
		// afterwards.
		addSumRows_3_2(rows);

		// Справочник веществ.
		PollutantsController pollController = bean
			.getPollutantsController();

		// Удалить строки где нет значений.
		for ( int i = rows.size() - 1; i >= 0; i-- ) {
			// Walking backwards keeps rows.remove(i) from shifting rows not yet visited. A row
			// survives when either year has a non-zero C2 sum, and surviving rows, including the
			// totals, get their pollutant names here.
			FormRow3_2 row = rows.get(i);
			// Если в строке все пустое - удалить строку
			if ( row.getC5() == 0 && row.getC6() == 0 ) {
				rows.remove(i);
			} else {
				// Заполняем имя
				row.setPollName(pollController.getName(row.getPollCode()));
			}// if
		} // for

		return rows;
	} // createRowList_3_2

	private TreeMap<String, Map<Integer, FormRow3_2>> createRows_3_2()
		throws WeldalinException
	{
		final List<F2tpR2NatureUser> f2tpNuList;
		try {
			f2tpNuList = bean.getR2NuList(params.getYear(), regionsList);

		} catch ( DaoException e ) {
			throw new WeldalinException(e);
		}

		TreeMap<String, Map<Integer, FormRow3_2>> map = new TreeMap<String, Map<Integer, FormRow3_2>>();

		// Every reference code gets an empty bucket, so the grouping below only decides which
		// bucket a record joins.
		for ( OkvedQuickRef o : okvedMap.values() ) {
			map.put(o.getCode(), new TreeMap<Integer, FormRow3_2>());
		}

		// Relies on the reference containing the code "OT". Records whose activity code has no
		// bucket fall into it.
		Map<Integer, FormRow3_2> otherList = map.get("OT");

		for ( F2tpR2NatureUser r2 : f2tpNuList ) {

			String okved = findOkved(r2.getNuCode());

			Map<Integer, FormRow3_2> l = map.get(okved);
			if ( l == null ) {
				l = otherList;
				okved = "OT";
			}

			FormRow3_2 row = l.get(r2.getPollCode());
			if ( row == null ) {

				OkvedQuickRef q = okvedMap.get(okved);

				row = new FormRow3_2(q);
				row.setPollCode(r2.getPollCode());
				l.put(row.getPollCode(), row);
			}

			// countNu counts only records with a positive C2, while C4 and C5 are summed whenever
			// they are present, whatever C2 is.
			if ( toDouble(r2.getC2()) > 0 ) {
				row.setCountNu(row.getCountNu() + 1);
				row.setC5(row.getC5() + r2.getC2());
			}
			if ( r2.getC4() != null ) {
				row.setC7(row.getC7() + r2.getC4());
			}
			if ( r2.getC5() != null ) {
				row.setC8(row.getC8() + r2.getC5());
			}
		} // for

		return map;
	} // createRows_3_2

	private void addSumRows_3_2(List<FormRow3_2> rows) {
		// The "ZZZ" pseudo-group is named after the selected regions, and it carries the totals
		// across all activity groups.
		OkvedQuickRef sumOkved = new OkvedQuickRef("ZZZ", regionsList
			.getRegionsName(","), null);

		TreeMap<Integer, FormRow3_2> mapSum = new TreeMap<Integer, FormRow3_2>();

		for ( FormRow3_2 r2 : rows ) {

			// Находим строку с суммарным значением по всем видам деятельности.
			FormRow3_2 row = mapSum.get(r2.getPollCode());
			if ( row == null ) {
				row = new FormRow3_2(sumOkved);
				row.setPollCode(r2.getPollCode());
				// Pollutant names are still unset at this point; the filter in createRowList_3_2
				// fills them afterwards.
				row.setPollName(r2.getPollName());
				mapSum.put(row.getPollCode(), row);
			}

			// Складываем значения все видов деятельности.
			row.setCountNu(row.getCountNu() + r2.getCountNu());
			row.setC5(row.getC5() + r2.getC5());
			row.setC7(row.getC7() + r2.getC7());
			row.setC8(row.getC8() + r2.getC8());

			row.setC5Last(row.getC5Last() + r2.getC5Last());
		} // for

		// Totals go after all group rows, ordered by pollutant code.
		for ( FormRow3_2 r : mapSum.values() ) {
			rows.add(r);
		}
	} // addSumRows_3_2

	private TreeMap<String, Map<Integer, FormRow3_2>> createLastRows_3_2()
		throws WeldalinException, ServiceLocatorException
	{
		final List<F2tpR2NatureUser> f2tpNuList;
		try {
			// Uses the same grouping as createRows_3_2 for the year before, but keeps only the C2
			// sum.
			f2tpNuList = bean
				.getR2NuList(params.getYear() - 1, regionsList);

		} catch ( DaoException e ) {
			throw new WeldalinException(e);
		}

		TreeMap<String, Map<Integer, FormRow3_2>> map = new TreeMap<String, Map<Integer, FormRow3_2>>();

		for ( OkvedQuickRef o : okvedMap.values() ) {
			map.put(o.getCode(), new TreeMap<Integer, FormRow3_2>());
		}

		Map<Integer, FormRow3_2> otherList = map.get("OT");

		for ( F2tpR2NatureUser r2 : f2tpNuList ) {

			String okved = findOkved(r2.getNuCode());

			Map<Integer, FormRow3_2> l = map.get(okved);
			if ( l == null ) {
				l = otherList;
				okved = "OT";
			}

			FormRow3_2 row = l.get(r2.getPollCode());
			if ( row == null ) {

				OkvedQuickRef q = okvedMap.get(okved);

				row = new FormRow3_2(q);
				row.setPollCode(r2.getPollCode());
				l.put(row.getPollCode(), row);
			}

			if ( toDouble(r2.getC2()) > 0 ) {
				row.setC5(row.getC5() + r2.getC2());
			}
		} // for

		return map;
	}
}
