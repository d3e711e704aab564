/*
 * Builds printable report books for the "2-TP" air form by loading a jdbreport template from the
 * class path and binding datasets named NatureUser, f2tp and r1 through r5 to it. Data comes
 * either from one enterprise's F2tpDetails or from a regional sum fetched through the controller.
 * The Stat variants first rework copies of the section 1, 3 and 5 rows, adding amounts scaled by
 * the factor 1.53 and recomputing rows 101, 103 and 109, before binding them. Every variant that
 * builds the r2 dataset folds the non-statistical section 2 rows into one synthetic row with code
 * 8888.
 */
package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;
import weldalin.jdbreport.JDBReport;
import weldalin.jdbreport.design.model.AiTemplateBook;

import and.dbcomp.dao.DaoException;
import static and.util.Utilities.round;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.SaveReportException;
import jdbreport.source.ArrayDataSet;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ObjectDataSet;

/**
 * Uses the bean and params passed to the superclass constructor: bean loads form data and region
 * lists, and params supplies year, region and enterprise codes.
 */
public class Form2tpPrinter extends AbstractPrinter {

	public Form2tpPrinter(F2tpController bean, TaskParams params) throws WeldalinException {
		super(bean, params);
	}

	/**
	 * Picks the source by params: with an enterprise code it prints that enterprise's form through
	 * the non-stat path, and without one it prints the regional sum.
	 */
	public ReportBook print2tp() {
		try {
			if (params.getNuCode() != null) {
				F2tpDetails f2tpDetails = bean.getForm2tp(params.getYear(), params.getRegionCode(), params.getNuCode());
				if (f2tpDetails.getNatureUser() == null)
					throw new RemoteException("Предприятие с кодом - " + params.getNuCode() + " не найден");
				return print2tp(f2tpDetails, false);
			} else {
				return print2tpReg();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With stat set this delegates to print2tpStat; otherwise the details are bound as they are,
	 * without recalculation.
	 */
	public ReportBook print2tp(F2tpDetails f2tpDetails, boolean stat) throws LoadReportException,
			SaveReportException {
		if (stat)
			return print2tpStat(f2tpDetails);

		// The path is relative to this class's package, so the templates must sit in a template
		// folder beside this class on the class path.
		URL url = getClass().getResource("template/form2tpa.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);

		// Dataset names are what the template refers to, so renaming any of them breaks the
		// matching bands in form2tpa.jdbr.
		tbook.addReportDataSet(new ObjectDataSet("NatureUser", f2tpDetails.getNatureUser()));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));
		tbook.addReportDataSet(new ArrayDataSet("r1", f2tpDetails.getR1List()));
		tbook.addReportDataSet(new IterableDataSet("r2", f2tpDetails.getR2List()));
		tbook.addReportDataSet(new ArrayDataSet("r3", f2tpDetails.getR3List()));
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));
		tbook.addReportDataSet(new ArrayDataSet("r5", f2tpDetails.getR5List()));
		return tbook.createReportBook();
	}

	/**
	 * Binds recalculated copies of sections 1, 3 and 5 in place of the stored rows, but it does
	 * remove row 304 from the caller's section 2 list when that row is used.
	 */
	public ReportBook print2tpStat(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		URL url = getClass().getResource("template/form2tpa.jdbr");
		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);
		tbook.addReportDataSet(new ObjectDataSet("NatureUser", f2tpDetails.getNatureUser()));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));
		
		// 1 раздел
		F2tpR2Details r304 = f2tpDetails.getR2Details(304);
		// Row 304 drives the adjustment only when it exists and its C2 is positive; a zero or
		// missing row leaves row 106 as it was.
		boolean is304 = r304 != null && toDouble(r304.getC2()) > 0;
		// Index equals row code minus 101, so codes 101 to 109 sit at indices 0 to 8. A shorter
		// source array is padded with nulls, so indices 1, 3 to 8 must hold rows for the clone
		// calls and the summing loop below to work.
		F2tpR1Details[] r1List = Arrays.copyOf(f2tpDetails.getR1List(), 9);
		F2tpR1Details r106 = r1List[5];
		// Cloning keeps the changes below off the row object owned by f2tpDetails; the copy
		// replaces it only in the local array.
		r1List[5] = r106 = r106.clone();
		if (is304) {
			// Each of C2 to C6 gains the matching C62 to C66 of row 304 times 1.53, rounded to 3
			// places: C2 10 and C62 2 give 10 + 3.06 = 13.06. C9 and C10 use row 304's C4 and C5
			// instead.
			r106.setC2(round(toDouble(r106.getC2()) + toDouble(r304.getC62()) * 1.53, 3));
			r106.setC3(round(toDouble(r106.getC3()) + toDouble(r304.getC63()) * 1.53, 3));
			r106.setC4(round(toDouble(r106.getC4()) + toDouble(r304.getC64()) * 1.53, 3));
			r106.setC5(round(toDouble(r106.getC5()) + toDouble(r304.getC65()) * 1.53, 3));
			r106.setC6(round(toDouble(r106.getC6()) + toDouble(r304.getC66()) * 1.53, 3));

			r106.setC9(round(toDouble(r106.getC9()) + toDouble(r304.getC4()) * 1.53, 3));
			r106.setC10(round(toDouble(r106.getC10()) + toDouble(r304.getC5()) * 1.53, 3));
		}
		
		F2tpR1Details r109 = r1List[8];
		// Row 109 is rebuilt from the already adjusted row 106, so this block must stay after the
		// row 106 update.
		r1List[8] = r109 = r109.clone();
		if (is304) {
			// Continuing the example, 13.06 minus C62 2 gives 11.06; Math.max clamps a negative
			// difference to 0.
			r109.setC2(round(Math.max(toDouble(r106.getC2()) - toDouble(r304.getC62()), 0), 3));
			r109.setC3(round(Math.max(toDouble(r106.getC3()) - toDouble(r304.getC63()), 0), 3));
			r109.setC4(round(Math.max(toDouble(r106.getC4()) - toDouble(r304.getC64()), 0), 3));
			r109.setC5(round(Math.max(toDouble(r106.getC5()) - toDouble(r304.getC65()), 0), 3));
			r109.setC6(round(Math.max(toDouble(r106.getC6()) - toDouble(r304.getC66()), 0), 3));

			r109.setC9(round(Math.max(toDouble(r106.getC9()) - toDouble(r304.getC4()), 0), 3));
			r109.setC10(round(Math.max(toDouble(r106.getC10()) - toDouble(r304.getC5()), 0), 3));
		} else {
			// Without row 304, row 109 simply takes row 106's values clamped at zero, replacing
			// whatever row 109 held in these columns.
			r109.setC2(round(Math.max(toDouble(r106.getC2()), 0), 3));
			r109.setC3(round(Math.max(toDouble(r106.getC3()), 0), 3));
			r109.setC4(round(Math.max(toDouble(r106.getC4()), 0), 3));
			r109.setC5(round(Math.max(toDouble(r106.getC5()), 0), 3));
			r109.setC6(round(Math.max(toDouble(r106.getC6()), 0), 3));

			r109.setC9(round(Math.max(toDouble(r106.getC9()), 0), 3));
			r109.setC10(round(Math.max(toDouble(r106.getC10()), 0), 3));
		}

		// 1 раздел - добавляем итоги по статистическим строкам
		F2tpR1Details r101 = new F2tpR1Details(101);
		// New empty rows replace indices 0 and 2, discarding the stored totals for 101 and 103 so
		// they can be rebuilt from the other rows.
		r1List[0] = r101;

		F2tpR1Details r103 = new F2tpR1Details(103);
		r1List[2] = r103;

		// Sums rows 104 to 109 (indices 3 to 8) into row 103 for C2 to C6 only. Because rows 106
		// and 109 were replaced first, the total uses their adjusted values: 1, 2, 13.06, 0, 0 and
		// 11.06 give 27.12.
		for (int i = 104; i < 110; i++) {
			F2tpR1Details r1 = r1List[i - 101];
			r103.setC2(round(toDouble(r103.getC2()) + toDouble(r1.getC2()), 3));
			r103.setC3(round(toDouble(r103.getC3()) + toDouble(r1.getC3()), 3));
			r103.setC4(round(toDouble(r103.getC4()) + toDouble(r1.getC4()), 3));
			r103.setC5(round(toDouble(r103.getC5()) + toDouble(r1.getC5()), 3));
			r103.setC6(round(toDouble(r103.getC6()) + toDouble(r1.getC6()), 3));
		}

		F2tpR1Details r102 = r1List[1];
		// Row 101 is row 102 plus the new row 103 for C2 to C6; C9 and C10 are not totalled.
		r101.setC2(round(toDouble(r102.getC2()) + toDouble(r103.getC2()), 3));
		r101.setC3(round(toDouble(r102.getC3()) + toDouble(r103.getC3()), 3));
		r101.setC4(round(toDouble(r102.getC4()) + toDouble(r103.getC4()), 3));
		r101.setC5(round(toDouble(r102.getC5()) + toDouble(r103.getC5()), 3));
		r101.setC6(round(toDouble(r102.getC6()) + toDouble(r103.getC6()), 3));
		tbook.addReportDataSet(new ArrayDataSet("r1", r1List));
		
		// 2 раздел
		if (is304) // районный коэф. уже учтен
			f2tpDetails.getR2List().remove(r304);
		List<F2tpR2Details> r2List = new ArrayList<F2tpR2Details>();
		
		// Collects C2, C4 and C5 of every non-statistical row into one synthetic row with code
		// 8888; statistical rows are listed on their own.
		F2tpR2Details r8888 = new F2tpR2Details(8888, "Другие вещества (всего) :");
		for (F2tpR2Details r2 : f2tpDetails.getR2List()) {
			if (!r2.isStat()) {
				r8888.setC2(toDouble(r8888.getC2()) + toDouble(r2.getC2()));
				r8888.setC4(toDouble(r8888.getC4()) + toDouble(r2.getC4()));
				r8888.setC5(toDouble(r8888.getC5()) + toDouble(r2.getC5()));
			} else {
				// Statistical rows are cloned so that the rounding pass below does not alter the
				// caller's objects.
				r2List.add(r2.clone());
			}
		}
		// The summary row is listed only when at least one of its sums is positive, so forms with
		// no other substances show no empty total line.
		if (toDouble(r8888.getC2()) > 0 || toDouble(r8888.getC4()) > 0 || toDouble(r8888.getC5()) > 0) {
			r2List.add(r8888);
		}
		
		// Rounding happens after summing, so the 8888 totals are built from unrounded values and
		// rounded once.
		for (F2tpR2Details r2 : r2List) {
			r2.setC2(round(toDouble(r2.getC2()), 3));
			r2.setC4(round(toDouble(r2.getC4()), 3));
			r2.setC5(round(toDouble(r2.getC5()), 3));
		}
		tbook.addReportDataSet(new IterableDataSet("r2", r2List));
		
		// 3 раздел
		// с учетом районного коэфф.
		F2tpR3Details[] r3List = new F2tpR3Details[3];
		// Copies the first three section 3 rows. Where a matching entry exists in getR3NoList,
		// that entry's part of C3 and C4 is rescaled by 1.53: C3 5 with an entry of 2 gives 5 - 2
		// + 3.06 = 6.06. Both arrays must hold at least three elements.
		for (int i=0; i<r3List.length; i++) {
			F2tpR3Details r3 = f2tpDetails.getR3List()[i].clone();
			r3List[i] = r3;
			F2tpR3Details r3no = f2tpDetails.getR3NoList()[i];
			if (r3no != null) {
				r3.setC3(round(toDouble(r3.getC3()) - toDouble(r3no.getC3()) + toDouble(r3no.getC3())*1.53, 3));
				r3.setC4(round(toDouble(r3.getC4()) - toDouble(r3no.getC4()) + toDouble(r3no.getC4())*1.53, 3));
			}
		}
		tbook.addReportDataSet(new ArrayDataSet("r3", r3List));

		// 4 раздел
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));

		// 5 раздел
		F2tpR5Details r5no = f2tpDetails.getR5NoDetail();
		// Only the fourth section 5 row, index 3, is changed. It gains the R5No detail's C3 and C4
		// times 1.53, so C3 4 plus 1 gives 5.53; if that detail is null the row is left as copied.
		F2tpR5Details[] r5List = Arrays.copyOf(f2tpDetails.getR5List(), 5);
		F2tpR5Details r5 = r5List[3];
		r5List[3] = r5 = r5.clone();
		if (r5no != null) {
			r5.setC3(round(toDouble(r5.getC3()) + toDouble(r5no.getC3()) * 1.53, 3));
			r5.setC4(round(toDouble(r5.getC4()) + toDouble(r5no.getC4()) * 1.53, 3));
		}
		tbook.addReportDataSet(new ArrayDataSet("r5", r5List));
		return tbook.createReportBook();
	}
	
	/**
	 * Binds sections 1, 3, 4 and 5 as they are and rebuilds only section 2 with the 8888 summary
	 * row, rounding every row to 3 places.
	 */
	public ReportBook print2tp441(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		// A 12-character INN selects the _ip variant of the template; a null or other-length INN
		// selects the standard one.
		String reportName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa441_ip.jdbr" : "form2tpa441.jdbr";
		URL url = getClass().getResource("template/" + reportName);

		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);

		tbook.addReportDataSet(new ObjectDataSet("NatureUser", f2tpDetails.getNatureUser()));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));

		tbook.addReportDataSet(new ArrayDataSet("r1", f2tpDetails.getR1List()));

		List<F2tpR2Details> r2List = new ArrayList<F2tpR2Details>();
		F2tpR2Details r8888 = new F2tpR2Details(8888, "Другие вещества (всего) :");
		for (F2tpR2Details r2 : f2tpDetails.getR2List()) {
			if (!r2.isStat()) {
				r8888.setC2(toDouble(r8888.getC2()) + toDouble(r2.getC2()));
				r8888.setC4(toDouble(r8888.getC4()) + toDouble(r2.getC4()));
				r8888.setC5(toDouble(r8888.getC5()) + toDouble(r2.getC5()));
			} else {
				r2List.add(r2.clone());
			}
		}
		if (toDouble(r8888.getC2()) > 0 || toDouble(r8888.getC4()) > 0 || toDouble(r8888.getC5()) > 0) {
			r2List.add(r8888);
		}
		for (F2tpR2Details r2 : r2List) {
			r2.setC2(round(toDouble(r2.getC2()), 3));
			r2.setC4(round(toDouble(r2.getC4()), 3));
			r2.setC5(round(toDouble(r2.getC5()), 3));
		}
		tbook.addReportDataSet(new IterableDataSet("r2", r2List));

		tbook.addReportDataSet(new ArrayDataSet("r3", f2tpDetails.getR3List()));
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));
		tbook.addReportDataSet(new ArrayDataSet("r5", f2tpDetails.getR5List()));
		return tbook.createReportBook();
	}
	
	/**
	 * Runs the same section 1, 3 and 5 recalculation as print2tpStat, including removing row 304
	 * from the caller's list. It differs by choosing the 441 template from the INN length and by
	 * rounding row 703 to 9 places.
	 */
	public ReportBook print2tp441Stat(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		String templateName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa441_ip.jdbr" : "form2tpa441.jdbr";
		URL url = getClass().getResource("template/" + templateName);
		
		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);
		tbook.addReportDataSet(new ObjectDataSet("NatureUser", nu));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));

		// 1 раздел
		F2tpR2Details r304 = f2tpDetails.getR2Details(304);
		boolean is304 = r304 != null && toDouble(r304.getC2()) > 0;
		F2tpR1Details[] r1List = Arrays.copyOf(f2tpDetails.getR1List(), 9);
		F2tpR1Details r106 = r1List[5];
		r1List[5] = r106 = r106.clone();
		if (is304) {
			r106.setC2(round(toDouble(r106.getC2()) + toDouble(r304.getC62()) * 1.53, 3));
			r106.setC3(round(toDouble(r106.getC3()) + toDouble(r304.getC63()) * 1.53, 3));
			r106.setC4(round(toDouble(r106.getC4()) + toDouble(r304.getC64()) * 1.53, 3));
			r106.setC5(round(toDouble(r106.getC5()) + toDouble(r304.getC65()) * 1.53, 3));
			r106.setC6(round(toDouble(r106.getC6()) + toDouble(r304.getC66()) * 1.53, 3));

			r106.setC9(round(toDouble(r106.getC9()) + toDouble(r304.getC4()) * 1.53, 3));
			r106.setC10(round(toDouble(r106.getC10()) + toDouble(r304.getC5()) * 1.53, 3));
		}

		F2tpR1Details r109 = r1List[8];
		r1List[8] = r109 = r109.clone();
		if (is304) {
			r109.setC2(round(Math.max(toDouble(r106.getC2()) - toDouble(r304.getC62()), 0), 3));
			r109.setC3(round(Math.max(toDouble(r106.getC3()) - toDouble(r304.getC63()), 0), 3));
			r109.setC4(round(Math.max(toDouble(r106.getC4()) - toDouble(r304.getC64()), 0), 3));
			r109.setC5(round(Math.max(toDouble(r106.getC5()) - toDouble(r304.getC65()), 0), 3));
			r109.setC6(round(Math.max(toDouble(r106.getC6()) - toDouble(r304.getC66()), 0), 3));

			r109.setC9(round(Math.max(toDouble(r106.getC9()) - toDouble(r304.getC4()), 0), 3));
			r109.setC10(round(Math.max(toDouble(r106.getC10()) - toDouble(r304.getC5()), 0), 3));
		} else {
			r109.setC2(round(Math.max(toDouble(r106.getC2()), 0), 3));
			r109.setC3(round(Math.max(toDouble(r106.getC3()), 0), 3));
			r109.setC4(round(Math.max(toDouble(r106.getC4()), 0), 3));
			r109.setC5(round(Math.max(toDouble(r106.getC5()), 0), 3));
			r109.setC6(round(Math.max(toDouble(r106.getC6()), 0), 3));

			r109.setC9(round(Math.max(toDouble(r106.getC9()), 0), 3));
			r109.setC10(round(Math.max(toDouble(r106.getC10()), 0), 3));
		}

		// 1 раздел - добавляем итоги по статистическим строкам
		F2tpR1Details r101 = new F2tpR1Details(101);
		r1List[0] = r101;
		F2tpR1Details r103 = new F2tpR1Details(103);
		r1List[2] = r103;

		for (int i = 104; i < 110; i++) {
			F2tpR1Details r1 = r1List[i - 101];
			r103.setC2(round(toDouble(r103.getC2()) + toDouble(r1.getC2()), 3));
			r103.setC3(round(toDouble(r103.getC3()) + toDouble(r1.getC3()), 3));
			r103.setC4(round(toDouble(r103.getC4()) + toDouble(r1.getC4()), 3));
			r103.setC5(round(toDouble(r103.getC5()) + toDouble(r1.getC5()), 3));
			r103.setC6(round(toDouble(r103.getC6()) + toDouble(r1.getC6()), 3));
		}

		F2tpR1Details r102 = r1List[1];
		r101.setC2(round(toDouble(r102.getC2()) + toDouble(r103.getC2()), 3));
		r101.setC3(round(toDouble(r102.getC3()) + toDouble(r103.getC3()), 3));
		r101.setC4(round(toDouble(r102.getC4()) + toDouble(r103.getC4()), 3));
		r101.setC5(round(toDouble(r102.getC5()) + toDouble(r103.getC5()), 3));
		r101.setC6(round(toDouble(r102.getC6()) + toDouble(r103.getC6()), 3));
		tbook.addReportDataSet(new ArrayDataSet("r1", r1List));

		// 2 раздел
		if (is304) // районный коэф. уже учтен
			f2tpDetails.getR2List().remove(r304);
		List<F2tpR2Details> r2List = new ArrayList<F2tpR2Details>();

		F2tpR2Details r8888 = new F2tpR2Details(8888, "Другие вещества (всего) :");
		for (F2tpR2Details r2 : f2tpDetails.getR2List()) {
			if (!r2.isStat()) {
				r8888.setC2(toDouble(r8888.getC2()) + toDouble(r2.getC2()));
				r8888.setC4(toDouble(r8888.getC4()) + toDouble(r2.getC4()));
				r8888.setC5(toDouble(r8888.getC5()) + toDouble(r2.getC5()));
			} else {
				r2List.add(r2.clone());
			}
		}
		if (toDouble(r8888.getC2()) > 0 || toDouble(r8888.getC4()) > 0 || toDouble(r8888.getC5()) > 0) {
			r2List.add(r8888);
		}

		for (F2tpR2Details r2 : r2List) {
			// Row 703 keeps 9 decimal places while every other row, including 8888, is rounded to
			// 3.
			if (r2.getCode() == 703) {
				r2.setC2(round(toDouble(r2.getC2()), 9));
				r2.setC4(round(toDouble(r2.getC4()), 9));
				r2.setC5(round(toDouble(r2.getC5()), 9));
			} else {
				r2.setC2(round(toDouble(r2.getC2()), 3));
				r2.setC4(round(toDouble(r2.getC4()), 3));
				r2.setC5(round(toDouble(r2.getC5()), 3));
			}
		}
		tbook.addReportDataSet(new IterableDataSet("r2", r2List));

		// 3 раздел
		// с учетом районного коэфф.
		F2tpR3Details[] r3List = new F2tpR3Details[3];
		for (int i=0; i<r3List.length; i++) {
			F2tpR3Details r3 = f2tpDetails.getR3List()[i].clone();
			r3List[i] = r3;
			F2tpR3Details r3no = f2tpDetails.getR3NoList()[i];
			if (r3no != null) {
				r3.setC3(round(toDouble(r3.getC3()) - toDouble(r3no.getC3()) + toDouble(r3no.getC3()) * 1.53, 3));
				r3.setC4(round(toDouble(r3.getC4()) - toDouble(r3no.getC4()) + toDouble(r3no.getC4()) * 1.53, 3));
			}
		}
		tbook.addReportDataSet(new ArrayDataSet("r3", r3List));

		// 4 раздел
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));

		// 5 раздел
		F2tpR5Details r5no = f2tpDetails.getR5NoDetail();
		F2tpR5Details[] r5List = Arrays.copyOf(f2tpDetails.getR5List(), 5);
		F2tpR5Details r5 = r5List[3];
		r5List[3] = r5 = r5.clone();
		if (r5no != null) {
			r5.setC3(round(toDouble(r5.getC3()) + toDouble(r5no.getC3()) * 1.53, 3));
			r5.setC4(round(toDouble(r5.getC4()) + toDouble(r5no.getC4()) * 1.53, 3));
		}
		tbook.addReportDataSet(new ArrayDataSet("r5", r5List));
		return tbook.createReportBook();
	}

	/**
	 * Sums the form over the regions in params, optionally with their child regions, and binds the
	 * totals unchanged to the standard template.
	 */
	public ReportBook print2tpReg() throws WeldalinException {
		try {
			RegionsList rList = bean.getRegionController().createRegionList(params.getRegionCodes(),
					params.isIncludeChildReg());
			F2tpDetails f2tpDetails = bean.getSumByRegion(params.getYear(), rList);

			URL url = getClass().getResource("template/form2tpa.jdbr");
			AiTemplateBook tbook = new AiTemplateBook();
			tbook.open(url);
			
			// A Regions object with the comma-joined region names stands in for the enterprise
			// under the NatureUser dataset name, so the template reads its header from fullName.
			tbook.addReportDataSet(new ObjectDataSet("NatureUser", new Regions(rList.getRegionsName(","))));
			tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));
			tbook.addReportDataSet(new ArrayDataSet("r1", f2tpDetails.getR1List()));
			tbook.addReportDataSet(new IterableDataSet("r2", f2tpDetails.getR2List()));
			tbook.addReportDataSet(new ArrayDataSet("r3", f2tpDetails.getR3List()));
			tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));
			tbook.addReportDataSet(new ArrayDataSet("r5", f2tpDetails.getR5List()));
			return tbook.createReportBook();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (LoadReportException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Gives the regional report a NatureUser dataset object with a public fullName field in place
	 * of an enterprise.
	 */
	public class Regions {
		public String fullName;

		public Regions(String fullName) {
			this.fullName = fullName;
		}
	}
	
	/**
	 * Chooses the 540 template by INN length, binds sections 1, 3, 4 and 5 unchanged, and builds
	 * section 2 with the 8888 row and the row 703 precision rule.
	 */
	public ReportBook print2tp540(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		String reportName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa540_ip.jdbr" : "form2tpa540.jdbr";
		URL url = getClass().getResource("template/" + reportName);

		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);

		tbook.addReportDataSet(new ObjectDataSet("NatureUser", f2tpDetails.getNatureUser()));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));

		tbook.addReportDataSet(new ArrayDataSet("r1", f2tpDetails.getR1List()));

		List<F2tpR2Details> r2List = new ArrayList<F2tpR2Details>();
		F2tpR2Details r8888 = new F2tpR2Details(8888, "Другие вещества (всего) :");
		// The for loop has no braces; the whole if/else below is its single body statement.
		for (F2tpR2Details r2 : f2tpDetails.getR2List())
			if (!r2.isStat()) {
				r8888.setC2(toDouble(r8888.getC2()) + toDouble(r2.getC2()));
				r8888.setC4(toDouble(r8888.getC4()) + toDouble(r2.getC4()));
				r8888.setC5(toDouble(r8888.getC5()) + toDouble(r2.getC5()));
			} else {
				r2List.add(r2.clone());
			}
		if (toDouble(r8888.getC2()) > 0 || toDouble(r8888.getC4()) > 0 || toDouble(r8888.getC5()) > 0)
			r2List.add(r8888);
		// Also brace-less: the if/else on code 703 is the entire body of this loop.
		for (F2tpR2Details r2 : r2List)
			if (r2.getCode() == 703) {
				r2.setC2(round(toDouble(r2.getC2()), 9));
				r2.setC4(round(toDouble(r2.getC4()), 9));
				r2.setC5(round(toDouble(r2.getC5()), 9));
			} else {
				r2.setC2(round(toDouble(r2.getC2()), 3));
				r2.setC4(round(toDouble(r2.getC4()), 3));
				r2.setC5(round(toDouble(r2.getC5()), 3));
			}
		tbook.addReportDataSet(new IterableDataSet("r2", r2List));
		tbook.addReportDataSet(new ArrayDataSet("r3", f2tpDetails.getR3List()));
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));
		tbook.addReportDataSet(new ArrayDataSet("r5", f2tpDetails.getR5List()));
		return tbook.createReportBook();
	}

	/**
	 * Only picks the 344 template by INN length; all dataset building is done by
	 * print2tp(F2tpDetails, String).
	 */
	public ReportBook print2tp344(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		String reportName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa344_ip.jdbr" : "form2tpa344.jdbr";
		return print2tp(f2tpDetails, reportName);
	}

	public ReportBook print2tp387(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		String reportName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa387_ip.jdbr" : "form2tpa387.jdbr";
		return print2tp(f2tpDetails, reportName);
	}
	
	public ReportBook print2tp661(F2tpDetails f2tpDetails) throws LoadReportException, SaveReportException {
		INatureUser nu = f2tpDetails.getNatureUser();
		String reportName = (nu.getInn() != null && nu.getInn().length() == 12) ? "form2tpa661_ip.jdbr" : "form2tpa661.jdbr";
		return print2tp(f2tpDetails, reportName);
	}
	
	/**
	 * Shared builder for the 344, 387 and 661 forms. It binds the usual datasets, adds default
	 * variables and the enterprise's coded fields, and builds section 2 with the 8888 row and the
	 * row 703 precision rule.
	 */
	public ReportBook print2tp(F2tpDetails f2tpDetails, String reportName) throws LoadReportException,
			SaveReportException {
		URL url = getClass().getResource("template/" + reportName);

		AiTemplateBook tbook = new AiTemplateBook();
		tbook.open(url);

		tbook.addReportDataSet(new ObjectDataSet("NatureUser", f2tpDetails.getNatureUser()));
		tbook.addReportDataSet(new ObjectDataSet("f2tp", f2tpDetails));

		tbook.addReportDataSet(new ArrayDataSet("r1", f2tpDetails.getR1List()));

		// additional variables
		Map<Object, Object> vars = JDBReport.getDefaultVars(params, f2tpDetails.getNatureUser(), null);
		// A default is added only when the template lacks that key, so variables defined in the
		// template win over the defaults.
		for (Object o : vars.keySet()) {
			if (!tbook.getVars().containsKey(o))
				tbook.getVars().put(o, vars.get(o));
		}
		// Without an enterprise the onv, oktmo and okved variables are not set at all.
		if (f2tpDetails.getNatureUser() != null) {
			// Non-null values are stored as char arrays, so the template receives them character
			// by character; a null value becomes an empty String.
			tbook.getVars().put("onv", f2tpDetails.getNatureUser().getNumberReg553() != null ? 
				f2tpDetails.getNatureUser().getNumberReg553().toCharArray() : "");
			tbook.getVars().put("oktmo", f2tpDetails.getNatureUser().getOktmo() != null ? 
					f2tpDetails.getNatureUser().getOktmo().toCharArray() : "");
			tbook.getVars().put("okved", f2tpDetails.getNatureUser().getOk29() != null ? 
					f2tpDetails.getNatureUser().getOk29().toCharArray() : "");
		}
		
		List<F2tpR2Details> r2List = new ArrayList<F2tpR2Details>();
		F2tpR2Details r8888 = new F2tpR2Details(8888, "Другие вещества (всего) :");
		for (F2tpR2Details r2 : f2tpDetails.getR2List()) {
			if (!r2.isStat()) {
				r8888.setC2(toDouble(r8888.getC2()) + toDouble(r2.getC2()));
				r8888.setC4(toDouble(r8888.getC4()) + toDouble(r2.getC4()));
				r8888.setC5(toDouble(r8888.getC5()) + toDouble(r2.getC5()));
			} else {
				r2List.add(r2.clone());
			}
		}
		if (toDouble(r8888.getC2()) > 0 || toDouble(r8888.getC4()) > 0 || toDouble(r8888.getC5()) > 0) {
			r2List.add(r8888);
		}
		// Same rounding rule as the other section 2 builders: row 703 to 9 places, all others to
		// 3.
		for (F2tpR2Details r2 : r2List) {
			if (r2.getCode() == 703) {
				r2.setC2(round(toDouble(r2.getC2()), 9));
				r2.setC4(round(toDouble(r2.getC4()), 9));
				r2.setC5(round(toDouble(r2.getC5()), 9));
			} else {
				r2.setC2(round(toDouble(r2.getC2()), 3));
				r2.setC4(round(toDouble(r2.getC4()), 3));
				r2.setC5(round(toDouble(r2.getC5()), 3));
			}
		}
		tbook.addReportDataSet(new IterableDataSet("r2", r2List));

		tbook.addReportDataSet(new ArrayDataSet("r3", f2tpDetails.getR3List()));
		tbook.addReportDataSet(new IterableDataSet("r4", f2tpDetails.getR4List()));
		tbook.addReportDataSet(new ArrayDataSet("r5", f2tpDetails.getR5List()));
		return tbook.createReportBook();
	}

}
