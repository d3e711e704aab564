package weldalin.ecosafe.air.f2tp.reports;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR1NatureUser;
import weldalin.ecosafe.air.f2tp.F2tpR2NatureUser;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

/**
 * Builds Table 3.1 of the f2tp report in one of seven layouts chosen by form id: by activity code,
 * by OK029, by nature user, by rural district, by territorial office (ТУ) or by region. Every
 * layout emits, per group, a total row 101, the row 102, a subtotal row 103 and the rows after
 * 103, ordered by row code.
 */
public class Table31Printer extends AbstractPrinter {
	
    /**
     * Filled in printForm for the report year and the year before. Every per-layout builder reads
     * them, so printForm must run before any of them.
     */
    private List<F2tpR2NatureUser> f2tpR2List, f2tpR2ListOld; // показатели Таблицы 2 отчета за год
	/**
	 * Nature-user cache keyed by nature-user code. printByNu recreates it, so lookups are shared
	 * only within one report.
	 */
	private HashMap<String, INatureUser> nuMap;
	/**
	 * Region cache keyed by region code. printByVil recreates it for each report.
	 */
	private HashMap<String, Region> regionsMap;
	/**
	 * Used by findControlOrgan. printByTU must fill it before any ТУ builder runs.
	 */
	private List<ControlOrgan> coList; // просматриваемые организации в гос. тех. надзоре
	private ControlOrganController controlOrganController;
	
    /**
     * конструктор
     * @param bean F2tpController
     * @param params параметры формирования отчета
	 * @throws WeldalinException
     */
    public Table31Printer(F2tpController bean, TaskParams params) throws WeldalinException {
    	super(bean, params);
    }
    
    /**
     * непосредственное заполнение шаблона данными и создание отчета
     * @param formid Object
     * @return ReportBook
     * @throws WeldalinException
     */
	public ReportBook printForm(Object formid) throws WeldalinException {
    	try {
	        AiTemplateBook tbook = new AiTemplateBook();
	        try {
		        // Both years are loaded for every layout, including ones that read only one of
		        // them. Only the report-year list gets pollutant name and flags below. The
		        // previous-year list is matched by pollutant code alone.
		        f2tpR2ListOld = bean.getR2NuList(params.getYear()-1, regionsList);
		        f2tpR2List = bean.getR2NuList(params.getYear(), regionsList);
				// The hard, los and stat flags set here drive which detail rows a pollutant feeds
				// (102, 108, 109). A pollutant that findPollutant cannot resolve keeps whatever
				// flags the row already had.
				for (F2tpR2NatureUser r2: f2tpR2List) {
					Pollutant poll = findPollutant(r2.getPollCode());
					if (poll != null) {
						r2.setPollName(poll.getName());
						r2.setHard(poll.isHard());
						r2.setStat(poll.isStat());
						r2.setLos(poll.isLos());
					}
				}
	        }
	        catch (DaoException e) {
	        	throw new WeldalinException(e);
	        }
	        // An unrecognised form id opens no template. Only the two variables below are set on
	        // the book.
	        if("f2tp_3_1_form".equals(formid)) {
	        	printTable31(tbook);
	        }
	        else if ("f2tp_3_1_form_okved".equals(formid)) {
	        	printByOkved(tbook);
	        }
	        else if ("f2tp_3_1_form_ok29".equals(formid)) {
	        	printByOk29(tbook);
	        }
	        else if ("f2tp_3_1_form_nu".equals(formid)) {
	        	printByNu(tbook);
	        }
	        else if ("f2tp_3_1_form_vil".equals(formid)) {
	        	printByVil(tbook);
	        }
	        else if ("f2tp_3_1_form_tu".equals(formid)) {
	        	printByTU(tbook);
	        }
	        else if ("f2tp_3_1_form_reg".equals(formid)) {
	        	printByRegion(tbook);
	        }
	        // Set after the layout method, so the template it opened is the one that receives
	        // these variables.
	        tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));
	        tbook.setVarValue("_Год", params.getYear() + " г.");
	        // LoadReportException and ServiceLocatorException are rewrapped with their message
	        // only, so their cause chain is dropped.
	        return tbook.createReportBook(new ReportPane(null));
    	}
    	catch (LoadReportException e) {
    		throw new WeldalinException(e.getMessage());
    	}
    	catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
    }
    /**
     * заполнение шаблона Таблицы 3.1.
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     */
    private void printTable31(AiTemplateBook tbook) throws WeldalinException, LoadReportException, ServiceLocatorException {
		// okvedMap is filled lazily and reused. createRows_3_1 and createRows2_910 iterate it and
		// need it non-null.
		if (okvedMap == null) {
			fillOkvedMap();
		}
        tbook.open(getClass().getResource("template/table3_1.jdbr"));
        tbook.addReportDataSet("ds1", createRowList_3_1());
    }
    /**
     * формирование шаблона Таблицы 3.1. по видам деятельности (ОКВЭД)
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByOkved(AiTemplateBook tbook) throws WeldalinException, LoadReportException, ServiceLocatorException {
		if (okvedMap == null) {
			fillOkvedMap();
		}
        tbook.open(getClass().getResource("template/table3_1_okved.jdbr"));
        List<FormRow3_1> list = createRowList_3_1();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailOkvedRows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * формирование шаблона Таблицы 3.1. по видам деятельности (ОК029)
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByOk29(AiTemplateBook tbook) throws WeldalinException, LoadReportException, ServiceLocatorException {
		// This layout uses the same okved template and detail builder as printByOkved. It differs
		// only in form id.
		if (okvedMap == null) {
			fillOkvedMap();
		}
        tbook.open(getClass().getResource("template/table3_1_okved.jdbr"));
        List<FormRow3_1> list = createRowList_3_1();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailOkvedRows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * формирование строк Таблицы 3.1.
     * @return List<FormRow3_1>
     * @throws WeldalinException
     * @throws ServiceLocatorException
     */
    private List<FormRow3_1> createRowList_3_1() throws WeldalinException, ServiceLocatorException {
    	/** строки формы за отчетный год, сгруппированные по видам деятельности и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> map = createRows_3_1();
    	/** строки формы за прошлый год, сгруппированные по видам деятельности и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> mapLast = createOldRows_3_1();
    	/** строка 9-10 по "да" и "нет" за отчетный год, сгруппированные по видам деятельности и затем по кодам строк */
    	TreeMap<String, Map<Integer, F2tpR2NatureUser>> map9_10 = createRows2_910();
    	/** список строк для отчета по всем видам деятельности */
    	List<FormRow3_1> rows = new ArrayList<FormRow3_1>();
    	
		// okvedMap holds a key for every activity code, so groups with no data still yield rows
		// 101 and 103 here. The later zero filter then drops them.
		for (String okved : map.keySet()) {
			/** строки формы за отчетный год текущего вида деятельности */
			Map<Integer,FormRow3_1> l = map.get(okved);
			/** итоговая строка 101 текущего вида деятельности */
			FormRow3_1 r101 = new FormRow3_1(okvedMap.get(okved), 101);
			/** промежуточная строка 103 текущего вида деятельности (сумма строк после 103 до 109 включительно) */
			FormRow3_1 r103 = new FormRow3_1(r101.getOkved(), 103);
			
			/** строка 2 с разбивкой на веществ. по "да" и "нет" за отчетный год текущего вида деятельности */
			Map<Integer,F2tpR2NatureUser> r2Map = map9_10.get(okved);
			if (r2Map != null) {
				// Row 103's "yes" and "no" split (F9/F10) comes from the Table 2 pollutants
				// classed as not hard. It is not summed from rows 104 and above.
				F2tpR2NatureUser r2 = r2Map.get(103);
				if (r2 != null) {
					r103.setF9(r2.getC4());
					r103.setF10(r2.getC5());
				}
			}

			/** строки формы за прошлый год текущего вида деятельности */
			Map<Integer,FormRow3_1> otherMap = mapLast.get(okved);
			/** номер строки, после которой добавяться (если необходимо) промежуточные строки 103 и 101 */
			int index = rows.size();
			// l is a TreeMap, so rows come in ascending row code. The insertion of 101 and 103
			// below relies on that order.
			for (FormRow3_1 r : l.values()) {
				// the form's own 101 and 103 are printed as the r101 and r103 computed here
				if (r.getRowCode() == 101 || r.getRowCode() == 103) continue;
				
				/** Учитываем значение по форме-2 прошлого года */
				if (otherMap != null) {
					FormRow3_1 otherRow = otherMap.get(r.getRowCode());
					if (otherRow != null) {
						// Replaces F8 with the previous year's F7 for the same row code rather
						// than adding to it. A row absent last year keeps F8 at 0.
						r.setF8(otherRow.getF7()); // ф.7 прошлого года в f8 текущего
					}
				}
				/** анализируем только строки 102-109 */
				FormRow3_1 row = null;
				rows.add(r);
				// Rows above 103 accumulate into subtotal 103. Row 102 accumulates into total 101.
				if (r.getRowCode() > 103) {
					row = r103;
				}
				else if (r.getRowCode() == 102) {
					row = r101;
					if (r2Map != null) {
						F2tpR2NatureUser r2 = r2Map.get(102);
						if (r2 != null) {
							r.setF9(r2.getC4());
							r.setF10(r2.getC5());
							
							// Total 101 takes row 102's F9/F10 here. It takes row 103's later, at
							// the r101 totals step.
							row.setF9(r2.getC4());
							row.setF10(r2.getC5());
						}
					}
				}
				if (row != null) {
					// For subtotals countNu is the largest count among member rows, not their sum.
					// One user reporting in two rows is therefore not counted twice. Example:
					// counts 3 and 5 give 5.
					row.setCountNu(Math.max(row.getCountNu(), r.getCountNu()));
					row.setF5(row.getF5() + r.getF5()); // сумма выбросов вул-ых веществ
					row.setF6(row.getF6() + r.getF6()); // сумма выбросов стационар. веществ
					row.setF7(row.getF7() + r.getF7()); // сумма выбросов стационар. и вул-ых веществ
					row.setF8(row.getF8() + r.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
				}
			}
			// Total 101 equals row 102 plus subtotal 103. For this to hold, rows above 103 must
			// not be added to r101 directly.
			r101.setCountNu(Math.max(r101.getCountNu(), r103.getCountNu()));
			r101.setF5(r101.getF5() + r103.getF5()); // сумма выбросов вул-ых веществ
			r101.setF6(r101.getF6() + r103.getF6()); // сумма выбросов стационар. веществ
			r101.setF7(r101.getF7() + r103.getF7()); // сумма выбросов стацинар. и вул-ых веществ
			r101.setF8(r101.getF8() + r103.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
			r101.setF9(r101.getF9() + r103.getF9()); // сумма веществ. по "да" строк 101-103
			r101.setF10(r101.getF10() + r103.getF10()); // сумма веществ. по "нет" строк 101-103

			// Index is the list size before this group's rows, so 101 lands first in the group.
			// Example: the group rows 102, 104 and 105 sit at 0..2. After adding 101 at 0 the list
			// is 101, 102, 104, 105. Index 2 then puts 103 right after 102.
			rows.add(index, r101); // добавляем в список итоговую строку 101 текущего вида деятельности
			index += 2;
			// Clamp for a group with no rows, or with only one. Without it, add(index, ...) would
			// throw IndexOutOfBoundsException.
			if (index > rows.size()) index = rows.size();
			rows.add(index, r103); // добавляем в список промежуточную строку 103
		}

		// Grand totals are added while values are still in tonnes. They sum every row in the list,
		// including the 101 and 103 rows just inserted.
		addSumRows_3_1(rows);
        
        // переводим тонны в тысячи тонн (делим на 1000)
		for (int i = rows.size()-1; i >= 0; i--) {
			FormRow3_1 row = rows.get(i);
			// Converts tonnes to thousands of tonnes. Each setter rounds again to 3 decimals, so
			// 1234 t becomes 1.234 and 0.4 t becomes 0.0.
			row.setF5(row.getF5()/1000.);
			row.setF6(row.getF6()/1000.);
			row.setF7(row.getF7()/1000.);
			row.setF8(row.getF8()/1000.);
			row.setF9(row.getF9()/1000.);
			row.setF10(row.getF10()/1000.);
			// getC5 is F7+F5, and F5 and F7 are kept non-negative by the accumulation rules. So a
			// row is kept if either value is non-zero after conversion. Values under 0.0005
			// thousand t round to 0 and the row is dropped.
			if (row.getF7() == 0 && row.getC5() == 0) {
				rows.remove(i);
			}
		}
        return rows;
    }
    /**
     * формирование строчек показателей Таблицы 3.1. за текущий год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws WeldalinException
     */
	private TreeMap<String,Map<Integer,FormRow3_1>> createRows_3_1() throws WeldalinException {
    	
		/** показатели Таблицы 1 отчета за год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear(), regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        // One bucket per activity code, sorted by code. Unresolved activity codes go to "OT", so
        // okvedMap must contain that key.
        TreeMap<String,Map<Integer,FormRow3_1>> map = new TreeMap<String,Map<Integer,FormRow3_1>>();
        for (OkvedQuickRef o : okvedMap.values()) {
        	map.put(o.getCode(), new TreeMap<Integer, FormRow3_1>());
        }
		Map<Integer,FormRow3_1> otherList = map.get("OT");
        for (F2tpR1NatureUser r1 : f2tpNuList) {
        	String okved = findOkved(r1.getNuCode());
        	Map<Integer,FormRow3_1> l = map.get(okved);
        	if (l == null) {
        		l = otherList; // не найден вид деятельности, тогда в вид деятельности по умолчанию
        		okved = "OT";
        	}
        	// Row code comes from the data. Each distinct code gets one FormRow3_1 per activity
        	// code.
        	FormRow3_1 row = l.get(r1.getRowCode());
        	if (row == null) {
        		OkvedQuickRef q = okvedMap.get(okved);
        		row = new FormRow3_1(q, r1.getRowCode());
        		l.put(row.getRowCode(), row);
        	}
    		// A user is counted and summed only when at least one column is positive. An all-zero
    		// or all-null row still creates an empty row, and the zero filter later drops it.
    		if (toDouble(r1.getC5()) > 0 || toDouble(r1.getC6())>0 || toDouble(r1.getC7())>0 || toDouble(r1.getC9())>0 || toDouble(r1.getC10())>0) {
    			row.setCountNu(row.getCountNu()+1);
    			// Null C5, C6, C9 and C10 are skipped. C7 is always added, because it is the
    			// combined emission.
    			if (r1.getC5() != null) row.setF5(row.getF5() + r1.getC5());
    			if (r1.getC6() != null) row.setF6(row.getF6() + r1.getC6());
    			row.setF7(row.getF7() + r1.getC7()); // ф.7 = ф.5 + ф.6
    			if (r1.getC9() != null) row.setF9(row.getF9() + r1.getC9());
    			if (r1.getC10() != null) row.setF10(row.getF10() + r1.getC10());
    		}
        }
        return map;
	}
    /**
     * формирование строчек показателей Таблицы 3.1. за прошлый год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws ServiceLocatorException
     * @throws WeldalinException
     */
	private TreeMap<String,Map<Integer,FormRow3_1>> createOldRows_3_1() throws WeldalinException, ServiceLocatorException {
    	
		/** показатели Таблицы 1 отчета за предыдущий год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear()-1, regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        // Same activity-code buckets as the report year. Only F7 is accumulated, and callers copy
        // it into F8.
        TreeMap<String,Map<Integer,FormRow3_1>> map = new TreeMap<String,Map<Integer,FormRow3_1>>();
        for (OkvedQuickRef o : okvedMap.values()) {
        	map.put(o.getCode(), new TreeMap<Integer, FormRow3_1>());
        }
		Map<Integer,FormRow3_1> otherList = map.get("OT");
        for (F2tpR1NatureUser r2 : f2tpNuList) {
        	String okved = findOkved(r2.getNuCode());
        	Map<Integer,FormRow3_1> l = map.get(okved);
        	if (l == null) {
        		l = otherList; // не найден вид деятельности, тогда в вид деятельности по умолчанию
        		okved = "OT";
        	}
        	FormRow3_1 row = l.get(r2.getRowCode());
        	if (row == null) {
        		OkvedQuickRef q = okvedMap.get(okved);
        		row = new FormRow3_1(q, r2.getRowCode());
        		l.put(row.getRowCode(), row);
        	}
			// Unlike the report year, every row is summed here, with no positivity check.
			row.setF7(row.getF7() + r2.getC7()); // сумма выбросов стационар. и вул-ых веществ ф.7 (c7)
        }
        return map;
	}
	/**
	 * добавляет в список строки - общие итоги по всем строкам
	 * @param rows List<FormRow3_1>
	 */
	private void addSumRows_3_1(List<FormRow3_1> rows) {
		// The "ZZZ" code keeps the grand-total rows apart from real activity codes. Its name is
		// the list of region names.
		OkvedQuickRef sumOkved = new OkvedQuickRef("ZZZ", regionsList.getRegionsName(","), null);
		// Totals are keyed by row code in a TreeMap, so the appended summary block comes out in
		// row-code order.
		TreeMap<Integer, FormRow3_1> mapSum = new TreeMap<Integer, FormRow3_1>();
		for (FormRow3_1 r1 : rows) {
        	FormRow3_1 row = mapSum.get(r1.getRowCode());
        	if (row == null) {
        		row = new FormRow3_1(sumOkved, r1.getRowCode());
        		mapSum.put(row.getRowCode(), row);
        	}
        	// Every row is added, so the totals include the 101 and 103 rows as well as their
        	// members.
        	row.setF5(row.getF5() + r1.getF5());
        	row.setF6(row.getF6() + r1.getF6());
        	row.setF7(row.getF7() + r1.getF7());
        	row.setF8(row.getF8() + r1.getF8());
        	row.setF9(row.getF9() + r1.getF9());
        	row.setF10(row.getF10() + r1.getF10());
    		// countNu is summed, not maxed, and only from rows carrying some non-zero value.
    		if (r1.getF5() > 0 || r1.getF6() > 0 || r1.getF7() > 0 || r1.getF8() > 0 || r1.getF9() > 0 || r1.getF10() > 0) {
        		row.setCountNu(row.getCountNu() + r1.getCountNu());
    		}
		}
		for (FormRow3_1 r : mapSum.values()) {
			rows.add(r);
		}
	}
	/**
     * формирование строчек показателей Таблицы 3.1. (строка 2 с разбивкой на вещества "да" и "нет")
     * @return TreeMap<String,Map<Integer,F2tpR2NatureUser>>
	 * @throws WeldalinException 
     */
	private TreeMap<String,Map<Integer,F2tpR2NatureUser>> createRows2_910() throws WeldalinException {
		
		PollutantsController pollController = bean.getPollutantsController();
		/** хеш-таблица для сохранения запрошенных из базы данных веществ */
		Map<Integer, Boolean> hardMap = new HashMap<Integer, Boolean>();
		TreeMap<String,Map<Integer,F2tpR2NatureUser>> map = new TreeMap<String,Map<Integer,F2tpR2NatureUser>>();
        for (OkvedQuickRef o : okvedMap.values()) {
        	map.put(o.getCode(), new TreeMap<Integer, F2tpR2NatureUser>());
        }
		// Unresolved activity codes fall into the "OT" bucket, as in createRows_3_1.
		Map<Integer,F2tpR2NatureUser> otherList = map.get("OT");
		for (F2tpR2NatureUser r2 : f2tpR2List) {
			String okved = findOkved(r2.getNuCode());
			Map<Integer,F2tpR2NatureUser> l = map.get(okved);
			if (l == null) {
				l = otherList;
				okved = "OT";
			}
			Boolean hard = hardMap.get(r2.getPollCode());
			if (hard == null) {
				Pollutant p = pollController.getPollutant(r2.getPollCode());
				// A pollutant the controller cannot find is treated as not hard, so it counts
				// toward row 103.
				hard = (p != null) ? p.isHard() : false; 
				hardMap.put(r2.getPollCode(), hard);
			}
			// Report-year Table 2 rows split by hardness: hard goes to 102, everything else to
			// 103. C4 feeds the "yes" column and C5 the "no" column.
			int code = (hard) ? 102 : 103;
			F2tpR2NatureUser row = l.get(code);
			if (row == null) {
				row = new F2tpR2NatureUser(code, 0d, toDouble(r2.getC4()), toDouble(r2.getC5()), null, null);
				l.put(code, row);
			}
			else {
				row.setC4(toDouble(row.getC4()) + toDouble(r2.getC4()));
				row.setC5(toDouble(row.getC5()) + toDouble(r2.getC5()));
			}
		}
		return map;
	}
    /**
     * формирование строчек детализации ОС и норматива ПДВ
     */
    private Collection<FormRowDetail> createDetailOkvedRows(FormRow3_1 formRow) {
    	/** список строк для указанного вида деятельности */
    	Map<Integer, FormRowDetail> map = new TreeMap<Integer,FormRowDetail>();
		for (F2tpR2NatureUser r2: f2tpR2List) {
			boolean enabled = false;
			// Picks which Table 2 pollutants detail each row. Rows other than 102, 107, 108 and
			// 109 get no detail lines. 107 takes only pollutant code 0x19A, and 108 and 109
			// exclude it.
			switch (formRow.rowCode)  {
				case 102 :
					enabled = r2.isHard() && !r2.isLos();
					break;
				case 107 :
					// 0x19A is the same code the by-nature-user detail compares as 410.
					enabled = r2.getPollCode() == 0x19A;
					break;
				case 108 :
					enabled = !r2.isHard() && r2.isLos() && r2.getPollCode() != 0x19A;
					break;
				case 109 :
					enabled = !r2.isHard() && !r2.isLos() && r2.getPollCode() != 0x19A;
					break;
			}
			if (enabled) {
				try {
					String okv = findOkved(r2.getNuCode());
					// Matches by the activity code resolved for the nature user. Records of users
					// that fall to "OT" match the OT group.
					if (okv.equals(formRow.getOkved().getCode())) {
						// Skips zero and near-zero C2 values, so only pollutants actually emitted
						// are listed and counted.
						if (toDouble(r2.getC2()) >= 0.000000001) {
							FormRowDetail row = map.get(r2.getPollCode());
							if (row == null) {
								row = new FormRowDetail(r2.getPollCode(), r2.getPollName());
								// The key is the short-cast code read back from the detail row. It
								// equals the int code as long as codes fit in a short.
								map.put((int) row.getPollCode(), row);
							}
							row.setCountNu(row.getCountNu()+1);
							if (r2.getC65() != null) {
								// In this layout alone, detail values are divided by 1000 to match
								// the parent rows, which are converted later. Example: 2500 gives
								// 2.5.
								row.setF5(row.getF5() + (r2.getC65()/1000d));
							}
							if (r2.getC66() != null) {
								row.setF6(row.getF6() + (r2.getC66()/1000d));
							}
							// ф.7 = ф.5 + ф.6
							row.setF7(row.getF7() + (toDouble(r2.getC2())/1000d));
							// приводим из кг в тонны
							if (r2.getC4() != null) row.setF9(row.getF9() + r2.getC4()/1000d);
							if (r2.getC5() != null) row.setF10(row.getF10() + r2.getC5()/1000d);
						}
					}
				} catch (WeldalinException e) {
					// A failed activity lookup skips that record and the report carries on.
					e.printStackTrace();
				}
			}
		}
		// смотрим отчетные данные за прошлый год
		for (F2tpR2NatureUser r2: f2tpR2ListOld) {
			try {
				String okv = findOkved(r2.getNuCode());
				if (okv.equals(formRow.getOkved().getCode())) {
					FormRowDetail r = map.get(r2.getPollCode());
					if (r != null) {
						// Previous-year totals are added only for pollutants already listed from
						// the report year. A pollutant present only last year gets no detail line.
						r.setF8(r.getF8() + (toDouble(r2.getC2())/1000d));
					}
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		return map.values();
    }
    
    // ---------------------------------- По НП -------------------------------------//
    /**
     * формирование шаблона Таблицы 3.1. по НП
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByNu(AiTemplateBook tbook) throws LoadReportException, WeldalinException, ServiceLocatorException {
    	// A fresh cache for each report. The three builders below share it, so a user looked up
    	// once is reused.
    	nuMap = new HashMap<String, INatureUser>();
        tbook.open(getClass().getResource("template/table3_1_nu.jdbr"));
        List<FormRow3_1> list = createRowList_3_1_nu();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailNuRows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * формирование строк Таблицы 3.1.
     * @return List<FormRow3_1>
     * @throws WeldalinException
     * @throws ServiceLocatorException
     */
    private List<FormRow3_1> createRowList_3_1_nu() throws WeldalinException, ServiceLocatorException {
    	/** строки формы за отчетный год, сгруппированные по НП и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> map = createRows_3_1_nu();
    	/** строки формы за прошлый год, сгруппированные по НП и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> mapLast = createOldRows_3_1_nu();
    	/** строка 9-10 по "да" и "нет" за отчетный год, сгруппированные по НП и затем по кодам строк */
    	TreeMap<String, Map<Integer, F2tpR2NatureUser>> map9_10 = createRows2_910_nu();
    	/** список строк для отчета по всем НП */
    	List<FormRow3_1> rows = new ArrayList<FormRow3_1>();
    	
		// Groups are nature-user codes in sorted order. A group exists only if the user has data,
		// so there are no empty groups.
		for (String nuCode : map.keySet()) {
			/** строки формы за отчетный год текущего НП */
			Map<Integer,FormRow3_1> l = map.get(nuCode);
			INatureUser nu = nuMap.get(nuCode);
			/** итоговая строка 101 текущего НП */
			FormRow3_1 r101 = new FormRow3_1(nu, 101);
			/** промежуточная строка 103 текущего НП (сумма строк после 103 до 109 включительно) */
			FormRow3_1 r103 = new FormRow3_1(nu, 103);
			
			/** строка 2 с разбивкой на веществ. по "да" и "нет" за отчетный год текущего НП */
			Map<Integer,F2tpR2NatureUser> r2Map = map9_10.get(nuCode);
			if (r2Map != null) {
				F2tpR2NatureUser r2 = r2Map.get(103);
				if (r2 != null) {
					r103.setF9(toDouble(r2.getC4()));
					r103.setF10(toDouble(r2.getC5()));
				}
			}

			/** строки формы за прошлый год текущего НП */
			Map<Integer,FormRow3_1> otherMap = mapLast.get(nuCode);
			/** номер строки, после которой добавяться (если необходимо) промежуточные строки 103 и 101 */
			int index = rows.size();
			for (FormRow3_1 r : l.values()) {
				// the form's own 101 and 103 are printed as the r101 and r103 computed here
				if (r.getRowCode() == 101 || r.getRowCode() == 103) continue;
				
				/** Учитываем значение по форме-2 прошлого года */
				if (otherMap != null) {
					FormRow3_1 otherRow = otherMap.get(r.getRowCode());
					if (otherRow != null) {
						r.setF8(otherRow.getF7()); // ф.7 прошлого года в f8 текущего
					}
				}
				/** анализируем только строки 102-109 */
				FormRow3_1 row = null;
				rows.add(r);
				if (r.getRowCode() > 103) {
					row = r103;
				}
				else if (r.getRowCode() == 102) {
					row = r101;
					if (r2Map != null) {
						F2tpR2NatureUser r2 = r2Map.get(102);
						if (r2 != null) {
							r.setF9(toDouble(r2.getC4()));
							r.setF10(toDouble(r2.getC5()));
							
							row.setF9(toDouble(r2.getC4()));
							row.setF10(toDouble(r2.getC5()));
						}
					}
				}
				// This layout leaves countNu of 101 and 103 at 0.
				if (row != null) {
					row.setF5(row.getF5() + r.getF5()); // сумма выбросов вул-ых веществ
					row.setF6(row.getF6() + r.getF6()); // сумма выбросов стационар. веществ
					row.setF7(row.getF7() + r.getF7()); // сумма выбросов стационар. и вул-ых веществ
					row.setF8(row.getF8() + r.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
				}
			}
			r101.setF5(r101.getF5() + r103.getF5()); // сумма выбросов вул-ых веществ
			r101.setF6(r101.getF6() + r103.getF6()); // сумма выбросов стационар. веществ
			r101.setF7(r101.getF7() + r103.getF7()); // сумма выбросов стацинар. и вул-ых веществ
			r101.setF8(r101.getF8() + r103.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
			r101.setF9(r101.getF9() + r103.getF9()); // сумма веществ. по "да" строк 101-103
			r101.setF10(r101.getF10() + r103.getF10()); // сумма веществ. по "нет" строк 101-103

			rows.add(index, r101); // добавляем в список итоговую строку 101 текущего НП
			index += 2;
			if (index > rows.size()) index = rows.size();
			rows.add(index, r103); // добавляем в список промежуточную строку 103 текущего НП
		}
        
		// Unlike the okved layout, there is no unit conversion, only F7 is checked, and no
		// grand-total rows are added.
		for (int i = rows.size()-1; i >= 0; i--) {
			FormRow3_1 row = rows.get(i);
			if (row.getF7() == 0) {
				rows.remove(i);
			}
		}
        return rows;
    }
    /**
     * формирование строчек показателей Таблицы 3.1. за текущий год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws WeldalinException
     */
	private TreeMap<String,Map<Integer,FormRow3_1>> createRows_3_1_nu() throws WeldalinException {
		/** показатели Таблицы 1 отчета за год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear(), regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        /** строки формы, сгруппированные по кодам НП и затем по кодам строк */
        TreeMap<String, Map<Integer,FormRow3_1>> map = new TreeMap<String, Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		String nuCode = r1.getNuCode();
    		INatureUser nu = nuMap.get(nuCode);
    		if (nu == null) {
    			// The controller result is cached even when it returns null, so a missing user is
    			// looked up only once.
    			nu = bean.getNatureUserController().findINatureUser(nuCode);
    			nuMap.put(nuCode, nu);
    		}
    		Map<Integer,FormRow3_1> l = map.get(nuCode);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(nuCode, l);
    		}
    		FormRow3_1 row = l.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(nu, r1.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
    		if (toDouble(r1.getC5()) > 0 || toDouble(r1.getC6())>0 || r1.getC7()>0 || toDouble(r1.getC9())>0 || toDouble(r1.getC10())>0) {
    			row.setCountNu(row.getCountNu()+1);
    			if (r1.getC5() != null) row.setF5(row.getF5() + r1.getC5());
    			if (r1.getC6() != null) row.setF6(row.getF6() + r1.getC6());
    			row.setF7(row.getF7() + r1.getC7()); // ф.7 = ф.5 + ф.6
    			if (r1.getC9() != null) row.setF9(row.getF9() + r1.getC9());
    			if (r1.getC10() != null) row.setF10(row.getF10() + r1.getC10());
    		}
        }
        return map;
	}
    /**
     * формирование строчек показателей Таблицы 3.1. за прошлый год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws ServiceLocatorException
     * @throws WeldalinException
     */
	private TreeMap<String,Map<Integer,FormRow3_1>> createOldRows_3_1_nu() throws WeldalinException, ServiceLocatorException {
    	
		/** показатели Таблицы 1 отчета за предыдущий год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear()-1, regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        TreeMap<String,Map<Integer,FormRow3_1>> map = new TreeMap<String,Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r2 : f2tpNuList) {
    		String nuCode = r2.getNuCode();
    		INatureUser nu = nuMap.get(nuCode);
    		if (nu == null) {
    			nu = bean.getNatureUserController().findINatureUser(nuCode);
    			nuMap.put(nuCode, nu);
    		}
    		Map<Integer,FormRow3_1> l = map.get(nuCode);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(nuCode, l);
    		}
    		FormRow3_1 row = l.get(r2.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(nu, r2.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
			row.setF7(row.getF7() + r2.getC7()); // сумма выбросов f7(c7)
        }
        return map;
	}
	/**
     * формирование строчек показателей Таблицы 3.1. (строка 2 с разбивкой на вещества "да" и "нет")
     * @return TreeMap<String,Map<Integer,F2tpR2NatureUser>>
     */
	private TreeMap<String, Map<Integer,F2tpR2NatureUser>> createRows2_910_nu() throws WeldalinException {
		
		PollutantsController pollController = bean.getPollutantsController();
		// хеш-таблица  для сохранения запрошенных из базы данных веществ
		Map<Integer, Boolean> hardMap = new HashMap<Integer, Boolean>();
		TreeMap<String, Map<Integer,F2tpR2NatureUser>> map = new TreeMap<String, Map<Integer,F2tpR2NatureUser>>();
		for (F2tpR2NatureUser r2 : f2tpR2List) {
    		String nuCode = r2.getNuCode();
    		INatureUser nu = nuMap.get(nuCode);
    		if (nu == null) {
    			nu = bean.getNatureUserController().findINatureUser(nuCode);
    			nuMap.put(nuCode, nu);
    		}
    		Map<Integer,F2tpR2NatureUser> l = map.get(nuCode);
    		if (l == null) {
    			l = new TreeMap<Integer, F2tpR2NatureUser>();
    			map.put(nuCode, l);
    		}
			Boolean hard = hardMap.get(r2.getPollCode());
			if (hard == null) {
				Pollutant p = pollController.getPollutant(r2.getPollCode());
				hard = (p != null) ? p.isHard() : false; 
				hardMap.put(r2.getPollCode(), hard);
			}
			int code = (hard) ? 102 : 103;
			F2tpR2NatureUser row = l.get(code);
			if (row == null) {
				row = new F2tpR2NatureUser(code, 0d, r2.getC4(), r2.getC5(), nuCode, null);
				l.put(code, row);
			}
			else {
				row.setC4(toDouble(row.getC4()) + toDouble(r2.getC4()));
				row.setC5(toDouble(row.getC5()) + toDouble(r2.getC5()));
			}
		}
		return map;
	}
    /**
     * формирование строчек детализации ОС и норматива ПДВ
     */
    private Collection<FormRowDetail> createDetailNuRows(FormRow3_1 formRow) {
    	/** список строк для указанного НП */
    	Map<Integer, FormRowDetail> map = new TreeMap<Integer,FormRowDetail>();
		for (F2tpR2NatureUser r2: f2tpR2List) {
			boolean enabled = false;
			switch (formRow.rowCode)  {
				case 102 :
					enabled = r2.isHard() && !r2.isLos();
					break;
				case 107 :
					enabled = r2.getPollCode() == 410;
					break;
				case 108 :
					enabled = !r2.isHard() && r2.isLos() && r2.getPollCode() != 410;
					break;
				case 109 :
					enabled = !r2.isHard() && !r2.isLos() && r2.getPollCode() != 410;
					break;
			}
			// Matches by nature-user code. The code sits in the r2 record itself.
			if (enabled && r2.getNuCode().equals(formRow.getNuCode())) {
				if (toDouble(r2.getC2()) >= 0.000000001) {
					FormRowDetail row = map.get(r2.getPollCode());
					if (row == null) {
						row = new FormRowDetail(r2.getPollCode(), r2.getPollName());
						map.put(r2.getPollCode(), row);
					}
					row.setCountNu(row.getCountNu()+1);
					// These values are added without dividing by 1000. They stay in the units of
					// the parent rows in this layout.
					if (r2.getC65() != null) row.setF5(row.getF5() + r2.getC65());
					if (r2.getC66() != null) row.setF6(row.getF6() + r2.getC66());
					// ф.7 = ф.5 + ф.6
					row.setF7(row.getF7() + toDouble(r2.getC2()));
					if (r2.getC4() != null) row.setF9(row.getF9() + r2.getC4());
					if (r2.getC5() != null) row.setF10(row.getF10() + r2.getC5());
				}
			}
		}
		// смотрим отчетные данные за прошлый год
		for (F2tpR2NatureUser r2: f2tpR2ListOld) {
			// Previous-year values are added only for pollutants already present in this user's
			// detail.
			if (r2.getNuCode().equals(formRow.getNuCode())) {
				FormRowDetail r = map.get(r2.getPollCode());
				if (r != null) {
					r.setF8(r.getF8() + toDouble(r2.getC2()));
				}
			}
		}
		return map.values();
    }
    
    // ---------------------------------- По сельским МР -------------------------------------//
    /**
     * формирование шаблона Таблицы 3.1. по сельским МР
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByVil(AiTemplateBook tbook) throws LoadReportException, WeldalinException, ServiceLocatorException {
    	// A fresh region cache for each report, shared by the three region builders below.
    	regionsMap = new HashMap<String, Region>();
        tbook.open(getClass().getResource("template/table3_1_vil.jdbr"));
        List<FormRow3_1> list = createRowList_3_1_vil();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailVilRows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * формирование строк Таблицы 3.1.
     * @return List<FormRow3_1>
     * @throws WeldalinException
     * @throws ServiceLocatorException
     */
    private List<FormRow3_1> createRowList_3_1_vil() throws WeldalinException, ServiceLocatorException {
    	/** строки формы за отчетный год, сгруппированные по регионам и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> map = createRows_3_1_vil();
    	/** строки формы за прошлый год, сгруппированные по регионам и затем по кодам строк */
    	TreeMap<String, Map<Integer,FormRow3_1>> mapLast = createOldRows_3_1_vil();
    	/** строка 9-10 по "да" и "нет" за отчетный год, сгруппированные по регионам и затем по кодам строк */
    	TreeMap<String, Map<Integer, F2tpR2NatureUser>> map9_10 = createRows2_910_vil();
    	/** список строк для отчета по всем сельским МР */
    	List<FormRow3_1> rows = new ArrayList<FormRow3_1>();
    	
		// Groups are region codes from the Table 1 data, in sorted order.
		for (String regionCode : map.keySet()) {
			/** строки формы за отчетный год текущего региона */
			Map<Integer, FormRow3_1> l = map.get(regionCode);
			Region region = regionsMap.get(regionCode);
			/** итоговая строка 101 текущего региона */
			FormRow3_1 r101 = new FormRow3_1(region, 101);
			/** промежуточная строка 103 текущего региона (сумма строк после 103 включительно) */
			FormRow3_1 r103 = new FormRow3_1(region, 103);
			
			/** строка 2 с разбивкой на веществ. по "да" и "нет" за отчетный год текущего региона */
			Map<Integer,F2tpR2NatureUser> r2Map = map9_10.get(regionCode);
			if (r2Map != null) {
				F2tpR2NatureUser r2 = r2Map.get(103);
				if (r2 != null) {
					r103.setF9(toDouble(r2.getC4()));
					r103.setF10(toDouble(r2.getC5()));
				}
			}

			/** строки формы за прошлый год текущего региона */
			Map<Integer,FormRow3_1> otherMap = mapLast.get(regionCode);
			/** номер строки, после которой добавяться (если необходимо) промежуточные строки 103 и 101 */
			int index = rows.size();
			for (FormRow3_1 r : l.values()) {
				// the form's own 101 and 103 are printed as the r101 and r103 computed here
				if (r.getRowCode() == 101 || r.getRowCode() == 103) continue;
				
				/** Учитываем значение по форме-2 прошлого года */
				if (otherMap != null) {
					FormRow3_1 otherRow = otherMap.get(r.getRowCode());
					if (otherRow != null) {
						r.setF8(otherRow.getF7()); // ф.7 прошлого года в f8 текущего
					}
				}
				/** анализируем только строки 102-109 */
				FormRow3_1 row = null;
				rows.add(r);
				if (r.getRowCode() > 103) {
					row = r103;
				}
				else if (r.getRowCode() == 102) {
					row = r101;
					if (r2Map != null) {
						F2tpR2NatureUser r2 = r2Map.get(102);
						if (r2 != null) {
							r.setF9(toDouble(r2.getC4()));
							r.setF10(toDouble(r2.getC5()));
							
							row.setF9(toDouble(r2.getC4()));
							row.setF10(toDouble(r2.getC5()));
						}
					}
				}
				if (row != null) {
					row.setCountNu(Math.max(row.getCountNu(), r.getCountNu()));
					row.setF5(row.getF5() + r.getF5()); // сумма выбросов вул-ых веществ
					row.setF6(row.getF6() + r.getF6()); // сумма выбросов стационар. веществ
					row.setF7(row.getF7() + r.getF7()); // сумма выбросов стационар. и вул-ых веществ
					row.setF8(row.getF8() + r.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
				}
			}
			r101.setCountNu(Math.max(r101.getCountNu(), r103.getCountNu()));
			r101.setF5(r101.getF5() + r103.getF5()); // сумма выбросов вул-ых веществ
			r101.setF6(r101.getF6() + r103.getF6()); // сумма выбросов стационар. веществ
			r101.setF7(r101.getF7() + r103.getF7()); // сумма выбросов стацинар. и вул-ых веществ
			r101.setF8(r101.getF8() + r103.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
			r101.setF9(r101.getF9() + r103.getF9()); // сумма веществ. по "да" строк 101-103
			r101.setF10(r101.getF10() + r103.getF10()); // сумма веществ. по "нет" строк 101-103

			rows.add(index, r101); // добавляем в список итоговую строку 101 текущего региона
			index += 2;
			if (index > rows.size()) index = rows.size();
			rows.add(index, r103); // добавляем в список промежуточную строку 103 текущего региона
		}
        
		for (int i = rows.size()-1; i >= 0; i--) {
			FormRow3_1 row = rows.get(i);
			if (row.getF7() == 0) {
				rows.remove(i);
			}
		}
        return rows;
    }
    /**
     * формирование строчек показателей Таблицы 3.1. за текущий год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws WeldalinException
     */
	private TreeMap<String, Map<Integer,FormRow3_1>> createRows_3_1_vil() throws WeldalinException {
		/** показатели Таблицы 1 отчета за год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear(), regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        /** строки формы, сгруппированные по кодам регионов и затем по кодам строк */
        TreeMap<String, Map<Integer,FormRow3_1>> map = new TreeMap<String, Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		String regCode = r1.getRegionCode();
    		Region region = regionsMap.get(regCode);
    		if (region == null) {
    			region = bean.getRegionController().getRegion(regCode);
    			regionsMap.put(regCode, region);
    		}
    		Map<Integer,FormRow3_1> l = map.get(regCode);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(regCode, l);
    		}
    		FormRow3_1 row = l.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(region, r1.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
    		if (toDouble(r1.getC5()) > 0 || toDouble(r1.getC6())>0 || r1.getC7()>0 || toDouble(r1.getC9())>0 || toDouble(r1.getC10())>0) {
    			row.setCountNu(row.getCountNu()+1);
    			if (r1.getC5() != null) row.setF5(row.getF5() + r1.getC5());
    			if (r1.getC6() != null) row.setF6(row.getF6() + r1.getC6());
    			row.setF7(row.getF7() + r1.getC7()); // ф.7 = ф.5 + ф.6
    			if (r1.getC9() != null) row.setF9(row.getF9() + r1.getC9());
    			if (r1.getC10() != null) row.setF10(row.getF10() + r1.getC10());
    		}
        }
        return map;
	}
    /**
     * формирование строчек показателей Таблицы 3.1. за прошлый год
     * @return TreeMap<String,Map<Integer,FormRow3_1>>
     * @throws ServiceLocatorException
     * @throws WeldalinException
     */
	private TreeMap<String,Map<Integer,FormRow3_1>> createOldRows_3_1_vil() throws WeldalinException, ServiceLocatorException {
    	
		/** показатели Таблицы 1 отчета за предыдущий год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear()-1, regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        TreeMap<String,Map<Integer,FormRow3_1>> map = new TreeMap<String,Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		String regCode = r1.getRegionCode();
    		Region region = regionsMap.get(regCode);
    		if (region == null) {
    			region = bean.getRegionController().getRegion(regCode);
    			regionsMap.put(regCode, region);
    		}
    		Map<Integer,FormRow3_1> l = map.get(regCode);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(regCode, l);
    		}
    		FormRow3_1 row = l.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(region, r1.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
			row.setF7(row.getF7() + r1.getC7()); // сумма выбросов f7(c7)
        }
        return map;
	}
	/**
     * формирование строчек показателей Таблицы 3.1. (строка 2 с разбивкой на вещества "да" и "нет")
     * @return TreeMap<String,Map<Integer,F2tpR2NatureUser>>
     */
	private TreeMap<String, Map<Integer,F2tpR2NatureUser>> createRows2_910_vil() throws WeldalinException {
		
		PollutantsController pollController = bean.getPollutantsController();
		// хеш-таблица  для сохранения запрошенных из базы данных веществ
		Map<Integer, Boolean> hardMap = new HashMap<Integer, Boolean>();
		TreeMap<String, Map<Integer,F2tpR2NatureUser>> map = new TreeMap<String, Map<Integer,F2tpR2NatureUser>>();
		for (F2tpR2NatureUser r2 : f2tpR2List) {
    		String regionCode = r2.getRegionCode();
    		Region region = regionsMap.get(regionCode);
    		if (region == null) {
    			region = bean.getRegionController().getRegion(regionCode);
    			regionsMap.put(regionCode, region);
    		}
    		Map<Integer,F2tpR2NatureUser> l = map.get(regionCode);
    		if (l == null) {
    			l = new TreeMap<Integer, F2tpR2NatureUser>();
    			map.put(regionCode, l);
    		}
			Boolean hard = hardMap.get(r2.getPollCode());
			if (hard == null) {
				Pollutant p = pollController.getPollutant(r2.getPollCode());
				hard = (p != null) ? p.isHard() : false; 
				hardMap.put(r2.getPollCode(), hard);
			}
			int code = (hard) ? 102 : 103;
			F2tpR2NatureUser row = l.get(code);
			if (row == null) {
				row = new F2tpR2NatureUser(code, 0d, r2.getC4(), r2.getC5(), null, regionCode);
				l.put(code, row);
			}
			else {
				row.setC4(toDouble(row.getC4()) + toDouble(r2.getC4()));
				row.setC5(toDouble(row.getC5()) + toDouble(r2.getC5()));
			}
		}
		return map;
	}
    /**
     * формирование строчек детализации ОС и норматива ПДВ
     */
    private Collection<FormRowDetail> createDetailVilRows(FormRow3_1 formRow) {
    	/** список строк для указанного региона */
    	Map<Integer, FormRowDetail> map = new TreeMap<Integer,FormRowDetail>();
		for (F2tpR2NatureUser r2: f2tpR2List) {
			boolean enabled = false;
			switch (formRow.rowCode)  {
				case 102 :
					enabled = r2.isHard() && !r2.isLos();
					break;
				case 107 :
					enabled = r2.getPollCode() == 0x19A;
					break;
				case 108 :
					enabled = !r2.isHard() && r2.isLos() && r2.getPollCode() != 0x19A;
					break;
				case 109 :
					enabled = !r2.isHard() && !r2.isLos() && r2.getPollCode() != 0x19A;
					break;
			}
			// Matches by the record's own region code against the group's region.
			if (enabled && r2.getRegionCode().equals(formRow.getRegionCode())) {
				if (toDouble(r2.getC2()) >= 0.000000001) {
					FormRowDetail row = map.get(r2.getPollCode());
					if (row == null) {
						row = new FormRowDetail(r2.getPollCode(), r2.getPollName());
						map.put(r2.getPollCode(), row);
					}
					row.setCountNu(row.getCountNu()+1);
					if (r2.getC65() != null) row.setF5(row.getF5() + r2.getC65());
					if (r2.getC66() != null) row.setF6(row.getF6() + r2.getC66());
					// ф.7 = ф.5 + ф.6
					row.setF7(row.getF7() + toDouble(r2.getC2()));
					if (r2.getC4() != null) row.setF9(row.getF9() + r2.getC4());
					if (r2.getC5() != null) row.setF10(row.getF10() + r2.getC5());
				}
			}
		}
		// смотрим отчетные данные за прошлый год
		for (F2tpR2NatureUser r2: f2tpR2ListOld) {
			if (r2.getRegionCode().equals(formRow.getRegionCode())) {
				FormRowDetail r = map.get(r2.getPollCode());
				if (r != null) {
					r.setF8(r.getF8() + toDouble(r2.getC2()));
				}
			}
		}
		return map.values();
    }
    
    // ---------------------------------- По ТУ -------------------------------------//
    /**
     * формирование шаблона Таблицы 3.1. по ТУ
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByTU(AiTemplateBook tbook) throws LoadReportException, WeldalinException, ServiceLocatorException {
		try {
			// Loads the control organs covering the selected regions. findControlOrgan depends on
			// this list.
			coList = getControlOrganController().getList(regionsList);
		}
		catch (DaoException e) {
			throw new WeldalinException(e);
		}
        tbook.open(getClass().getResource("template/table3_1_tu.jdbr"));
        List<FormRow3_1> list = createRowList_3_1_tu();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailTURows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * @return ControlOrganController
     * @throws ServiceLocatorException
     */
    private ControlOrganController getControlOrganController() throws ServiceLocatorException {
    	// The service is looked up once per printer and reused.
    	if (controlOrganController == null) {
			controlOrganController = (ControlOrganController) ServiceLocatorFactory.getLocator()
					.getService(ControlOrganController.class.getName());
    	}
    	return controlOrganController;
    }
    /**
     * формирование строк Таблицы 3.1.
     * @return List<FormRow3_1>
     * @throws WeldalinException
     * @throws ServiceLocatorException
     */
    private List<FormRow3_1> createRowList_3_1_tu() throws WeldalinException, ServiceLocatorException {
    	/** строки формы за отчетный год, сгруппированные по ТУ и затем по кодам строк */
    	Map<ControlOrgan, Map<Integer, FormRow3_1>> map = createRows_3_1_tu();
    	/** строки формы за прошлый год, сгруппированные по ТУ и затем по кодам строк */
    	Map<ControlOrgan, Map<Integer, FormRow3_1>> mapLast = createOldRows_3_1_tu();
    	/** строка 9-10 по "да" и "нет" за отчетный год, сгруппированные по ТУ и затем по кодам строк */
    	Map<ControlOrgan, Map<Integer, F2tpR2NatureUser>> map9_10 = createRows2_910_tu();
    	/** список строк для отчета по всем ТУ */
    	List<FormRow3_1> rows = new ArrayList<FormRow3_1>();
    	
		// map is a HashMap, so ТУ groups come out in hash order, not sorted.
		for (ControlOrgan co : map.keySet()) {
			/** строки формы за отчетный год текущего ТУ */
			Map<Integer, FormRow3_1> l = map.get(co);
			/** итоговая строка 101 текущего ТУ */
			FormRow3_1 r101 = new FormRow3_1(co, 101);
			/** промежуточная строка 103 текущего ТУ (сумма строк после 103 включительно) */
			FormRow3_1 r103 = new FormRow3_1(co, 103);
			
			/** строка 2 с разбивкой на веществ. по "да" и "нет" за отчетный год текущего ТУ */
			Map<Integer,F2tpR2NatureUser> r2Map = map9_10.get(co);
			if (r2Map != null) {
				F2tpR2NatureUser r2 = r2Map.get(103);
				if (r2 != null) {
					r103.setF9(toDouble(r2.getC4()));
					r103.setF10(toDouble(r2.getC5()));
				}
			}

			/** строки формы за прошлый год текущего ТУ */
			Map<Integer,FormRow3_1> otherMap = mapLast.get(co);
			/** номер строки, после которой добавяться (если необходимо) промежуточные строки 103 и 101 */
			int index = rows.size();
			for (FormRow3_1 r : l.values()) {
				// the form's own 101 and 103 are printed as the r101 and r103 computed here
				if (r.getRowCode() == 101 || r.getRowCode() == 103) continue;
				
				/** Учитываем значение по форме-2 прошлого года */
				if (otherMap != null) {
					FormRow3_1 otherRow = otherMap.get(r.getRowCode());
					if (otherRow != null) {
						r.setF8(otherRow.getF7()); // ф.7 прошлого года в f8 текущего
					}
				}
				/** анализируем только строки 102-109 */
				FormRow3_1 row = null;
				rows.add(r);
				if (r.getRowCode() > 103) {
					row = r103;
				}
				else if (r.getRowCode() == 102) {
					row = r101;
					if (r2Map != null) {
						F2tpR2NatureUser r2 = r2Map.get(102);
						if (r2 != null) {
							r.setF9(toDouble(r2.getC4()));
							r.setF10(toDouble(r2.getC5()));
							
							row.setF9(toDouble(r2.getC4()));
							row.setF10(toDouble(r2.getC5()));
						}
					}
				}
				if (row != null) {
					row.setCountNu(Math.max(row.getCountNu(), r.getCountNu()));
					row.setF5(row.getF5() + r.getF5()); // сумма выбросов вул-ых веществ
					row.setF6(row.getF6() + r.getF6()); // сумма выбросов стационар. веществ
					row.setF7(row.getF7() + r.getF7()); // сумма выбросов стационар. и вул-ых веществ
					row.setF8(row.getF8() + r.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
				}
			}
			r101.setCountNu(Math.max(r101.getCountNu(), r103.getCountNu()));
			r101.setF5(r101.getF5() + r103.getF5()); // сумма выбросов вул-ых веществ
			r101.setF6(r101.getF6() + r103.getF6()); // сумма выбросов стационар. веществ
			r101.setF7(r101.getF7() + r103.getF7()); // сумма выбросов стацинар. и вул-ых веществ
			r101.setF8(r101.getF8() + r103.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
			r101.setF9(r101.getF9() + r103.getF9()); // сумма веществ. по "да" строк 101-103
			r101.setF10(r101.getF10() + r103.getF10()); // сумма веществ. по "нет" строк 101-103

			rows.add(index, r101); // добавляем в список итоговую строку 101 текущего ТУ
			index += 2;
			if (index > rows.size()) index = rows.size();
			rows.add(index, r103); // добавляем в список промежуточную строку 103 текущего ТУ
		}
        
		for (int i = rows.size()-1; i >= 0; i--) {
			FormRow3_1 row = rows.get(i);
			if (row.getF7() == 0) {
				rows.remove(i);
			}
		}
        return rows;
    }
    /**
     * формирование строчек показателей Таблицы 3.1. за текущий год
     * @return Map<ControlOrgan,Map<Integer,FormRow3_1>>
     * @throws WeldalinException
     */
    private Map<ControlOrgan, Map<Integer, FormRow3_1>> createRows_3_1_tu() throws WeldalinException {
		/** показатели Таблицы 1 отчета за год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear(), regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        /** данные заполняемой Таблицы, сгруппированные  по ТУ и затем по кодам строк */
        Map<ControlOrgan, Map<Integer, FormRow3_1>> map = new HashMap<ControlOrgan, Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		String regCode = r1.getRegionCode();
    		// Records whose region belongs to no listed control organ are left out of every ТУ
    		// total.
    		ControlOrgan co = findControlOrgan(regCode);
    		if (co == null) {
    			continue;
    		}
    		Map<Integer, FormRow3_1> l = map.get(co);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(co, l);
    		}
    		FormRow3_1 row = l.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(co, r1.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
    		if (toDouble(r1.getC5()) > 0 || toDouble(r1.getC6())>0 || r1.getC7()>0 || toDouble(r1.getC9())>0 || toDouble(r1.getC10())>0) {
    			row.setCountNu(row.getCountNu()+1);
    			if (r1.getC5() != null) row.setF5(row.getF5() + toDouble(r1.getC5()));
    			if (r1.getC6() != null) row.setF6(row.getF6() + toDouble(r1.getC6()));
    			row.setF7(row.getF7() + r1.getC7()); // ф.7 = ф.5 + ф.6
    			if (r1.getC9() != null) row.setF9(row.getF9() + r1.getC9());
    			if (r1.getC10() != null) row.setF10(row.getF10() + r1.getC10());
    		}
        }
        return map;
	}
    /**
     * @param regCode String
	 * @return ControlOrgan
     */
    private ControlOrgan findControlOrgan(String regCode) {
		// The first organ whose region set contains the code wins. A region covered by two organs
		// counts only toward the earlier one in the list.
		for (ControlOrgan co : coList) {
			if (co.exists(regCode)) {
				return co;
			}
		}
		return null;
	}
    /**
     * формирование строчек показателей Таблицы 3.1. за прошлый год
     * @return Map<ControlOrgan,Map<Integer,FormRow3_1>>
     * @throws ServiceLocatorException
     * @throws WeldalinException
     */
	private Map<ControlOrgan, Map<Integer,FormRow3_1>> createOldRows_3_1_tu() throws WeldalinException, ServiceLocatorException {
    	
		/** показатели Таблицы 1 отчета за предыдущий год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear()-1, regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        // данные заполняемой Таблицы, сгруппированные  по ТУ и затем по кодам строк
        Map<ControlOrgan, Map<Integer,FormRow3_1>> map = new HashMap<ControlOrgan, Map<Integer,FormRow3_1>>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		String regCode = r1.getRegionCode();
    		ControlOrgan co = findControlOrgan(regCode);
    		if (co == null) {
    			continue;
    		}
    		Map<Integer,FormRow3_1> l = map.get(co);
    		if (l == null) {
    			l = new TreeMap<Integer, FormRow3_1>();
    			map.put(co, l);
    		}
    		FormRow3_1 row = l.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(co, r1.getRowCode());
    			l.put(row.getRowCode(), row);
    		}
			row.setF7(row.getF7() + r1.getC7()); // сумма выбросов f7(c7)
        }
        return map;
	}
	/**
     * формирование строчек показателей Таблицы 3.1. (строка 2 с разбивкой на вещества "да" и "нет")
     * @return Map<ControlOrgan,Map<Integer,F2tpR2NatureUser>>
     */
	private Map<ControlOrgan, Map<Integer,F2tpR2NatureUser>> createRows2_910_tu() throws WeldalinException {
		
		PollutantsController pollController = bean.getPollutantsController();
		// хеш-таблица  для сохранения запрошенных из базы данных веществ
		Map<Integer, Boolean> hardMap = new HashMap<Integer, Boolean>();
		Map<ControlOrgan, Map<Integer,F2tpR2NatureUser>> map = new HashMap<ControlOrgan, Map<Integer,F2tpR2NatureUser>>();
		for (F2tpR2NatureUser r2 : f2tpR2List) {
    		String regCode = r2.getRegionCode();
    		ControlOrgan co = findControlOrgan(regCode);
    		if (co == null) {
    			continue;
    		}
    		Map<Integer,F2tpR2NatureUser> l = map.get(co);
    		if (l == null) {
    			l = new TreeMap<Integer, F2tpR2NatureUser>();
    			map.put(co, l);
    		}
			Boolean hard = hardMap.get(r2.getPollCode());
			if (hard == null) {
				Pollutant p = pollController.getPollutant(r2.getPollCode());
				hard = (p != null) ? p.isHard() : false; 
				hardMap.put(r2.getPollCode(), hard);
			}
			int code = (hard) ? 102 : 103;
			F2tpR2NatureUser row = l.get(code);
			if (row == null) {
				row = new F2tpR2NatureUser(code, 0d, r2.getC4(), r2.getC5(), null, regCode);
				l.put(code, row);
			}
			else {
				row.setC4(toDouble(row.getC4()) + toDouble(r2.getC4()));
				row.setC5(toDouble(row.getC5()) + toDouble(r2.getC5()));
			}
		}
		return map;
	}
    /**
     * формирование строчек детализации ОС и норматива ПДВ
     */
    private Collection<FormRowDetail> createDetailTURows(FormRow3_1 formRow) {
    	/** список строк ТУ для графы 2 указанной строки */
    	Map<Integer, FormRowDetail> map = new TreeMap<Integer,FormRowDetail>();
		for (F2tpR2NatureUser r2: f2tpR2List) {
			boolean enabled = false;
			switch (formRow.rowCode)  {
				case 102 :
					enabled = r2.isHard() && !r2.isLos();
					break;
				case 107 :
					enabled = r2.getPollCode() == 0x19A;
					break;
				case 108 :
					enabled = !r2.isHard() && r2.isLos() && r2.getPollCode() != 0x19A;
					break;
				case 109 :
					enabled = !r2.isHard() && !r2.isLos() && r2.getPollCode() != 0x19A;
					break;
			}
			if (enabled) {
				ControlOrgan co = findControlOrgan(r2.getRegionCode());
				// Compared by reference. This works because both sides come from the same coList
				// instances.
				if (co == formRow.co) {
					if (toDouble(r2.getC2()) >= 0.000000001) {
						FormRowDetail row = map.get(r2.getPollCode());
						if (row == null) {
							row = new FormRowDetail(r2.getPollCode(), r2.getPollName());
							map.put(r2.getPollCode(), row);
						}
						row.setCountNu(row.getCountNu()+1);
						if (r2.getC65() != null) row.setF5(row.getF5() + r2.getC65());
						if (r2.getC66() != null) row.setF6(row.getF6() + r2.getC66());
						// ф.7 = ф.5 + ф.6
						row.setF7(row.getF7() + toDouble(r2.getC2()));
						if (r2.getC4() != null) row.setF9(row.getF9() + r2.getC4());
						if (r2.getC5() != null) row.setF10(row.getF10() + r2.getC5());
					}
				}
			}
		}
		// смотрим отчетные данные за прошлый год
		for (F2tpR2NatureUser r2: f2tpR2ListOld) {
			// Previous-year records go through findControlOrgan only for pollutants already in the
			// detail map.
			FormRowDetail r = map.get(r2.getPollCode());
			if (r != null) {
				ControlOrgan co = findControlOrgan(r2.getRegionCode());
				if (co == formRow.co) {
					r.setF8(r.getF8() + toDouble(r2.getC2()));
				}
			}
		}
		return map.values();
    }
    
    // ---------------------------------- По регионам -------------------------------------//
    /**
     * формирование шаблона Таблицы 3.1. по регионам
     * @param tbook AiTemplateBook
     * @throws WeldalinException
     * @throws LoadReportException
     * @throws ServiceLocatorException
     */
    private void printByRegion(AiTemplateBook tbook) throws LoadReportException, WeldalinException, ServiceLocatorException {
        tbook.open(getClass().getResource("template/table3_1_region.jdbr"));
        List<FormRow3_1> list = createRowList_3_1_reg();
    	for (FormRow3_1 row : list) {
    		row.detailRows = createDetailRegRows(row);
    	}
        tbook.addReportDataSet("ds1", list);
    }
    /**
     * формирование строк Таблицы 3.1.
     * @return List<FormRow3_1>
     * @throws WeldalinException
     * @throws ServiceLocatorException
     */
    private List<FormRow3_1> createRowList_3_1_reg() throws WeldalinException, ServiceLocatorException {
    	/** строки формы за отчетный год, сгруппированные по кодам строк */
    	Map<Integer, FormRow3_1> map = createRows_3_1_reg();
    	/** строки формы за прошлый год, сгруппированные по кодам строк */
    	Map<Integer, FormRow3_1> mapLast = createOldRows_3_1_reg();
    	/** строка 9-10 по "да" и "нет" за отчетный год, сгруппированные по кодам строк */
    	Map<Integer, F2tpR2NatureUser> map9_10 = createRows2_910_reg();
    	/** список строк для отчета */
    	List<FormRow3_1> rows = new ArrayList<FormRow3_1>();
    	
		/** итоговая строка 101 */
		FormRow3_1 r101 = new FormRow3_1(101);
		/** промежуточная строка 103 (сумма строк после 103 включительно) */
		FormRow3_1 r103 = new FormRow3_1(103);
		
		/** строка 2 с разбивкой на веществ. по "да" и "нет" за отчетный год */
		F2tpR2NatureUser r9_10 = map9_10.get(103);
		if (r9_10 != null) {
			r103.setF9(toDouble(r9_10.getC4()));
			r103.setF10(toDouble(r9_10.getC5()));
		}

		/** номер строки, после которой добавяться (если необходимо) промежуточные строки 103 и 101 */
		int index = rows.size();
		for (FormRow3_1 r : map.values()) {
			// the form's own 101 and 103 are printed as the r101 and r103 computed here
			if (r.getRowCode() == 101 || r.getRowCode() == 103) continue;
			/** анализируем только строки 102-109 */
			
			/** сумма выбросов стационар. и вул-ых веществ прошлого года в f8 текущего */
			FormRow3_1 otherRow = mapLast.get(r.getRowCode());
			if (otherRow != null) {
				r.setF8(otherRow.getF7()); // ф.7 прошлого года в f8 текущего
			}
			
			FormRow3_1 row = null;
			rows.add(r);
			if (r.getRowCode() > 103) {
				row = r103;
			}
			else if (r.getRowCode() == 102) {
				row = r101;
				// Reuses r9_10, which is no longer needed for row 103 once its F9/F10 are set
				// above.
				r9_10 = map9_10.get(102);
				if (r9_10 != null) {
					r.setF9(toDouble(r9_10.getC4()));
					r.setF10(toDouble(r9_10.getC5()));
					
					row.setF9(toDouble(r9_10.getC4()));
					row.setF10(toDouble(r9_10.getC5()));
				}
			}
			if (row != null) {
				row.setCountNu(Math.max(row.getCountNu(), r.getCountNu()));
				row.setF5(row.getF5() + r.getF5()); // сумма выбросов вул-ых веществ
				row.setF6(row.getF6() + r.getF6()); // сумма выбросов стационар. веществ
				row.setF7(row.getF7() + r.getF7()); // сумма выбросов стационар. и вул-ых веществ
				row.setF8(row.getF8() + r.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
			}
		}
		r101.setCountNu(Math.max(r101.getCountNu(), r103.getCountNu()));
		r101.setF5(r101.getF5() + r103.getF5()); // сумма выбросов вул-ых веществ
		r101.setF6(r101.getF6() + r103.getF6()); // сумма выбросов стационар. веществ
		r101.setF7(r101.getF7() + r103.getF7()); // сумма выбросов стацинар. и вул-ых веществ
		r101.setF8(r101.getF8() + r103.getF8()); // сумма выбросов стационар. и вул-ых веществ прошлого года
		r101.setF9(r101.getF9() + r103.getF9()); // сумма веществ. по "да" строк 101-103
		r101.setF10(r101.getF10() + r103.getF10()); // сумма веществ. по "нет" строк 101-103
	
		rows.add(index, r101); // добавляем в список итоговую строку 101
		index += 2;
		if (index > rows.size()) index = rows.size();
		rows.add(index, r103); // добавляем в список промежуточную строку 103
        
		for (int i = rows.size()-1; i >= 0; i--) {
			FormRow3_1 row = rows.get(i);
			if (row.getF7() == 0) {
				rows.remove(i);
			}
		}
        return rows;
    }
    /**
     * формирование строчек показателей Таблицы 3.1. за текущий год
     * @return Map<Integer, FormRow3_1>
     * @throws WeldalinException
     */
    private Map<Integer, FormRow3_1> createRows_3_1_reg() throws WeldalinException {
		/** показатели Таблицы 1 отчета за год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear(), regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        /** данные заполняемой Таблицы, сгруппированные по кодам строк */
        Map<Integer, FormRow3_1> map = new TreeMap<Integer, FormRow3_1>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {
    		
    		FormRow3_1 row = map.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(r1.getRowCode());
    			map.put(row.getRowCode(), row);
    		}
    		if (toDouble(r1.getC5()) > 0 || toDouble(r1.getC6())>0 || r1.getC7()>0 || toDouble(r1.getC9())>0 || toDouble(r1.getC10())>0) {
    			row.setCountNu(row.getCountNu()+1);
    			if (r1.getC5() != null) row.setF5(row.getF5() + toDouble(r1.getC5()));
    			if (r1.getC6() != null) row.setF6(row.getF6() + toDouble(r1.getC6()));
    			row.setF7(row.getF7() + r1.getC7()); // ф.7 = ф.5 + ф.6
    			if (r1.getC9() != null) row.setF9(row.getF9() + r1.getC9());
    			if (r1.getC10() != null) row.setF10(row.getF10() + r1.getC10());
    		}
        }
        return map;
	}
    /**
     * формирование строчек показателей Таблицы 3.1. за прошлый год
     * @return Map<Integer, FormRow3_1>
     * @throws ServiceLocatorException
     * @throws WeldalinException
     */
	private Map<Integer, FormRow3_1> createOldRows_3_1_reg() throws WeldalinException, ServiceLocatorException {
    	
		/** показатели Таблицы 1 отчета за предыдущий год */
        List<F2tpR1NatureUser> f2tpNuList;
        try {
        	f2tpNuList = bean.getR1NuList(params.getYear()-1, regionsList);
        }
        catch (DaoException e) {
        	throw new WeldalinException(e);
        }
        /** данные заполняемой Таблицы, сгруппированные по кодам строк */
        Map<Integer,FormRow3_1> map = new TreeMap<Integer, FormRow3_1>();
        for (F2tpR1NatureUser r1 : f2tpNuList) {

    		FormRow3_1 row = map.get(r1.getRowCode());
    		if (row == null) {
    			row = new FormRow3_1(r1.getRowCode());
    			map.put(row.getRowCode(), row);
    		}
			row.setF7(row.getF7() + r1.getC7()); // сумма выбросов f7(c7)
        }
        return map;
	}
	/**
     * формирование строчек показателей Таблицы 3.1. (строка 2 с разбивкой на вещества "да" и "нет")
     * @return Map<Integer, F2tpR2NatureUser>
     */
	private Map<Integer, F2tpR2NatureUser> createRows2_910_reg() throws WeldalinException {
		
		PollutantsController pollController = bean.getPollutantsController();
		// хеш-таблица  для сохранения запрошенных из базы данных веществ
		Map<Integer, Boolean> hardMap = new HashMap<Integer, Boolean>();
		Map<Integer, F2tpR2NatureUser> map = new TreeMap<Integer, F2tpR2NatureUser>();
    	for (F2tpR2NatureUser r2 : f2tpR2List) {
			Boolean hard = hardMap.get(r2.getPollCode());
			if (hard == null) {
				Pollutant p = pollController.getPollutant(r2.getPollCode());
				hard = (p != null) ? p.isHard() : false; 
				hardMap.put(r2.getPollCode(), hard);
			}
			int code = (hard) ? 102 : 103;
			F2tpR2NatureUser row = map.get(code);
			if (row == null) {
				row = new F2tpR2NatureUser(code, 0d, r2.getC4(), r2.getC5(), null, null);
				map.put(code, row);
			}
			else {
				row.setC4(toDouble(row.getC4()) + toDouble(r2.getC4()));
				row.setC5(toDouble(row.getC5()) + toDouble(r2.getC5()));
			}
		}
		return map;
	}
    /**
     * формирование строчек детализации ОС и норматива ПДВ
     */
    private Collection<FormRowDetail> createDetailRegRows(FormRow3_1 formRow) {
    	/** список строк для строки */
    	Map<Integer, FormRowDetail> map = new TreeMap<Integer,FormRowDetail>();
		// There is no group filter. Every matching pollutant over all regions feeds the detail.
		for (F2tpR2NatureUser r2: f2tpR2List) {
			boolean enabled = false;
			switch (formRow.rowCode)  {
				case 102 :
					enabled = r2.isHard() && !r2.isLos();
					break;
				case 107 :
					enabled = r2.getPollCode() == 0x19A;
					break;
				case 108 :
					enabled = !r2.isHard() && r2.isLos() && r2.getPollCode() != 0x19A;
					break;
				case 109 :
					enabled = !r2.isHard() && !r2.isLos() && r2.getPollCode() != 0x19A;
					break;
			}
			if (enabled) {
				if (toDouble(r2.getC2()) >= 0.000000001) {
					FormRowDetail row = map.get(r2.getPollCode());
					if (row == null) {
						row = new FormRowDetail(r2.getPollCode(), r2.getPollName());
						map.put(r2.getPollCode(), row);
					}
					row.setCountNu(row.getCountNu()+1);
					if (r2.getC65() != null) row.setF5(row.getF5() + r2.getC65());
					if (r2.getC66() != null) row.setF6(row.getF6() + r2.getC66());
					// ф.7 = ф.5 + ф.6
					row.setF7(row.getF7() + toDouble(r2.getC2()));
					if (r2.getC4() != null) row.setF9(row.getF9() + r2.getC4());
					if (r2.getC5() != null) row.setF10(row.getF10() + r2.getC5());
				}
			}
		}
		// смотрим отчетные данные за прошлый год
		for (F2tpR2NatureUser r2: f2tpR2ListOld) {
			// Previous-year values are added only for pollutants already present from the report
			// year.
			FormRowDetail r = map.get(r2.getPollCode());
			if (r != null) {
				r.setF8(r.getF8() + toDouble(r2.getC2()));
			}
		}
		return map.values();
    }

    // --------------------------------------- Строки внутренней детализации таблиц -------------------------------------//
    
    public static class FormRow3_1 extends FormRow {
		private static final long serialVersionUID = 1L;

		private int rowCode;
    	private OkvedQuickRef okved;
    	private INatureUser nu;
    	private Region region;
    	private ControlOrgan co;
    	
    	/**
    	 * Detail lines for rows 102, 107, 108 and 109. Empty for other rows, and null until a
    	 * layout fills it.
    	 */
    	private Collection<? extends FormRow> detailRows;
    	
		/**
		 * конструктор
		 */
		public FormRow3_1(int rowCode) {
			super();
    		this.rowCode = rowCode;
		}
		/**
		 * конструктор
		 */
		public FormRow3_1(OkvedQuickRef okved, int rowCode) {
			super();
    		this.okved = okved;
    		this.rowCode = rowCode;
		}
		/**
		 * конструктор
		 */
		public FormRow3_1(INatureUser nu, int rowCode) {
			super();
    		this.nu = nu;
    		this.rowCode = rowCode;
		}
		/**
		 * конструктор
		 */
		public FormRow3_1(Region region, int rowCode) {
			super();
    		this.region = region;
    		this.rowCode = rowCode;
		}
		/**
		 * конструктор
		 */
		public FormRow3_1(ControlOrgan co, int rowCode) {
			super();
    		this.co = co;
    		this.rowCode = rowCode;
		}
		public String getOkvedName() {
			return (okved != null) ? okved.getName() : null;
		}
		/**
		 * @return int код строки
		 */
		public int getRowCode() {
			return rowCode;
		}
		private String getNuCode() {
			return (nu != null) ? nu.getId() : null;
		}
		public String getNuName() {
			return (nu != null) ? nu.getName() : null;
		}
		public String getRegionName() {
			return (region != null) ? region.getName() : null;
		}
		private String getRegionCode() {
			return (region != null) ? region.getCode() : null;
		}
		public String getTuName() {
			return (co != null) ? co.getName() : null;
		}
		/**
		 * @return String текстовое наименование показателя текущей строки из шаблона
		 */
		public String getRowName() {
			// Requires rowCode from 101 up to 100 plus the array length. Otherwise this throws
			// ArrayIndexOutOfBoundsException.
			return F2tpR1Details.ROW_NAMES[rowCode-101];			
		}
		/**
		 * @return String код вещества текущей строки
		 */
		public String getPollCode() {
			return F2tpR1Details.POLL_CODES[rowCode-101];			
		}
		/**
		 * @return OkvedQuickRef
		 */
		public OkvedQuickRef getOkved() {
			return okved;
		}
		/**
		 * @return String
		 */
		public String getOkvedCode() {
			// Returns null when no part is set, even if the code exists.
			if (okved != null && okved.getPart() != null) {
				return okved.getPart() + okved.getCode();
			}
			return null;
		}
		/**
		 * @return Collection строк детализации
		 */
		public Collection<? extends FormRow> getDetailRows() {
			return detailRows;
		}
    }
    public static class FormRowDetail extends FormRow {
		private static final long serialVersionUID = 1L;

		private short pollCode;
		private String pollName;
		/**
		 * @param pollCode
		 * @param pollName
		 */
		public FormRowDetail(int pollCode, String pollName) {
			super();
			// Codes above 32767 wrap when cast to short.
			this.pollCode = (short) pollCode;
			this.pollName = pollName;
		}
		public short getPollCode() {
			return pollCode;
		}
		public String getPollName() {
			return pollName;
		}
    }
    /**
     * Holds the numeric columns for main and detail lines. Every setter rounds to 3 decimals, so
     * sums are rounded after each addition.
     */
    public static abstract class FormRow implements Serializable {
		private static final long serialVersionUID = 1L;
    	
    	/**
    	 * Number of nature users behind the line. Its meaning (count, maximum or sum) depends on
    	 * which builder filled it.
    	 */
    	private int countNu;
    	private double f5;
    	private double f6;
    	private double f8;
    	private double f7;
    	private double f9;
    	private double f10;
    	
    	/**
    	 * Общий конструктор
    	 */
    	public FormRow() {
    	}
		public int getCountNu() {
			return countNu;
		}
		public void setCountNu(int countNu) {
			this.countNu = countNu;
		}
		public double getC5() {
			// Computed, not stored: F7 plus F5, rounded to 3 decimals.
			return Utilities.round(f7+f5, 3);
		}
		public double getF5() {
			return f5;
		}
		public void setF5(double f5) {
			this.f5 = Utilities.round(f5, 3);
		}
		public double getF6() {
			return f6;
		}
		public void setF6(double f6) {
			this.f6 = Utilities.round(f6, 3);
		}
		public double getF7() {
			return f7;
		}
		public void setF7(double f7) {
			this.f7 = Utilities.round(f7, 3);
		}
		public double getF8() {
			return f8;
		}
		public void setF8(double f8) {
			this.f8 = Utilities.round(f8, 3);
		}
		public double getC9() {
			double c5 = getC5();
			if (c5>0) {
				// Share of F5 in C5 as a percentage, rounded to 2 decimals. Example: F5=2 and F7=8
				// give C5=10 and C9=20.0. Returns 0 when C5 is not positive, which avoids division
				// by zero.
				return Utilities.round(f5/c5*100, 2);
			}
			return 0d;
		}
		public double getC10() {
			// Change against last year: F7 minus F8. Example: 5.2 now and 4.0 last year give 1.2.
			// A negative value means a decrease.
			return Utilities.round(f7-f8, 3);
		}
		public double getF9() {
			return f9;
		}
		public void setF9(double f9) {
			this.f9 = Utilities.round(f9, 3);
		}
		public double getF10() {
			return f10;
		}
		public void setF10(double f10) {
			this.f10 = Utilities.round(f10, 3);
		}
    }
    
}
