package weldalin.ecosafe.air.methodics.png;
import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for the emission-factor and MCF tables shown as classifier views. Each getter
 * builds its structure once on first call and returns the same instance afterwards.
 */
public class Classifiers {

    private static ClassifierInfo incTBOInfo;
    private static HashMap<Integer, Map<String, Object>> incTBODataMap;
    private static HashMap<Integer, Map<String, Object>> incKCO2DataMap;
    private static ClassifierInfo cleanSysInfo;

    /**
     * Lazily builds the carbon-content parameter rows, keyed 0..4 in display order. The
     * check-then-assign has no synchronization, so concurrent first calls can each build a map and
     * one of them is kept.
     */
    public static final Map<Integer, Map<String, Object>> getIncKCO2Data() {
        // Every value here is a String, including numeric ranges such as "4-8" and text like "Нет
        // данных", so callers must not cast these entries to numbers.
        if (incKCO2DataMap == null) {
            incKCO2DataMap = new HashMap<Integer, Map<String, Object>>();
            Map<String, Object> m;
            m = new HashMap<String, Object>();
            m.put("PARAM1", "Содержание сухого вещества в % во влажном весе");
            m.put("PARAM2", "Прим. 1");
            m.put("PARAM3", "Нет данных");
            m.put("PARAM4", "4-8");
            m.put("PARAM5", "Нет данных");
            incKCO2DataMap.put(0, m);
            m = new HashMap<String, Object>();
            m.put("PARAM1", "Содержание С в % в сухом весе");
            m.put("PARAM2", "Прим. 1");
            m.put("PARAM3", "50");
            m.put("PARAM4", "33");
            m.put("PARAM5", "80");
            incKCO2DataMap.put(1, m);
            m = new HashMap<String, Object>();
            m.put("PARAM1", "Содержание ископаемого С % в общей массе углерода");
            m.put("PARAM2", "Прим. 1");
            m.put("PARAM3", "90");
            m.put("PARAM4", "0");
            m.put("PARAM5", "100");
            incKCO2DataMap.put(2, m);
            m = new HashMap<String, Object>();
            m.put("PARAM1", "Коэффициент окисления в % от углерода - инсинерация");
            m.put("PARAM2", "100");
            m.put("PARAM3", "100");
            m.put("PARAM4", "100");
            m.put("PARAM5", "100");
            // Row 3 holds 100 in every column, while row 4 fills only PARAM2 and marks the other
            // columns as not applicable.
            incKCO2DataMap.put(3, m);
            m = new HashMap<String, Object>();
            m.put("PARAM1", "Коэффициент окисления в % от углерода - открытое сжигание");
            m.put("PARAM2", "58");
            m.put("PARAM3", "Не применяется");
            m.put("PARAM4", "Не применяется");
            m.put("PARAM5", "Не применяется");
            incKCO2DataMap.put(4, m);
        }
        return incKCO2DataMap;
    }

    /**
     * A new pane is created on each call, but it wraps the same cached field definitions and data
     * map every time.
     */
    public static ClassifierViewPane getIncTBOClassifierView() {
        return new ClassifierViewPane(getClassifierIncTBO(), getIncTBOData());
    }

    /**
     * The field list is filled only when the info object is first created and still has no fields.
     * This keeps repeated calls from adding duplicate columns.
     */
    public static final ClassifierInfo getClassifierIncTBO() {
        if (incTBOInfo == null) {
            incTBOInfo = new ClassifierInfo("", "Таблица 22.2 Коэффициенты выбросов N20 при сжигании отходов");
            // The code field is set to "name", while the data rows use the key "NAME". The two
            // differ in case.
            incTBOInfo.setCodeField("name");

            if (incTBOInfo.getFields().size() == 0) {
                // Field positions are numbered 1..6 by pre-increment, so each column's position
                // follows the order of these calls.
                int i = 0;
                incTBOInfo.addField(++i, new ClassifierField("ID Категория отходов", "IDTYPE", true, false, "индекс вида топлива", 1, 0));
                incTBOInfo.addField(++i, new ClassifierField("Категория отходов", "NAME", false, true, "Вид топлива", 0, -1));
                incTBOInfo.addField(++i, new ClassifierField("ID вида сжигания", "IDINC", true, false, "индекс технологии сжигания", 1, 0));
                incTBOInfo.addField(++i, new ClassifierField("Вид установки для сжигания", "INCINERATION", false, true, "Технология или практика управления", 0, -1));
                incTBOInfo.addField(++i, new ClassifierField("Коэффициент выбросов", "EF", false, true, "Плотность топлива, кг/л", 2, 2));
                // The WEIGHT column offers the codes 1 and 2. Every WEIGHT value in the data map
                // must be one of them.
                incTBOInfo.addField(++i, new ClassifierField("Тип веса", "WEIGHT", false, true, "тип веса (влажный, сухой)", 3, 100, new String[][]{{"1", "влажный"}, {"2", "сухой"}}));
            }
        }
        return incTBOInfo;
    }

    /**
     * The outer keys 0..6 are row indexes and are separate from IDTYPE. Each row must carry all
     * six keys declared in getClassifierIncTBO, with the matching types: Integer for the ID and
     * WEIGHT columns and Double for EF.
     */
    public static final Map<Integer, Map<String, Object>> getIncTBOData() {
        if (incTBODataMap == null) {
            incTBODataMap = new HashMap<Integer, Map<String, Object>>();
            Map<String, Object> m;
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(1));
            m.put("NAME", "ТКО");
            m.put("IDINC", new Integer(1));
            m.put("INCINERATION", "печи постоянного и полупостоянного режима работы");
            m.put("EF", new Double(50d));
            m.put("WEIGHT", new Integer(1));
            incTBODataMap.put(0, m);
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(1));
            m.put("NAME", "ТКО");
            m.put("IDINC", new Integer(2));
            m.put("INCINERATION", "печи периодического действия");
            m.put("EF", new Double(60d));
            m.put("WEIGHT", new Integer(1));
            incTBODataMap.put(1, m);
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(1));
            m.put("NAME", "ТКО");
            m.put("IDINC", new Integer(3));
            m.put("INCINERATION", "открытое сжигание");
            m.put("EF", new Double(150d));
            m.put("WEIGHT", new Integer(2));
            incTBODataMap.put(2, m);
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(2));
            m.put("NAME", "Промышленные отходы");
            // An IDINC of 0 means that one row covers every incineration type for this waste
            // category, as the INCINERATION text says.
            m.put("IDINC", new Integer(0));
            m.put("INCINERATION", "все типы инсинерации");
            m.put("EF", new Double(100d));
            m.put("WEIGHT", new Integer(1));
            incTBODataMap.put(3, m);
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(3));
            m.put("NAME", "Осадки сточных вод (за исключением канализационных осадков)");
            m.put("IDINC", new Integer(0));
            m.put("INCINERATION", "все типы инсинерации");            
            m.put("EF", new Double(450d));
            m.put("WEIGHT", new Integer(1));
            incTBODataMap.put(4, m);
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(4));
            m.put("NAME", "Канализационные осадки");
            m.put("IDINC", new Integer(0));
            m.put("INCINERATION", "инсинерация");            
            m.put("EF", new Double(990d));
            m.put("WEIGHT", new Integer(1));
            incTBODataMap.put(5, m);
            // This row has the same NAME and IDINC as the row above. It differs in IDTYPE, EF and
            // WEIGHT (900 on dry weight against 990 on wet), so a lookup by name alone cannot tell
            // the two rows apart.
            m = new HashMap<String, Object>();
            m.put("IDTYPE", new Integer(5));
            m.put("NAME", "Канализационные осадки");
            m.put("IDINC", new Integer(0));
            m.put("INCINERATION", "инсинерация");            
            m.put("EF", new Double(900d));
            m.put("WEIGHT", new Integer(2));
            incTBODataMap.put(6, m);
        }
        return incTBODataMap;
    }

    /**
     * getCleanSysInfoData is called here, but the data it returns has to supply the keys IDTYPE,
     * TYPE, IDSYS, SYS, REM and MCF declared below.
     */
    public static ClassifierViewPane getCleanSysClassifierView() {
        return new ClassifierViewPane(getClassifierCleanSys(), getCleanSysInfoData());
    }

    public static final ClassifierInfo getClassifierCleanSys() {
        if (cleanSysInfo == null) {
            cleanSysInfo = new ClassifierInfo("",
                                              "Таблица 23.1 Значения MCF для бытовых сточных вод");
            // IDSYS is used as the code field. The code column therefore identifies a system and
            // not a system type.
            cleanSysInfo.setCodeField("IDSYS");

            if (cleanSysInfo.getFields().size() == 0) {
                int i = 0;
                cleanSysInfo.addField(++i, new ClassifierField("ID Вид системы", "IDTYPE", true, false, "", 1, 0));
                cleanSysInfo.addField(++i, new ClassifierField("Вид системы", "TYPE", false, true,
                                                                         "Вид системы для отвода стоков",
                                                                         0, -1));
                cleanSysInfo.addField(++i, new ClassifierField("ID системы", "IDSYS", true, false, "индекс системы", 1, 0));
                cleanSysInfo.addField(++i, new ClassifierField("Тип системы", "SYS", false, true, "Тип пути или системы очистки и сброса", 0, -1));
                cleanSysInfo.addField(++i, new ClassifierField("Примечание", "REM", false, true,
                                                             "Уточнение к использованию", 0, -1));
                cleanSysInfo.addField(++i, new ClassifierField("Поправочный коэффициент", "MCF", false, true,
                                                             "Поправочный коэффициент MCF", 2, 0));
            }                    
        }
        return cleanSysInfo;
    }

}
