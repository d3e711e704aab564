package weldalin.ecosafe.air.methodics.png;
import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Each lookup table is built on the first call and cached in a static field, so every later call
 * returns the same map or ClassifierInfo instance.
 */
public class Classifiers {

    private static HashMap<Integer, Map<String, Object>> densityDataMap;
    private static ClassifierInfo kEjectionInfo;
    private static HashMap<Integer, Map<String, Object>> kEjectionDataMap;
    private static ClassifierInfo kUnderburningInfo;
    private static HashMap<Integer, Map<String, Object>> kUnderburningDataMap;

    /**
     * Returns gas densities keyed by 0-based row index, while CODE holds the 1-based code as a
     * string. Because the map is cached and returned as is, any change a caller makes is seen by
     * every later caller.
     */
    public static final Map<Integer, Map<String, Object>> getCDensityData() {
        if (densityDataMap == null) {
            densityDataMap = new HashMap<>();
            Map<String, Object> data;
            data = new HashMap<>();
            data.put("CODE", "1");
            data.put("NAME", "273,15 К (0°С); 101,325 кПа");
            // Numeric values are stored as strings, so any arithmetic with them depends on how the
            // caller parses each string.
            data.put("CO2DENS", "1.9768");
            data.put("CH4DENS", "0,7170");
            densityDataMap.put(0, data);
            data = new HashMap<>();
            data.put("CODE", "2");
            data.put("NAME", "288,15 К (15°С); 101,325 кПа");
            data.put("CO2DENS", "1.8738");
            data.put("CH4DENS", "0,6797");
            densityDataMap.put(1, data);
            data = new HashMap<>();
            data.put("CODE", "3");
            data.put("NAME", "293,15 К (20°С); 101,325 кПа");
            data.put("CO2DENS", "1.8393");
            data.put("CH4DENS", "0,6880");
            densityDataMap.put(2, data);
        }
        return densityDataMap;
    }

    /**
     * Builds a new pane on every call, but the ClassifierInfo and the data map behind it are the
     * shared cached instances.
     */
    public static ClassifierViewPane getKEjectionNoFactClassifierView() {
        return new ClassifierViewPane(getClassifierKEjectionNoFact(), getKEjectionNoFactData());
    }

    /**
     * Describes the columns of the emission-factor table. The field keys must match the keys used
     * in getKEjectionNoFactData, or the pane has no data to show for that column.
     */
    public static final ClassifierInfo getClassifierKEjectionNoFact() {
        if (kEjectionInfo == null) {
            kEjectionInfo = new ClassifierInfo("", "Таблица 2.1 - Коэффициенты выбросов парниковых газов при сжигании углеводородных смесей на факельных установках, применяемых при отсутствии фактических данных о компонентном составе сжигаемой углеводородной смеси");
            kEjectionInfo.setCodeField("code");
            // Fields are added only when the info has none yet, so the same columns are not added
            // twice.
            if (kEjectionInfo.getFields().size() == 0) {
                int i = 0;
                // The first argument to addField sets the column position, from 1 to 6. The last
                // two constructor arguments differ per column, with -1 used only for the NAME
                // column.
                kEjectionInfo.addField(1, new ClassifierField("&nbsp;<br>&nbsp;<br>&nbsp", "CODE", true, "", 1, 20));
                kEjectionInfo.addField(2, new ClassifierField("&nbsp;<br>Вид углеводородной смеси<br>&nbsp", "NAME", false, "Вид углеводородной смеси", 0, -1));
                kEjectionInfo.addField(3, new ClassifierField("Коэф. выбросов CO2<br>(EF<sub>CO2,j,y</sub>),<br>т/т", "EFCO2_1", false, "<html>Коэффициент выбросов CO2 (EF<sub>CO2,j,y</sub>)<html> в тоннах СO2 на тонну углеводородной смеси", 2, 80));
                kEjectionInfo.addField(4, new ClassifierField("Коэф. выбросов CO2<br>(EF<sub>CO2,j,y</sub>),<br>т/тыс.м3", "EFCO2_2", false, "<html>Коэффициент выбросов CO2 (EF<sub>CO2,j,y</sub>)<html> в тоннах СO2 на тысячу кубических метров углеводородной смеси", 2, 80));
                kEjectionInfo.addField(5, new ClassifierField("Коэф. выбросов CH4<br>(EF<sub>CH2,j,y</sub>),<br>т/т", "EFCH4_1", false, "<html>Коэффициент выбросов CH4 (EF<sub>CH2,j,y</sub>)<html> в тоннах СO2 на тонну углеводородной смеси", 2, 80));
                kEjectionInfo.addField(6, new ClassifierField("Коэф. выбросов CH4<br>(EF<sub>CH2,j,y</sub>),<br>т/тыс.м3", "EFCH4_2", false, "<html>Коэффициент выбросов CH4 (EF<sub>CH2,j,y</sub>)<html> в тоннах СO2 на тысячу кубических метров углеводородной смеси", 2, 80));
            }
        }
        return kEjectionInfo;
    }

    /**
     * There are four rows, keyed 0 to 3, with CODE values "1" to "4". The _1 columns are per tonne
     * and the _2 columns are per thousand cubic metres, matching the field captions above.
     */
    public static final Map<Integer, Map<String, Object>> getKEjectionNoFactData() {
        if (kEjectionDataMap == null) {
            kEjectionDataMap = new HashMap<>();
            Map<String, Object> data;
            data = new HashMap<>();
            data.put("CODE", "1");
            data.put("NAME", "Газ природный");
            data.put("EFCO2_1", "2.6986");
            data.put("EFCO2_2", "1.8263");
            data.put("EFCH4_1", "0.0006");
            data.put("EFCH4_2", "0.0004");
            kEjectionDataMap.put(0, data);
            data = new HashMap<>();
            data.put("CODE", "2");
            data.put("NAME", "Попутный нефтяной газ");
            data.put("EFCO2_1", "2.6121");
            data.put("EFCO2_2", "3.3689");
            data.put("EFCH4_1", "0.0041");
            data.put("EFCH4_2", "0.0053");
            kEjectionDataMap.put(1, data);
            data = new HashMap<>();
            data.put("CODE", "3");
            data.put("NAME", "Газ дегазации угольных пластов");
            data.put("EFCO2_1", "1.8863");
            data.put("EFCO2_2", "1.6294");
            data.put("EFCH4_1", "0.0206");
            data.put("EFCH4_2", "0.0178");
            kEjectionDataMap.put(2, data);
            data = new HashMap<>();
            data.put("CODE", "4");
            data.put("NAME", "Газ газоконденсатных месторождений");
            data.put("EFCO2_1", "2.7470");
            data.put("EFCO2_2", "2.0245");
            data.put("EFCH4_1", "0.0005");
            data.put("EFCH4_2", "0.0004");
            kEjectionDataMap.put(3, data);
        }
        return kEjectionDataMap;
    }

    /**
     * Builds a new pane on every call over the shared cached underburning info and data.
     */
    public static ClassifierViewPane getKUnderburningClassifierView() {
        return new ClassifierViewPane(getClassifierKUnderburning(), getKUnderburningData());
    }

    /**
     * Describes three columns, CODE, NAME and KUNDERBURNING, which must match the keys in
     * getKUnderburningData.
     */
    public static final ClassifierInfo getClassifierKUnderburning() {
        if (kUnderburningInfo == null) {
            kUnderburningInfo = new ClassifierInfo("", "Таблица 2.2 - Коэффициенты недожога углеводородной смеси на факельной установке");
            kUnderburningInfo.setCodeField("code");
            if (kUnderburningInfo.getFields().size() == 0) {
                int i = 0;
                kUnderburningInfo.addField(1, new ClassifierField(" ", "CODE", true, "", 1, 1));
                kUnderburningInfo.addField(2, new ClassifierField("Условия сжигания на факельной установке", "NAME", false, "Условия сжигания на факельной установке", 0, 9));
                kUnderburningInfo.addField(3, new ClassifierField("Коэффициент недожога, доля", "KUNDERBURNING", false, "Коэффициент недожога, доля", 2, 5));
            }
        }
        return kUnderburningInfo;
    }

    /**
     * The underburning coefficients are fractions, not percentages. For example, "0.035" means 3.5
     * % of the mixture is left unburnt. Rows are keyed 0 to 3, with CODE values "1" to "4".
     */
    public static final Map<Integer, Map<String, Object>> getKUnderburningData() {
        if (kUnderburningDataMap == null) {
            kUnderburningDataMap = new HashMap<>();
            Map<String, Object> data;
            data = new HashMap<>();
            data.put("CODE", "1");
            data.put("NAME", "Бессажевое сжигание (в том числе природного газа, некондиционных газовых и газоконденсатных смесей)");
            data.put("KUNDERBURNING", "0.0006");
            kUnderburningDataMap.put(0, data);
            data = new HashMap<>();
            data.put("CODE", "2");
            data.put("NAME", "Сажевое сжигание (в том числе некондиционного углеводородного конденсата)");
            data.put("KUNDERBURNING", "0.035");
            kUnderburningDataMap.put(1, data);
            data = new HashMap<>();
            data.put("CODE", "3");
            data.put("NAME", "Нефтяные, газоконденсатные и газовые месторождения");
            data.put("KUNDERBURNING", "0.02");
            kUnderburningDataMap.put(2, data);
            data = new HashMap<>();
            data.put("CODE", "4");
            data.put("NAME", "Нефтеперерабатывающие, нефтехимические, химические, металлургические и прочие предприятия");
            data.put("KUNDERBURNING", "0.005");
            kUnderburningDataMap.put(3, data);
        }
        return kUnderburningDataMap;
    }

    public static ClassifierViewPane getConsFugOutClassifierView() {
        return new ClassifierViewPane(getClassifierConsFugOut(), getConsFugOutData());
    }
}
