/*
 * Holds report lines keyed by their dotted number, adds values into them, and on request returns
 * them sorted by the numeric parts of the number. Pollutant lines are added under a parent number
 * with a generated suffix. Adding one clears the cached sorted list, so getData rebuilds it.
 */
package weldalin.ecosafe.air.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Таблица данных отчета
 *
 */
public class ReportData {

    /**
     * Map <String, ReportLine>
     */
    private Map<String, ReportLine> report = new HashMap<>();

    private List<ReportLine> reportList;

    /**
     * Maps each pollutant code to its suffix; the map is shared by all parent numbers.
     */
    private Map<Integer, String> zvCode;

    /**
     * Each init row needs at least three entries (number, title, unit); a later row with the same
     * number replaces an earlier one.
     */
    public ReportData(String[][] init) {
        for (int i = 0; i < init.length; i++) {
            report.put(init[i][0], new ReportLine(init[i]));
        }
    }

    /**
     * Returns false and drops the value when no line has that number. The cached list is not
     * reset, because the existing line is updated in place.
     */
    public boolean addValue(String num, int index, double val) {
        ReportLine line = report.get(num);
        if (line == null)
            return false;
        line.addValue(index, val);
        return true;
    }

    private String getZVCode(int zv) {
        if (zvCode == null) {
            zvCode = new HashMap<>();
        }
        String result = zvCode.get(zv);
        if (result == null) {
            // Suffixes are handed out as 1, 2, 3 in the order codes are first seen: codes 301,
            // 337, 301 get "1", "2", "1".
            result = (zvCode.size() + 1) + "";
            zvCode.put(zv, result);
        }

        return result;
    }

    /**
    * Добавка загрязняющего вещества отдельной строкой отчета
    */
    public boolean addZV(String num, int code, int index, String name, double val) {
        reportList = null;
        // Because suffixes are shared, code 337 first added under "2" as "2.2" later appears under
        // "3" as "3.2", even if "3.1" never exists.
        num += "." + getZVCode(code);
        ReportLine line = report.get(num);
        if (line == null) {
            String[] init = { num, name, "т" };
            line = new ReportLine(init);
            report.put(num, line);
        }
        line.addValue(index, val);

        return true;
    }

    public List<ReportLine> getData() {
        if (reportList == null) {
            formReportData();
        }
        return reportList;
    }

    public void formReportData() {
        reportList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        keyList.addAll(report.keySet());

        // сравнение номеров вида "1.2.3" по числовым частям
        Comparator<String> numStrComparator = new Comparator<String>() {

            @Override
            public int compare(String s0, String s1) {

                // Each pass takes the next dot-separated part of both strings and compares them as
                // integers, with an exhausted string counting as 0. So "1" equals "1.0", and "1.2"
                // sorts before "1.10" because 2 < 10. A non-numeric part throws
                // NumberFormatException.
                int i0, i1;

                do {

                    if (s0.equals("") && s1.equals("")) {
                        return 0;
                    }
                    if (s0.equals("")) {
                        i0 = 0;
                    } else if (s0.contains(".")) {
                        String ss = s0.substring(0, s0.indexOf('.'));
                        s0 = s0.substring(s0.indexOf('.') + 1);
                        i0 = Integer.parseInt(ss);
                    } else {
                        i0 = Integer.parseInt(s0);
                        s0 = "";
                    }

                    if (s1.equals("")) {
                        i1 = 0;
                    } else if (s1.contains(".")) {
                        String ss = s1.substring(0, s1.indexOf('.'));
                        s1 = s1.substring(s1.indexOf('.') + 1);
                        i1 = Integer.parseInt(ss);
                    } else {
                        i1 = Integer.parseInt(s1);
                        s1 = "";
                    }
                } while (i1 == i0);

                return i0 - i1;
            }
        };

        Collections.sort(keyList, numStrComparator);

        for (String key : keyList) {
            reportList.add(report.get(key));
        }

    }

}
