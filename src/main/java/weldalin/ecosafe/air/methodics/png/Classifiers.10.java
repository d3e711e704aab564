package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

public class Classifiers {

    private static HashMap<Integer, Map<String, Object>> avConsDataMap;

    /**
     * Lazily builds a fixed table of ten rows keyed 0..9 by insertion order; the "ID" value inside
     * each row is a separate number and skips 5, 6 and 11, so row key and ID never match after the
     * fourth row. The same mutable map is returned on every call, so a caller that edits it
     * changes what all later callers see.
     */
    public static final Map<Integer, Map<String, Object>> getAvConsTKOData() {
        // Not synchronized: two threads calling this the first time can each build a map, and one
        // may briefly observe a partly filled table.
        if (avConsDataMap == null) {
            avConsDataMap = new HashMap();
            // Outer map key is a zero-based row position, incremented after each put; row 0 holds
            // ID 1, row 4 holds ID 7.
            int rowIndex = 0;
            Map<String, Object> row = new HashMap();
            row.put("ID", new Integer(1));
            // Each row has nine values named by a zone prefix (AZ, SZ, NZ) and a year suffix
            // (1990, 2001, 2005); every row carries all nine, so a reader can fetch any
            // combination without a null check.
            row.put("AZ1990", new Double(27.5));
            row.put("AZ2001", new Double(33.5));
            row.put("AZ2005", new Double(39.0));
            row.put("SZ1990", new Double(24.0));
            row.put("SZ2001", new Double(26.0));
            row.put("SZ2005", new Double(27.5));
            row.put("NZ1990", new Double(22.5));
            row.put("NZ2001", new Double(30.5));
            row.put("NZ2005", new Double(31.0));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(2));
            row.put("AZ1990", new Double(5.5));
            row.put("AZ2001", new Double(4.0));
            row.put("AZ2005", new Double(4.0));
            row.put("SZ1990", new Double(5.5));
            row.put("SZ2001", new Double(4.0));
            row.put("SZ2005", new Double(4.5));
            row.put("NZ1990", new Double(6.0));
            row.put("NZ2001", new Double(5.0));
            row.put("NZ2005", new Double(5.0));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(3));
            // Integer literals here are widened to double, so these values are stored as Double
            // like the decimal ones, e.g. 34 becomes 34.0.
            row.put("AZ1990", new Double(34));
            row.put("AZ2001", new Double(40));
            row.put("AZ2005", new Double(32));
            row.put("SZ1990", new Double(40));
            row.put("SZ2001", new Double(44.5));
            row.put("SZ2005", new Double(41));
            row.put("NZ1990", new Double(32));
            row.put("NZ2001", new Double(35.5));
            row.put("NZ2005", new Double(32.5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(4));
            row.put("AZ1990", new Double(2.2));
            row.put("AZ2001", new Double(1.5));
            row.put("AZ2005", new Double(1.5));
            row.put("SZ1990", new Double(1.5));
            row.put("SZ2001", new Double(1.5));
            row.put("SZ2005", new Double(1.5));
            row.put("NZ1990", new Double(3));
            row.put("NZ2001", new Double(3.5));
            row.put("NZ2005", new Double(3.5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(7));
            row.put("AZ1990", new Double(3));
            row.put("AZ2001", new Double(0.7));
            row.put("AZ2005", new Double(0.7));
            row.put("SZ1990", new Double(2));
            row.put("SZ2001", new Double(1));
            row.put("SZ2005", new Double(1));
            row.put("NZ1990", new Double(5));
            row.put("NZ2001", new Double(2.5));
            row.put("NZ2005", new Double(2.5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(8));
            row.put("AZ1990", new Double(3.5));
            row.put("AZ2001", new Double(3.5));
            row.put("AZ2005", new Double(5.5));
            row.put("SZ1990", new Double(2));
            row.put("SZ2001", new Double(4.5));
            row.put("SZ2005", new Double(5.5));
            row.put("NZ1990", new Double(3));
            row.put("NZ2001", new Double(3.5));
            row.put("NZ2005", new Double(5.5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(9));
            row.put("AZ1990", new Double(1.25));
            row.put("AZ2001", new Double(1.5));
            row.put("AZ2005", new Double(1.5));
            row.put("SZ1990", new Double(1.5));
            row.put("SZ2001", new Double(1.5));
            row.put("SZ2005", new Double(1.5));
            row.put("NZ1990", new Double(3));
            row.put("NZ2001", new Double(1.5));
            row.put("NZ2005", new Double(1.5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(10));
            row.put("AZ1990", new Double(11.5));
            row.put("AZ2001", new Double(6.5));
            row.put("AZ2005", new Double(8.2));
            row.put("SZ1990", new Double(8));
            row.put("SZ2001", new Double(7));
            row.put("SZ2005", new Double(7.5));
            row.put("NZ1990", new Double(13.5));
            row.put("NZ2001", new Double(11.5));
            row.put("NZ2005", new Double(12));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(12));
            row.put("AZ1990", new Double(10));
            row.put("AZ2001", new Double(6));
            row.put("AZ2005", new Double(6));
            row.put("SZ1990", new Double(14));
            row.put("SZ2001", new Double(7));
            row.put("SZ2005", new Double(7));
            row.put("NZ1990", new Double(10));
            row.put("NZ2001", new Double(5));
            row.put("NZ2005", new Double(5));
            avConsDataMap.put(rowIndex++, row);
            row = new HashMap();
            row.put("ID", new Integer(13));
            row.put("AZ1990", new Double(1.5));
            row.put("AZ2001", new Double(2.7));
            row.put("AZ2005", new Double(1.5));
            row.put("SZ1990", new Double(1.5));
            row.put("SZ2001", new Double(3));
            row.put("SZ2005", new Double(3.5));
            row.put("NZ1990", new Double(2));
            row.put("NZ2001", new Double(1.5));
            row.put("NZ2005", new Double(1.5));
            avConsDataMap.put(rowIndex++, row);
        }
        return avConsDataMap;
    }

    private static ClassifierInfo incKCO2Info;

    public static ClassifierViewPane getIncKCO2ClassifierView() {
        // getIncKCO2Data is not defined in this class, so this line depends on a method supplied
        // from elsewhere for the rows paired with the 22.1 classifier.
        return new ClassifierViewPane(getClassifierIncKCO2(), getIncKCO2Data());
    }

    /**
     * Builds the classifier description once and caches it in a static field; later calls return
     * the same instance.
     */
    public static final ClassifierInfo getClassifierIncKCO2() {
        if (incKCO2Info == null) {
            incKCO2Info = new ClassifierInfo("", "Таблица 22.1 Данные для оценки коэффициентов выбросов CO 2 при сжигании отходов");
            // The code field is "name", yet none of the fields added below uses that code.
            incKCO2Info.setCodeField("name");
            // The field list is filled only while it is empty, which stops a second pass from
            // adding duplicate columns.
            if (incKCO2Info.getFields().size() == 0) {
                // i is never read.
                int i = 0;
                // Only the first column is flagged true in the third argument; the four waste-type
                // columns are false.
                incKCO2Info.addField(1, new ClassifierField("Параметры", "PARAM1", true, "Параметрыа", 0, -1));
                incKCO2Info.addField(2, new ClassifierField("ТБО", "PARAM2", false, "ТБО", 0, -1));
                incKCO2Info.addField(3, new ClassifierField("Промышленные отходы", "PARAM3", false, "Промышленные отходы", 0, -1));
                incKCO2Info.addField(4, new ClassifierField("Осадки сточных вод", "PARAM4", false, "Осадки сточных вод", 0, -1));
                incKCO2Info.addField(5, new ClassifierField("Ископаемые жидктие отходы", "PARAM5", false, "Ископаемые жидктие отходы", 0, -1));
            }
        }
        return incKCO2Info;
    }

    private static ClassifierInfo carbonContentPromInfo;
    private static HashMap<Integer, Map<String, Object>> carbonContentPromDataMap;

    /**
     * Each call creates a new pane, but both the classifier and the data map it wraps are the
     * shared cached instances.
     */
    public static ClassifierViewPane getCarbonContentPromClassifierView() {
        return new ClassifierViewPane(getClassifierCarbonPromContent(), getCarbonContentPromData());
    }

    /**
     * Like getClassifierIncKCO2: created once, fields added only when the list starts empty.
     */
    public static final ClassifierInfo getClassifierCarbonPromContent() {
        if (carbonContentPromInfo == null) {
            carbonContentPromInfo = new ClassifierInfo("", "Таблица 20.4 Содержание DOC и ископаемого углерода в промышленных отходах (для влажного веса отходов при их образовании)");
            carbonContentPromInfo.setCodeField("ID");
            if (carbonContentPromInfo.getFields().size() == 0) {
                // The last two numeric arguments are 1, 0 for the ID field, 0, -1 for text fields
                // and 2, 2 for the percentage fields.
                carbonContentPromInfo.addField(1, new ClassifierField("ID вида промышленности", "ID", false, "индекс вида промышленности", 1, 0));
                carbonContentPromInfo.addField(2, new ClassifierField("Вид промышленности", "NAME", true, "Наименование вида промышленности", 0, -1));
                carbonContentPromInfo.addField(3, new ClassifierField("DOC, %", "DOC_RAW", true, "Содержание DOC, %", 2, 2));
                carbonContentPromInfo.addField(4, new ClassifierField("Общее содержание С, %", "C_CON", true, "Общее содержание С, %", 2, 2));
                // Field code is "C_FOs" but every row in getCarbonContentPromData stores "C_FOS";
                // map keys are case-sensitive, so a lookup by this field code does not find the
                // row values.
                carbonContentPromInfo.addField(5, new ClassifierField("С ископаемый, %", "C_FOs", true, "Содержание ископаемого С в общей масса С, %", 2, 2));
                carbonContentPromInfo.addField(6, new ClassifierField("Содержание сухого в-ва, %", "C_DRY", true, "Содержание сухого вещества %", 2, 2));
            }
        }
        return carbonContentPromInfo;
    }

    /**
     * Lazily builds eight rows keyed 0..7; here the row key is always ID minus one, e.g. key 4
     * holds ID 5. All percentages are stored as Double, and the returned map is shared and
     * mutable, as in getAvConsTKOData.
     */
    public static final Map<Integer, Map<String, Object>> getCarbonContentPromData() {
        if (carbonContentPromDataMap == null) {
            carbonContentPromDataMap = new HashMap();
            Map<String, Object> row = new HashMap();

            // Row position counter, starting at 0 and advanced after every put.
            int rowInd = 0;
            row.put("ID", new Integer(1));
            row.put("NAME", "Продукты питания, напитки и табачные изделия (за исключением отстоя сточных вод)");
            row.put("DOC_RAW", new Double(15));
            row.put("C_CON", new Double(15));
            // This table gives a fossil share of 0 for the food, beverage and tobacco row, so any
            // value derived from it is zero for that type.
            row.put("C_FOS", new Double(0));
            row.put("C_DRY", new Double(40));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(2));
            row.put("NAME", "Текстиль");
            row.put("DOC_RAW", new Double(24));
            row.put("C_CON", new Double(40));
            row.put("C_FOS", new Double(40));
            row.put("C_DRY", new Double(80));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(3));
            row.put("NAME", "Древесина и древесные изделия");
            row.put("DOC_RAW", new Double(43));
            row.put("C_CON", new Double(43));
            row.put("C_FOS", new Double(0));
            row.put("C_DRY", new Double(85));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(4));
            row.put("NAME", "Целлюлоза и бумага (за исключением отстоя сточных вод)");
            row.put("DOC_RAW", new Double(40));
            row.put("C_CON", new Double(41));
            row.put("C_FOS", new Double(2));
            row.put("C_DRY", new Double(90));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(5));
            row.put("NAME", "Нефтепродукты, растворители и пластик");
            row.put("DOC_RAW", new Double(0));
            row.put("C_CON", new Double(80));
            // A DOC_RAW of 0 together with a C_FOS of 100 means all of this row's carbon is
            // fossil.
            row.put("C_FOS", new Double(100));
            row.put("C_DRY", new Double(100));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(6));
            row.put("NAME", "Резина");
            row.put("DOC_RAW", new Double(0));
            row.put("C_CON", new Double(56));
            row.put("C_FOS", new Double(30));
            row.put("C_DRY", new Double(84));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(7));
            row.put("NAME", "Строительство и демонтаж");
            row.put("DOC_RAW", new Double(4));
            row.put("C_CON", new Double(24));
            row.put("C_FOS", new Double(83));
            row.put("C_DRY", new Double(100));
            carbonContentPromDataMap.put(rowInd++, row);
            row = new HashMap();
            row.put("ID", new Integer(8));
            row.put("NAME", "Другое");
            row.put("DOC_RAW", new Double(1));
            row.put("C_CON", new Double(4));
            row.put("C_FOS", new Double(75));
            row.put("C_DRY", new Double(90));
            carbonContentPromDataMap.put(rowInd++, row);
        }
        return carbonContentPromDataMap;
    }

}
