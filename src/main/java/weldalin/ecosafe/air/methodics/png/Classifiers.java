package weldalin.ecosafe.air.methodics.png;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The class declares no constructor and no instance members, so every table is reached through the
 * class name. There is a single copy of each table, shared by every caller in the running program.
 */
public class Classifiers {

    /**
     * Density rows keyed by row index 0 to 2, each a map of CODE, NAME, CO2DENS and CH4DENS.
     * getCDensityData sets this field on first use. Its column description, densityInfo, is
     * declared further down.
     */
    private static HashMap<Integer, Map<String, Object>> densityDataMap;
    /**
     * Column description for the flare emission-factor table. getClassifierKEjectionNoFact creates
     * it and fills it with six fields.
     */
    private static ClassifierInfo kEjectionInfo;
    /**
     * Rows of the flare emission-factor table, keyed 0 to 3. Each row carries the CODE, NAME,
     * EFCO2_1, EFCO2_2, EFCH4_1 and EFCH4_2 keys that the six fields of kEjectionInfo name.
     */
    private static HashMap<Integer, Map<String, Object>> kEjectionDataMap;
    /**
     * Column description for the underburning-coefficient table, built by
     * getClassifierKUnderburning.
     */
    private static ClassifierInfo kUnderburningInfo;
    /**
     * Rows of the underburning table keyed 0 to 3. Each row holds CODE, NAME and KUNDERBURNING,
     * the same keys as the three fields of kUnderburningInfo.
     */
    private static HashMap<Integer, Map<String, Object>> kUnderburningDataMap;

    /**
     * Builds three measuring conditions, one row each. The row key is always CODE minus one, so
     * CODE "2" (288,15 К) is found at key 1, and its CO2 density is the String "1.8738". Every
     * value, numeric or not, is stored as a String, so code that computes with a density must
     * parse it first.
     */
    public static final Map<Integer, Map<String, Object>> getCDensityData() {
        // This null test is the whole caching rule. The first caller builds and stores the map.
        // Every later caller skips the block and gets the same instance back, including any edits
        // made to it in the meantime.
        if (densityDataMap == null) {
            densityDataMap = new HashMap<>();
            Map<String, Object> data;
            // A new HashMap is made before each row is filled. Reusing the previous map would
            // leave all three keys pointing at a single row that holds only the last values
            // written.
            data = new HashMap<>();
            data.put("CODE", "1");
            data.put("NAME", "273,15 К (0°С); 101,325 кПа");
            data.put("CO2DENS", "1.9768");
            data.put("CH4DENS", "0,7170");
            // Keys are written by hand rather than by a counter. Inserting a row in the middle
            // therefore means renumbering every later key to keep the keys consecutive from 0.
            densityDataMap.put(0, data);
            // The local variable data is only a cursor that is reassigned to a fresh map for each
            // row. The maps stored under keys 0, 1 and 2 are three distinct objects.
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
            data.put("CH4DENS", "0,6680");
            densityDataMap.put(2, data);
        }
        return densityDataMap;
    }

    /**
     * A new pane is built on each call, but it receives the cached info and the cached rows, so
     * two panes obtained one after another share the same objects. Java evaluates the constructor
     * arguments left to right, so the info getter runs before the data getter; neither depends on
     * the other.
     */
    public static ClassifierViewPane getKEjectionNoFactClassifierView() {
        return new ClassifierViewPane(getClassifierKEjectionNoFact(), getKEjectionNoFactData());
    }

    /**
     * Builds the column description once, with six fields at ordinals 1 to 6: CODE, NAME, then CO2
     * per tonne, CO2 per thousand cubic metres, CH4 per tonne and CH4 per thousand cubic metres.
     * These are the keys getKEjectionNoFactData writes into each row.
     */
    public static final ClassifierInfo getClassifierKEjectionNoFact() {
        if (kEjectionInfo == null) {
            // The first constructor argument is an empty string here. Every table in this class
            // does the same except the fuel-kind table, which passes "PNG_FUELKIND".
            kEjectionInfo = new ClassifierInfo("", "Таблица 2.1 - Коэффициенты выбросов парниковых газов при сжигании углеводородных смесей на факельных установках, применяемых при отсутствии фактических данных о компонентном составе сжигаемой углеводородной смеси");
            kEjectionInfo.setCodeField("code");
            // Fields are added only if the newly created info reports none. Because this check
            // sits inside the null test, it runs once for each info object created, and the
            // explicit ordinals 1 to 6 fix the column order.
            if (kEjectionInfo.getFields().size() == 0) {
                int i = 0;
                // Each of the six captions contains two <br> breaks and so spans three lines; the
                // CODE and NAME captions fill their lines with &nbsp; entities. CODE is the only
                // field here whose third ClassifierField argument is true.
                kEjectionInfo.addField(1, new ClassifierField("&nbsp;<br>&nbsp;<br>&nbsp", "CODE", true, "", 1, 20));
                kEjectionInfo.addField(2, new ClassifierField("&nbsp;<br>Вид углеводородной смеси<br>&nbsp", "NAME", false, "Вид углеводородной смеси", 0, -1));
                // Captions and descriptions are HTML fragments. <sub> sets the index of EF as a
                // subscript, and each coefficient description begins with an <html> tag.
                kEjectionInfo.addField(3, new ClassifierField("Коэф. выбросов CO2<br>(EF<sub>CO2,j,y</sub>),<br>т/т", "EFCO2_1", false, "<html>Коэффициент выбросов CO2 (EF<sub>CO2,j,y</sub>)<html> в тоннах СO2 на тонну углеводородной смеси", 2, 80));
                kEjectionInfo.addField(4, new ClassifierField("Коэф. выбросов CO2<br>(EF<sub>CO2,j,y</sub>),<br>т/тыс.м3", "EFCO2_2", false, "<html>Коэффициент выбросов CO2 (EF<sub>CO2,j,y</sub>)<html> в тоннах СO2 на тысячу кубических метров углеводородной смеси", 2, 80));
                kEjectionInfo.addField(5, new ClassifierField("Коэф. выбросов CH4<br>(EF<sub>CH2,j,y</sub>),<br>т/т", "EFCH4_1", false, "<html>Коэффициент выбросов CH4 (EF<sub>CH2,j,y</sub>)<html> в тоннах СO2 на тонну углеводородной смеси", 2, 80));
                kEjectionInfo.addField(6, new ClassifierField("Коэф. выбросов CH4<br>(EF<sub>CH2,j,y</sub>),<br>т/тыс.м3", "EFCH4_2", false, "<html>Коэффициент выбросов CH4 (EF<sub>CH2,j,y</sub>)<html> в тоннах СO2 на тысячу кубических метров углеводородной смеси", 2, 80));
            }
        }
        return kEjectionInfo;
    }

    /**
     * Builds four hydrocarbon mixtures keyed 0 to 3, where the key is CODE minus one: natural gas
     * at 0, associated petroleum gas at 1, coal-bed degassing gas at 2, gas-condensate field gas
     * at 3. The _1 columns hold factors per tonne and the _2 columns per thousand cubic metres, as
     * the captions of fields 3 to 6 state. Example: key 1 gives EFCO2_1 "2.6121" and EFCO2_2
     * "3.3689". All values are Strings.
     */
    public static final Map<Integer, Map<String, Object>> getKEjectionNoFactData() {
        if (kEjectionDataMap == null) {
            kEjectionDataMap = new HashMap<>();
            Map<String, Object> data;
            // Each row gets its own HashMap, so the four rows stay independent of one another even
            // though one local variable is reused to fill them.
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
     * Follows the same pattern as the other views: a fresh pane over the cached underburning info
     * and rows, neither of which is rebuilt by repeated calls.
     */
    public static ClassifierViewPane getKUnderburningClassifierView() {
        return new ClassifierViewPane(getClassifierKUnderburning(), getKUnderburningData());
    }

    /**
     * Builds three fields at ordinals 1 to 3: CODE, NAME and KUNDERBURNING. As in the other flare
     * table, only CODE passes true as the third ClassifierField argument, and the fields are added
     * only when the new info reports none.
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
     * Builds four burning conditions keyed 0 to 3 with CODE "1" to "4", so CODE minus one gives
     * the key. KUNDERBURNING is a String holding a fraction: "0.0006" for soot-free burning at key
     * 0, "0.035" for sooty burning at key 1, and "0.02" and "0.005" for the two enterprise groups
     * at keys 2 and 3.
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

    /**
     * Field order in this class does not matter to the getters. A static method may read a field
     * declared anywhere in the class body, which is why several fields here sit after the methods
     * that use them.
     */
    private static ClassifierInfo densityInfo;
    /**
     * Column description of the fuel-kind table. This class builds no row map for it.
     */
    private static ClassifierInfo fuelKindInfo;

    /** Плотность диоксида углерода и метана для различных условий измерения */
    public static ClassifierViewPane getCDensityClassifierView() {
        // Pairs the cached density description with the cached three density rows. Repeated calls
        // build a new pane each time but never rebuild either table.
        return new ClassifierViewPane(getClassifierCDensity(), getCDensityData());
    }

    /**
     * Unlike most getters here, this one adds its four fields without first checking
     * getFields().size(); it relies on the null test of densityInfo alone. The field keys CODE,
     * NAME, CO2DENS and CH4DENS are exactly the keys getCDensityData writes into each row.
     */
    public static final ClassifierInfo getClassifierCDensity() {
        if (densityInfo == null) {
            densityInfo = new ClassifierInfo("", "Плотность диоксида углерода и метана для различных условий измерения");
            densityInfo.setCodeField("code");
            densityInfo.addField(1, new ClassifierField(" ", "CODE", true, "", 1, 1));
            densityInfo.addField(2, new ClassifierField("Условия измерения (температура; давление)", "NAME", false, "Условия измерения (температура; давление)", 0, -1));
            densityInfo.addField(3, new ClassifierField("Плотность CO<sub>2</sub>, кг/м<sup>3</sup>", "CO2DENS", false, "Плотность диоксида углерода, кг/м3", 0, 80));
            densityInfo.addField(4, new ClassifierField("Плотность CH<sub>4</sub>, кг/м<sup>3</sup>", "CH4DENS", false, "Плотность метана, кг/м3", 0, 80));
        }
        return densityInfo;
    }

    /** Виды топлива (таблица PNG_FUELKIND, см. FuelKindDAO); выбирается код вида топлива */
    public static ClassifierViewPane getFuelKindClassifierView() {
        // Only the column description is handed to the pane; no row map is built or passed. Every
        // other view in this class that constructs a pane itself passes both info and rows.
        return new ClassifierViewPane(getClassifierFuelKind());
    }

    /**
     * This is the only description here created with a non-empty first argument, "PNG_FUELKIND".
     * Its six fields name the keys CODE, NAME, K1, NCV, KCO2U and KCO2E, and only CODE passes true
     * as the third ClassifierField argument.
     */
    public static final ClassifierInfo getClassifierFuelKind() {
        if (fuelKindInfo == null) {
            fuelKindInfo = new ClassifierInfo("PNG_FUELKIND", "Коэффициенты выбросов CO2 и теплота сгорания видов топлива");
            fuelKindInfo.setCodeField("code");
            fuelKindInfo.addField(1, new ClassifierField("Код", "CODE", true, "Код вида топлива", 1, 40));
            fuelKindInfo.addField(2, new ClassifierField("Вид топлива", "NAME", false, "Вид топлива", 0, -1));
            fuelKindInfo.addField(3, new ClassifierField("Коэф. перевода в т у.т.", "K1", false, "Коэффициент перевода в тонны условного топлива", -1, 80));
            fuelKindInfo.addField(4, new ClassifierField("Теплота сгорания (NCV)", "NCV", false, "Низшая теплота сгорания", -1, 80));
            fuelKindInfo.addField(5, new ClassifierField("EF CO<sub>2</sub>, т CO<sub>2</sub>/т у.т.", "KCO2U", false, "Коэффициент выбросов CO2 на тонну условного топлива", -1, 80));
            fuelKindInfo.addField(6, new ClassifierField("EF CO<sub>2</sub>, т CO<sub>2</sub>/ТДж", "KCO2E", false, "Коэффициент выбросов CO2 на единицу энергии", -1, 80));
        }
        return fuelKindInfo;
    }

    /** Перечень парниковых газов (см. PG_ZV) */
    public static ClassifierViewPane getPGListClassifierView() {
        // Nothing is built or cached here. The pane comes unchanged from
        // PG_ZV.getPGListClassifierView, so its content is decided in PG_ZV, not by the fields of
        // this class.
        return PG_ZV.getPGListClassifierView();
    }

    /**
     * The description and rows come from getClassifierConsFugOut and getConsFugOutData, declared
     * further down with their fields. As elsewhere, the pane is new but the tables are the cached
     * ones.
     */
    public static ClassifierViewPane getConsFugOutClassifierView() {
        return new ClassifierViewPane(getClassifierConsFugOut(), getConsFugOutData());
    }

    /** Классификаторы выбросов ПНГ */
	
	/** Коэффициенты карбонатов */ 
	private static ClassifierInfo curbOuInfo = null;
	/**
	 * Rows of table 6.1 keyed 0 to 3, each holding FORMULA and EFI. getSvodCurbOutData also reads
	 * them and stores these same row objects in the combined table.
	 */
	private static HashMap<Integer, Map<String, Object>> curbOutDataMap = null;

	/** Коэффициенты оксидов  */ 
	private static ClassifierInfo oxideCarbOutInfo = null;
	/**
	 * Rows of table 6.2 keyed 0 and 1, each holding FORMULA and EFI.
	 */
	private static HashMap<Integer, Map<String, Object>> oxideCarbOutDataMap = null;

	
	/** Классификатор коэффициентов выбросов карбонатов (табл. 6.1) */
	public static final ClassifierInfo getClassifierCurbOut() {
		// Built on the first call. The code field is set to "formula", and FORMULA is the only one
		// of the two fields whose third ClassifierField argument is true.
		if (curbOuInfo == null) {
			curbOuInfo = new ClassifierInfo("", 
					"Таблица 6.1 - Коэффициенты выбросов CO2 для некоторых карбонатов"); 
			
			curbOuInfo.setCodeField("formula");
						
			if (curbOuInfo.getFields().size() == 0) {				
				// length feeds the fifth ClassifierField argument and fieldOrd the ordinal. The
				// formula column is added with length 0 and ordinal 1; then length becomes 2 and
				// the factor column gets ordinal 2, because fieldOrd++ passes the current value
				// and only then increments it.
				int length = 0;
				int fieldOrd = 1; 
				curbOuInfo.addField(fieldOrd++, new ClassifierField("Химическая формула карбоната", 
						"FORMULA", true, 
						"Химическая формула карбоната", length, 1));
				length = 2;
				curbOuInfo.addField(fieldOrd++, new ClassifierField("Коэффициент выбросов (EFi), т CO2/т", 
						"EFi", false, 
						"Коэффициент выбросов (EF<sub>i</sub>), т CO<sub>2</sub>/т", length, 1));
			}
		}
		return curbOuInfo;
	}
	
	/** Данные классификатора коэффициентов выбросов карбонатов (табл. 6.1) */
	public static final Map<Integer, Map<String, Object>> getCurbOutData() {
		// Builds four carbonates keyed 0 to 3. EFI is stored as a Double, so a caller gets a
		// number directly, whereas the oxide table below stores EFI as a String. Example: key 1 is
		// MgCO3 with 0.522, which the column caption gives in tonnes of CO2 per tonne.
		if (curbOutDataMap == null) {
			curbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "CaCO3");
			// Each new Double is a distinct boxed object, so readers must compare values with
			// equals or doubleValue, not with ==.
			valMap.put("EFI", new Double(0.440) );
			curbOutDataMap.put(0, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "MgCO3");
			valMap.put("EFI", new Double(0.522) );
			curbOutDataMap.put(1, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "CaMg(CO3)2");
			valMap.put("EFI", new Double(0.477));
			curbOutDataMap.put(2, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "FeCO3");
			valMap.put("EFI", new Double(0.380) );
			curbOutDataMap.put(3, valMap);
		}
		return curbOutDataMap;
	}
	
	/** Возвращает представление классификатора коэффициентов выбросов карбонатов (табл. 6.1) */
	public static ClassifierViewPane getCurbOutItemClassifierView() {
		// Builds a fresh pane over the cached table 6.1 description and rows. The same row objects
		// also appear in the combined carbonate view.
		return new ClassifierViewPane(getClassifierCurbOut(), getCurbOutData());
	}

	/** Классификатор коэффициентов выбросов оксидов, полученных из карбонатного сырья (табл. 6.2) */
	public static final ClassifierInfo getClassifierOxideCarbOut() {
		// Uses the same two-column layout as table 6.1: FORMULA as the code column with ordinal 1
		// and length 0, then the factor with ordinal 2 and length 2.
		if (oxideCarbOutInfo == null) {
			oxideCarbOutInfo = new ClassifierInfo("", 
					"Таблица 6.2 - Коэффициенты выбросов CO2 для некоторых оксидов, полученных из карбонатного сырья"); 
			
			oxideCarbOutInfo.setCodeField("formula");
						
			if (oxideCarbOutInfo.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				oxideCarbOutInfo.addField(fieldOrd++, new ClassifierField("Химическая формула оксида", 
						"FORMULA", true, 
						"Химическая формула оксида", length, 1));
				length = 2;
				oxideCarbOutInfo.addField(fieldOrd++, new ClassifierField("Коэффициент выбросов (EFi), т CO2/т", 
						"EFi", false, 
						"Коэффициент выбросов (EF<sub>i</sub>), т CO<sub>2</sub>/т", length, 1));
			}
		}
		return oxideCarbOutInfo;
	}
	
	/** Данные классификатора коэффициентов выбросов оксидов, полученных из карбонатного сырья (табл. 6.2) */
	public static final Map<Integer, Map<String, Object>> getOxideCarbOutData() {
		// Builds two oxides keyed 0 and 1, CaO and MgO. Here EFI is a String ("0.785", "1.092"),
		// so code reading this table must parse it, unlike the Double values of the carbonate
		// tables.
		if (oxideCarbOutDataMap == null) {
			oxideCarbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "CaO");
			valMap.put("EFI", "0.785" );
			oxideCarbOutDataMap.put(0, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "MgO");
			valMap.put("EFI", "1.092" );
			oxideCarbOutDataMap.put(1, valMap);
		}
		return oxideCarbOutDataMap;
	}
	
	/** Возвращает представление классификатора коэффициентов выбросов оксидов, полученных из карбонатного сырья (табл. 6.2) */
	public static ClassifierViewPane getOxideCarbOutClassifierView() {
		// Builds a new pane on each call over the cached table 6.2 objects.
		return new ClassifierViewPane(getClassifierOxideCarbOut(), getOxideCarbOutData());
	}

	/** Коэффициенты карбонатов (2 часть)  */ 
	private static ClassifierInfo curbOuInfo1 = null;
	/**
	 * Rows of table 8.1 keyed 0 to 5. Like the rows of table 6.1, they are reused by the combined
	 * carbonate table.
	 */
	private static HashMap<Integer, Map<String, Object>> curbOutDataMap1 = null;
	
	/** Классификатор коэффициентов выбросов карбонатов (табл. 8.1) */
	public static final ClassifierInfo getClassifierCurbOut1() {
		// Repeats the two-field layout of table 6.1 under its own title. Each carbonate table
		// builds its own ClassifierInfo, so a change to one of the three descriptions is not
		// carried into the others.
		if (curbOuInfo1 == null) {
			curbOuInfo1 = new ClassifierInfo("", 
					"Таблица 8.1 - Коэффициенты выбросов CO2 для некоторых карбонатов"); 
			
			curbOuInfo1.setCodeField("formula");
						
			if (curbOuInfo1.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				curbOuInfo1.addField(fieldOrd++, new ClassifierField("Химическая формула карбоната", 
						"FORMULA", true, 
						"Химическая формула карбоната", length, 1));
				length = 2;
				curbOuInfo1.addField(fieldOrd++, new ClassifierField("Коэффициент выбросов (EFi), т CO2/т", 
						"EFi", false, 
						"Коэффициент выбросов (EF<sub>i</sub>), т CO<sub>2</sub>/т", length, 1));
			}
		}
		return curbOuInfo1;
	}
	
	/** Данные классификатора коэффициентов выбросов карбонатов (табл. 8.1) */
	public static final Map<Integer, Map<String, Object>> getCurbOutData1() {
		// Builds six further carbonates keyed 0 to 5, with Double factors: Na2CO3, NaHCO3, BaCO3,
		// K2CO3, Li2CO3 and SrCO3. For example, key 4 is Li2CO3 with 0.596 and key 2 is BaCO3 with
		// 0.223.
		if (curbOutDataMap1 == null) {
			curbOutDataMap1 = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "Na2CO3");
			valMap.put("EFI", new Double(0.415));
			curbOutDataMap1.put(0, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "NaHCO3");
			valMap.put("EFI", new Double(0.524));
			curbOutDataMap1.put(1, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "BaCO3");
			valMap.put("EFI", new Double(0.223));
			curbOutDataMap1.put(2, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "K2CO3");
			valMap.put("EFI", new Double(0.318));
			curbOutDataMap1.put(3, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "Li2CO3");
			valMap.put("EFI", new Double(0.596));
			curbOutDataMap1.put(4, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "SrCO3");
			valMap.put("EFI", new Double(0.298));
			curbOutDataMap1.put(5, valMap);
		}
		return curbOutDataMap1;
	}
	
	/** Возвращает представление классификатора коэффициентов выбросов карбонатов (табл. 8.1) */
	public static ClassifierViewPane getCurbOutItem1ClassifierView() {
		// Builds a new pane over the cached table 8.1 description and rows.
		return new ClassifierViewPane(getClassifierCurbOut1(), getCurbOutData1());
	}

	/** Свод коэффициентов карбонатов */ 
	private static ClassifierInfo svodCurbOuInfo = null;
	/**
	 * Combined carbonate rows keyed 0 to 9, filled from the rows of tables 6.1 and 8.1 rather than
	 * from literals, with a description of their own.
	 */
	private static HashMap<Integer, Map<String, Object>> svodCurbOutDataMap = null;
	
	/** Классификатор сводных коэффициентов выбросов карбонатов */
	public static final ClassifierInfo getClassifierSvodCurbOut() {
		// Uses the same two-field layout and code field as tables 6.1 and 8.1, under a title that
		// names both tables.
		if (svodCurbOuInfo == null) {
			svodCurbOuInfo = new ClassifierInfo("", 
					"Коэффициенты выбросов CO2 для некоторых карбонатов (сводная из таблиц 6.1 и 8.1"); 
			
			svodCurbOuInfo.setCodeField("formula");
						
			if (svodCurbOuInfo.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				svodCurbOuInfo.addField(fieldOrd++, new ClassifierField("Химическая формула карбоната", 
						"FORMULA", true, 
						"Химическая формула карбоната", length, 1));
				length = 2;
				svodCurbOuInfo.addField(fieldOrd++, new ClassifierField("Коэффициент выбросов (EFi), т CO2/т", 
						"EFi", false, 
						"Коэффициент выбросов (EF<sub>i</sub>), т CO<sub>2</sub>/т", length, 1));
			}
		}
		return svodCurbOuInfo;
	}
	
	/** Данные классификатора сводных коэффициентов выбросов карбонатов (табл. 6.1 и 8.1 подряд) */
	public static final Map<Integer, Map<String, Object>> getSvodCurbOutData() {
		// Copies references, not rows. The first call here also builds both source tables if they
		// do not exist yet. Because this map is built only once, a row later added to or removed
		// from a source table does not show up here.
		if (svodCurbOutDataMap == null) {
			svodCurbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			// ord is shared by both loops, so numbering continues across them. The four rows of
			// table 6.1 take keys 0 to 3 and the six rows of table 8.1 take keys 4 to 9, ten rows
			// in all.
			int ord = 0;
			// Within each loop the order follows the keySet of a HashMap, which does not promise
			// ascending order. Which source row lands on which of keys 0 to 3 is therefore decided
			// by that iteration, not by the source keys.
			for (Integer id1: getCurbOutData().keySet()) {
				// The stored value is the same row map held by table 6.1, so editing a row through
				// either table changes it in both.
				svodCurbOutDataMap.put(ord++, getCurbOutData().get(id1));
			}
			// Does the same for table 8.1. Calling the getter on every iteration costs little
			// after the first call, because it only tests the cached field and returns it.
			for (Integer id1: getCurbOutData1().keySet()) {
				svodCurbOutDataMap.put(ord++, getCurbOutData1().get(id1));
			}
		}
		return svodCurbOutDataMap;
	}
	
	/** Возвращает представление классификатора сводных коэффициентов выбросов карбонатов */
	public static ClassifierViewPane getSvodCurbOutItemClassifierView() {
		// Builds a fresh pane over the combined description and the ten shared rows.
		return new ClassifierViewPane(getClassifierSvodCurbOut(), getSvodCurbOutData());
	}

	/** Классификатор концентраций CH4 и CO2 для фугитивных выбросов */
	private static ClassifierInfo consFugOutInfo = null;
	/**
	 * Rows of table 3.1 keyed 0 to 3, each holding CODE, NAME, KCH4 and KCO2.
	 */
	private static HashMap<Integer, Map<String, Object>> consFugOutDataMap = null;

	/** Классификатор концентраций CH4 и CO2 для фугитивных выбросов (табл. 3.1) */
	public static final ClassifierInfo getClassifierConsFugOut() {
		// Adds four fields at ordinals 1 to 4, handed out by fieldOrd++: CODE with true as the
		// third argument, then NAME, KCH4 and KCO2 with false.
		if (consFugOutInfo == null) {
			consFugOutInfo = new ClassifierInfo("", 
					"Таблица 3.1 - Значения концентрации метана и диоксида углерода для определения фугитивных выбросов, " +
					"применимых при отсутствии фактических данных компонентного состава углеводородной смеси"); 
			
			consFugOutInfo.setCodeField("code");
						
			if (consFugOutInfo.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				// CODE is added with explicit fifth and sixth arguments 1 and 1 instead of the
				// length variable, so length still holds 0 when NAME is added next.
				consFugOutInfo.addField(fieldOrd++, new ClassifierField("<br>", 
						"CODE", true, 
						"", 1, 1));
				consFugOutInfo.addField(fieldOrd++, new ClassifierField("Вид углеводородной смеси", 
						"NAME", false, 
						"Условия сжигания на факельной установке", length, 9));
				
				// length switches to 2 for both percentage columns, KCH4 and KCO2. Their captions
				// use <br> and <sub> markup, as in the flare tables.
				length = 2;
				consFugOutInfo.addField(fieldOrd++, new ClassifierField("Содержание CH4 <br>(W<sub>CH4,j,y</sub>), % об.", 
						"KCH4", false, 
						"Содержание CH4 (W<sub>CH4,j,y), % об.", 
						length, 4));

				consFugOutInfo.addField(fieldOrd++, new ClassifierField("Содержание CO2 <br>(W<sub>CO2,j,y</sub>), % об.", 
						"KCO2", false, 
						"Содержание CO2 (W<sub>CO2,j,y), % об.", 
						length, 4));
			}
		}
		return consFugOutInfo;
	}
	
	/** Данные классификатора концентраций CH4 и CO2 для фугитивных выбросов (табл. 3.1) */
	public static final Map<Integer, Map<String, Object>> getConsFugOutData() {
		// Builds four mixtures keyed 0 to 3 with CODE "1" to "4", so the key is CODE minus one.
		// KCH4 and KCO2 are volume-percent Strings. Example: natural gas at key 1 holds "98.4" for
		// CH4 and "0.04" for CO2, while natural gas from hydrogen-sulphide fields at key 0 holds
		// "51.5" and "14.2".
		if (consFugOutDataMap == null) {
			consFugOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("CODE", "1");
			valMap.put("NAME", 
					"Газ природный (сероводородсодержащие месторождения)" );
			valMap.put("KCH4", "51.5" );
			valMap.put("KCO2", "14.2" );
			consFugOutDataMap.put(0, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("CODE", "2");
			valMap.put("NAME", 
					"Газ природный" );
			valMap.put("KCH4", "98.4" );
			valMap.put("KCO2", "0.04" );
			consFugOutDataMap.put(1, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("CODE", "3");
			valMap.put("NAME", 
					"Попутный нефтяной газ");
			valMap.put("KCH4", "89.8" );
			valMap.put("KCO2", "8.4" );
			consFugOutDataMap.put(2, valMap);
			valMap = new HashMap<String, Object>();
			valMap.put("CODE", "4");
			valMap.put("NAME", 
					"Газ дегазации угольных пластов");
			valMap.put("KCH4", "76.0" );
			valMap.put("KCO2", "10.6" );
			consFugOutDataMap.put(3, valMap);
		}
		return consFugOutDataMap;
	}
	
	/** Возвращает представление классификатора N2O */
	public static ClassifierViewPane getN2OClassifierView() {
		// Builds a new pane over the cached N2O description and rows. Both static fields these
		// getters rely on are declared further down the class.
		return new ClassifierViewPane(getClassifierN2O(), getN2OData());
	}

	/**
	 * Adds three fields: NAME and DETAIL both pass true as the third ClassifierField argument, and
	 * KOUT passes false. The code field is "name".
	 */
	public static final ClassifierInfo getClassifierN2O() {

		// N2OInfo is declared after this method, which a static method allows.
		if (N2OInfo == null) {
			N2OInfo = new ClassifierInfo("",
					"Таблица 11.1 - Коэффициенты выбросов N2O для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
			N2OInfo.setCodeField("name");

			if(N2OInfo.getFields().size() == 0) {
				int i = 0;		
				N2OInfo.addField(1, new ClassifierField("Производственный процесс", "NAME", true,   "Производственный процесс",     0, 1));
				N2OInfo.addField(2, new ClassifierField("Детализация процесса",     "DETAIL", true,  "Детализация процесса",          0, 1));
				N2OInfo.addField(3, new ClassifierField("Коэффициент выбросов",     "KOUT",   false, "Коэффициент выбросов", 2, 1));
				
			}
		}

		return N2OInfo;
	}

	/**Данные таблицы коэффициентов выбросов N2O
	 *
	 * @return мап с ключом - номером строки и значением - мапом значений полей строки
	 */
	public static final Map<Integer, Map<String, Object>> getN2OData() {

		// Builds eleven rows keyed 0 to 10. NAME repeats across rows, for instance the five nitric
		// acid rows at keys 0 to 4, so only NAME together with DETAIL tells the rows apart. KOUT
		// is free text that includes its unit, such as "2 кг  N2O/тонну азотной кислоты", not a
		// bare number.
		if (N2ODataMap == null) {
			N2ODataMap = new HashMap<Integer, Map<String, Object>>();
			// The first row map is created together with its declaration. Each later row gets a
			// new map before it is filled, which keeps the eleven rows independent.
			Map<String, Object> row = new HashMap<String, Object>();

			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы с неселективным каталитическим восстановлением (все процессы)");
			row.put("KOUT",   "2 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(0, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы, на которых NiO разрушают в процессе синтеза или в остаточном газе");
			row.put("KOUT",   "2,5 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(1, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы, где процесс протекает при атмосферном (низком) давлении");
			row.put("KOUT",   "5 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(2, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы, где процесс протекает при среднем давлении");
			row.put("KOUT",   "7,5 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(3, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы, где процесс протекает при высоком давлении");
			row.put("KOUT",   "9 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(4, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство глиоксаля");
			row.put("DETAIL", "Технология окисления ацетальдегида азотной кислотой без очистки выбросов");
			row.put("KOUT",   "0,52 т  N2O/тонну глиоксаля");
			N2ODataMap.put(5, row);

			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство глиоксаля");
			row.put("DETAIL", "Технология окисления ацетальдегида азотной кислотой с использованием очистки выбросов");
			row.put("KOUT",   "9,0 кг N2O/т капролактама");
			N2ODataMap.put(6, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство глиоксиловой кислоты");
			row.put("DETAIL", "Без использования технологии очистки выбросов");
			row.put("KOUT",   "0,10 кг N2O/т глиоксиловая кислота");
			N2ODataMap.put(7, row);
			
			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство глиоксиловой кислоты");
			row.put("DETAIL", "С использованием технологии очистки выбросов");
			row.put("KOUT",   "0,02 т  N2O/тонну глиоксиловой кислоты");	
			N2ODataMap.put(8, row);

			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство капролактама");
			row.put("DETAIL", "Технология получения гидроксиламин сульфата методом Рашига");
			row.put("KOUT",   "9,0 кг  /тонну капролактама");
			N2ODataMap.put(9, row);

			row = new HashMap<String, Object>();
			row.put("NAME",   "Производство капролактама");
			row.put("DETAIL", "Технология получения гидроксиламин сульфата методом восстановления NO, полученного предварительной парокислородной конверсией аммиака");
			row.put("KOUT",   "2,0 кг  /тонну капролактама");
			N2ODataMap.put(10, row);

		}
		return N2ODataMap;
	}
	/**
	 * Builds a two-field description, NAME and CCONS, cached in cConsInfo. NAME is the field that
	 * passes true as the third argument, and the code field is "name".
	 */
	public static final  ClassifierInfo getClassifierCCons() {

		if (cConsInfo == null) {
			cConsInfo = new ClassifierInfo("",
					"Таблица 11.1 - Коэффициенты выбросов CCons для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
			cConsInfo.setCodeField("name");

			if(cConsInfo.getFields().size() == 0) {
				int i = 0;		
				cConsInfo.addField(1, new ClassifierField("Вещество",                              "NAME",  true,  "Вещество",             0, 1));
				cConsInfo.addField(2, new ClassifierField("Содержание углерода, т C/т", "CCONS", false, "Содержание углерода, т C/т", 2, 1));

			}
		}

		return cConsInfo;
	}

	/**
	 * These fields back the N2O and carbon-content getters defined above; their position after
	 * those methods does not change how the getters work.
	 */
	private static ClassifierInfo N2OInfo;
	private static HashMap<Integer, Map<String, Object>> N2ODataMap;
	private static ClassifierInfo cConsInfo;

	/**
	 * Qualifying the calls with Classifiers. makes no difference inside the class. The pane gets
	 * the cached carbon-content description and rows.
	 */
	public static ClassifierViewPane getCConsClassifierView() {

		return new ClassifierViewPane(Classifiers.getClassifierCCons(), Classifiers.getCConsData());
	}

	
	/**
	 * Rows of the carbon-content table keyed 0 to 15, each holding NAME and CCONS.
	 */
	private static HashMap<Integer,Map<String,Object>> cConsDataMap;
	/**
	 * Builds sixteen substances keyed 0 to 15. CCONS is a String, in tonnes of carbon per tonne
	 * according to the field caption. Example: key 12 is methane with "0.749", and key 11 is
	 * methanol with "0.375".
	 */
	public final static Map<Integer,Map<String,Object>> getCConsData(){
		if (cConsDataMap==null){
			cConsDataMap=new HashMap<Integer, Map<String,Object>>();
			Map<String, Object> row; 
			row = new HashMap<String, Object>();
			row.put("NAME", "Ацетонитрил");
			row.put("CCONS", "0.5852");
			cConsDataMap.put(0, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Акрилонитрил");
			row.put("CCONS", "0.6664");
			cConsDataMap.put(1, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Бутадиен");
			row.put("CCONS", "0.888");
			cConsDataMap.put(2, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Сажа");
			row.put("CCONS", "0.970");
			cConsDataMap.put(3, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Сырье углеродной сажи");
			row.put("CCONS", "0.900");
			cConsDataMap.put(4, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Этан");
			row.put("CCONS", "0.799");
			cConsDataMap.put(5, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Этилен");
			row.put("CCONS", "0.856");
			cConsDataMap.put(6, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Этилендихлорид");
			row.put("CCONS", "0.245");
			cConsDataMap.put(7, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Этиленгликоль");
			row.put("CCONS", "0.387");
			cConsDataMap.put(8, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Окись этилена");
			row.put("CCONS", "0.545");
			cConsDataMap.put(9, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Циановодород");
			row.put("CCONS", "0.4444");
			cConsDataMap.put(10, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Метанол");
			row.put("CCONS", "0.375");
			cConsDataMap.put(11, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Метан");
			row.put("CCONS", "0.749");
			cConsDataMap.put(12, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Пропан");
			row.put("CCONS", "0.817");
			cConsDataMap.put(13, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Пропилен");
			row.put("CCONS", "0.8563");
			cConsDataMap.put(14, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Мономер хлористый винил");
			row.put("CCONS", "0.384");
			cConsDataMap.put(15, row);
		}
		return cConsDataMap;
	}

	/**
	 * Builds a fresh pane over the cached steelmaking carbon description and its eight rows.
	 */
	public static ClassifierViewPane getBMCConsClassifierView(){
		return new ClassifierViewPane(getClassifierBMCCONS(),getBMCCONSData());
	}
	/**
	 * Adds two fields, NAME (true as the third argument) and BMCCONS, with ordinals 1 and 2 passed
	 * directly. The code field is "name".
	 */
	public static final ClassifierInfo getClassifierBMCCONS(){
		if (bmCConsInfo==null){
			bmCConsInfo=new ClassifierInfo("","Таблица 11.1 - Коэффициенты выбросов углерода для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
			bmCConsInfo.setCodeField("name");
			if (bmCConsInfo.getFields().size()==0){
				int order=0;
				bmCConsInfo.addField(1,new ClassifierField("Сырье, материал, продукция","NAME",true,"Сырье, материал, продукция",0,1));
				bmCConsInfo.addField(2,new ClassifierField("Содержание углерода, т C/т","BMCCONS",false,"Содержание углерода, т C/т",2,1));
			}
		}
		return bmCConsInfo;
	}
	/**
	 * Description of the steelmaking carbon table, set by getClassifierBMCCONS on its first call.
	 */
	private static ClassifierInfo bmCConsInfo;
	/**
	 * Builds eight materials keyed 0 to 7, with BMCCONS as a String in t C/t. Values run from
	 * "0.0025" for steel and steel scrap at key 2 up to "0.83" for carbon materials for
	 * steelmaking furnaces at key 5.
	 */
	public static final Map<Integer,Map<String,Object>> getBMCCONSData(){
		if (bmCConsDataMap==null){
			bmCConsDataMap=new HashMap<Integer, Map<String,Object>>();
			Map<String, Object> row; 
			row = new HashMap<String, Object>();
			row.put("NAME", "Железо прямого восстановления");
			row.put("BMCCONS", "0.017");
			bmCConsDataMap.put(0,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Железо горячего брикетирования");
			row.put("BMCCONS", "0.013");
			bmCConsDataMap.put(1,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Сталь, стальной лом");
			row.put("BMCCONS", "0.0025");
			bmCConsDataMap.put(2,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Чугун, чугунный лом");
			row.put("BMCCONS", "0.043");
			bmCConsDataMap.put(3,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Электроды для электродуговых печей");
			row.put("BMCCONS", "0.82");
			bmCConsDataMap.put(4,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Углеродсодержащие материалы для сталеплавильных печей");
			row.put("BMCCONS", "0.83");
			bmCConsDataMap.put(5,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Известняк");
			row.put("BMCCONS", "0.12");
			bmCConsDataMap.put(6,row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Доломит");
			row.put("BMCCONS", "0.13");
			bmCConsDataMap.put(7,row);
		}
		return bmCConsDataMap;
	}
	/**
	 * Rows of the steelmaking carbon table, set by getBMCCONSData on its first call.
	 */
	private static HashMap<Integer,Map<String,Object>> bmCConsDataMap;
	/**
	 * Builds a fresh pane over the cached ferroalloy description and rows.
	 */
	public static ClassifierViewPane getFerroProdClassifierView(){
		return new ClassifierViewPane(getClassifierFerroProd(),getFerroProdData());
	}
	/**
	 * The ferroalloy description has one field only, NAME, so each row is just a name with no
	 * coefficients.
	 */
	public static final ClassifierInfo getClassifierFerroProd(){
		if (ferroProdInfo==null){
			ferroProdInfo=new ClassifierInfo("","Ферросплавы");
			ferroProdInfo.setCodeField("name");
			if (ferroProdInfo.getFields().size()==0){
				int order=0;
				ferroProdInfo.addField(1,new ClassifierField("Наименование производимого ферросплава","NAME",true,"Ферросплав",0,1));
			}
		}
		return ferroProdInfo;
	}
	private static ClassifierInfo ferroProdInfo;
	/**
	 * Builds eleven names keyed 0 to 10, the last two being other ferroalloys and metallic
	 * silicon. Each row map holds the single key NAME.
	 */
	public static final Map<Integer,Map<String,Object>> getFerroProdData(){
		if (ferroProdDataMap==null){
			ferroProdDataMap=new HashMap<Integer, Map<String,Object>>();
			Map<String, Object> row; 
			row=new HashMap<String, Object>();
			row.put("NAME","Феррохром");
			ferroProdDataMap.put(0,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Ферромарганец");
			ferroProdDataMap.put(1,row);
			row=new HashMap<String, Object>();
			row.put("NAME","ферромолибден");
			ferroProdDataMap.put(2,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Ферроникель");
			ferroProdDataMap.put(3,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Ферросилиций");
			ferroProdDataMap.put(4,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Ферротитан");
			ferroProdDataMap.put(5,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Ферровольфрам");
			ferroProdDataMap.put(6,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Феррованадий");
			ferroProdDataMap.put(7,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Силикомарганец");
			ferroProdDataMap.put(8,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Прочие види ферросплавов");
			ferroProdDataMap.put(9,row);
			row=new HashMap<String, Object>();
			row.put("NAME","Металлический кремний");
			ferroProdDataMap.put(10,row);
		}
		return ferroProdDataMap;
	}
	private static HashMap<Integer,Map<String,Object>> ferroProdDataMap;
	
	/**
	 * Builds a fresh pane over the cached aluminium description and its three rows.
	 */
	public static ClassifierViewPane getAllumClassifierView(){
		return new ClassifierViewPane(getClassifierAllum(),getAllumData());
	}
	/**
	 * Adds four fields: NAME with true as the third argument, then K1 (the CF4 slope coefficient),
	 * K2 (the C2F6/CF4 weight ratio) and CCONS (oxidisable carbon in the anode), all with fifth
	 * and sixth arguments 2 and 2.
	 */
	public static final ClassifierInfo getClassifierAllum(){
		if (allumInfo==null){
			allumInfo=new ClassifierInfo("","Таблица 16.1 - Угловые коэффициенты, весовое отношение C2F6/CF4 и содержание окисляемого углерода в анодной массе (предварительно обожженных анодах) для расчета выбросов парниковых газов от производства алюминия по различным технологиям" );
			allumInfo.setCodeField("name");
			if (allumInfo.getFields().size()==0){
				int order=0;
				allumInfo.addField(1,new ClassifierField("Технология","NAME",true,"Технология",0,5));
				allumInfo.addField(2,new ClassifierField("Угловой коэффициент для CF4 (SCF4)","K1",false,"Угловой коэффициент для CF4 (SCF4), (кг CF4/т алюминия)/(минуты анодного эффекта/ванно-сутки",2,2));
				allumInfo.addField(3,new ClassifierField("Весовое отношение C2F6/CF4 (FC2F6/CF4)","K2",false,"Весовое отношение C2F6/CF4 (FC2F6/CF4), кг C2F6/кг CF4",2,2));
				allumInfo.addField(4,new ClassifierField("Содержание окисляемого углерода в анодной массе","CCONS",false,"Содержание окисляемого углерода в анодной массе (предварительно обожженных анодах) (WC,A,y), т C/т",2,2));
			}
		}
		return allumInfo;
	}
	/**
	 * Description of the aluminium table. The data map and the aviation, railway and transport
	 * fields declared next are each filled by the getters that follow.
	 */
	private static ClassifierInfo allumInfo;

	private static HashMap<Integer, Map<String, Object>> allumDataMap;

	private static ClassifierInfo aviaFuelInfo;
	private static HashMap<Integer, Map<String, Object>> aviaFuelDataMap;

	private static ClassifierInfo railroadFuelInfo;
	private static HashMap<Integer, Map<String, Object>> railroadFuelDataMap;

	private static ClassifierInfo transportFuelInfo;

	// Типы электролизеров при производстве алюминия с коэффициентами K1, K2 и CCONS
	public static final Map<Integer, Map<String, Object>> getAllumData() {
		// Builds three cell technologies keyed 0 to 2: CWPB, VSS and HSS, named by the prefix of
		// NAME. K1, K2 and CCONS are Strings. Example: VSS at key 1 holds K1 "0.092", K2 "0.052"
		// and CCONS "0.84".
		if (allumDataMap == null) {
			allumDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "CWPB - электролизеры с предварительно обожженными анодами");
			row.put("K1", "0.143");
			row.put("K2", "0.121");
			row.put("CCONS", "0.90");
			allumDataMap.put(0, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "VSS - электролизеры Содерберга с верхним токоподводом");
			row.put("K1", "0.092");
			row.put("K2", "0.052");
			row.put("CCONS", "0.84");
			allumDataMap.put(1, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "HSS - электролизеры Содерберга с боковым токоподводом");
			row.put("K1", "0.099");
			row.put("K2", "0.085");
			row.put("CCONS", "0.85");
			allumDataMap.put(2, row);
		}
		return allumDataMap;
	}

	/**
	 * Builds a fresh pane over the cached aviation fuel description and rows.
	 */
	public static ClassifierViewPane getAviaFuelClassifierView() {
		return new ClassifierViewPane(getClassifierAviaFuel(), getAviaFuelData());
	}

	/**
	 * Ordinals come from ++i. Since i starts at 0 and is incremented before use, NAME, EF and RHO
	 * get 1, 2 and 3.
	 */
	public static final ClassifierInfo getClassifierAviaFuel() {
		if (aviaFuelInfo == null) {
			aviaFuelInfo = new ClassifierInfo("",
					"Таблица 18.1 - Коэффициенты выбросов CO2 и плотности авиационного топлива для расчета выбросов от авиационного транспорта");
			aviaFuelInfo.setCodeField("name");
			if (aviaFuelInfo.getFields().size() == 0) {
				int i = 0;
				aviaFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", true, "Вид топлива", 0, -1));

				aviaFuelInfo.addField(++i, new ClassifierField("Коэффициет выбросов СО2", "EF", false, "Коэффициет выбросов СО2 т СО2/т", 2, 2));
				aviaFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, "Плотность топлива, кг/л", 2, 2));

			}
		}
		return aviaFuelInfo;
	}

	/**
	 * Builds three aviation fuels keyed 0 to 2, with EF and RHO as Doubles. All three share RHO
	 * 0.8; kerosene at key 0 has EF 3.15, while the other two have 3.1.
	 */
	public static final Map<Integer, Map<String, Object>> getAviaFuelData() {
		if (aviaFuelDataMap == null) {
			aviaFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "Авиационный керосин");
			row.put("EF", new Double(3.15));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(0, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Авиационный бензин");
			row.put("EF", new Double(3.1));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(1, row);
			row = new HashMap<String, Object>();
			row.put("NAME", "Топливо для реактивных двигателей");
			row.put("EF", new Double(3.1));
			row.put("RHO", new Double(0.8));
			aviaFuelDataMap.put(2, row);
		}
		return aviaFuelDataMap;
	}

	/**
	 * Builds a fresh pane over the cached railway fuel description and its single row.
	 */
	public static ClassifierViewPane getRailroadFuelClassifierView() {
		return new ClassifierViewPane(getClassifierRailroadFuel(), getRailroadFuelData());
	}

	/**
	 * Uses the same three-field layout as the aviation table under a different title. The two
	 * descriptions are separate objects, so changing one leaves the other as it is.
	 */
	public static final ClassifierInfo getClassifierRailroadFuel() {
		if (railroadFuelInfo == null) {
			railroadFuelInfo = new ClassifierInfo("",
					"Таблица 19.1 - Коэффициенты выбросов CO2 и плотность дизельного топлива для расчета выбросов от железнодорожного транспорта");
			railroadFuelInfo.setCodeField("name");
			if (railroadFuelInfo.getFields().size() == 0) {
				int i = 0;
				railroadFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", true, "Вид топлива", 0, -1));

				railroadFuelInfo.addField(++i, new ClassifierField("Коэффициет выбросов СО2", "EF", false, "Коэффициет выбросов СО2 т СО2/т", 2, 2));
				railroadFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, "Плотность топлива, кг/л", 2, 2));

			}
		}
		return railroadFuelInfo;
	}

	/**
	 * Builds a single row at key 0: diesel fuel with EF 3.15 and RHO 0.85, both Doubles.
	 */
	public static final Map<Integer, Map<String, Object>> getRailroadFuelData() {
		if (railroadFuelDataMap == null) {
			railroadFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("NAME", "Дизельное топливо");
			row.put("EF", new Double(3.15));
			row.put("RHO", new Double(0.85));
			railroadFuelDataMap.put(0, row);
		}
		return railroadFuelDataMap;
	}

	/**
	 * Builds a fresh pane over the cached transport fuel description and its thirty-one rows.
	 */
	public static ClassifierViewPane getTransportFuelClassifierView() {
		return new ClassifierViewPane(getClassifierTransportFuel(), getTransportFuelData());
	}

	/**
	 * Adds six fields at ordinals 1 to 6 via ++i. Unlike most tables here, they use the
	 * ClassifierField constructor with an extra boolean before the description. NAME and the four
	 * coefficient columns pass false, true in those two places, while USE alone passes false,
	 * false.
	 */
	public static final ClassifierInfo getClassifierTransportFuel() {
		if (transportFuelInfo == null) {
			transportFuelInfo = new ClassifierInfo("",
					"Таблица 18.1. Коэффициенты выбросов CO 2 при сжигании топлива, а также плотность разных топлив");
			transportFuelInfo.setCodeField("name");
			if (transportFuelInfo.getFields().size() == 0) {
				int i = 0;
				transportFuelInfo.addField(++i, new ClassifierField("Вид топлива", "NAME", false, true, "Вид топлива", 0, -1));
				transportFuelInfo.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>т CO2/т(тыс.м3)", "EF1", false, true, "Коэффициет выбросов СО2 т СО2/т(тыс м3)", 2,
						2));
				transportFuelInfo.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>кг/ТДж ", "EF2", false, true, "Коэффициет выбросов СО2 Кг/ТДж", 2, 2));
				transportFuelInfo
						.addField(++i, new ClassifierField("Коэффициент выбросов СО2,<br>кг/т.у.т. ", "EF3", false, true, "Коэффициет выбросов СО2 Кг/т.у.т.", 2, 2));
				transportFuelInfo.addField(++i, new ClassifierField("Плотность", "RHO", false, true, "Плотность топлива, кг/л", 2, 2));
				// USE holds an Integer per row that groups the fuels; the groups are listed with
				// the data below.
				transportFuelInfo.addField(++i, new ClassifierField("Использование", "USE", false, false, "использование", 2, 2));
			}
		}
		return transportFuelInfo;
	}

    /**
     * Классификаторы методики расчёта ПНГ. 
     * 
     */
	
	private static HashMap<Integer, Map<String, Object>> transportFuelDataMap = null;
	
	/**
	 * Таблица видов топлива, создаётся при первом обращении.
	 */
	public static final Map<Integer, Map<String, Object>> getTransportFuelData() {
		// Builds thirty-one rows keyed 0 to 30 by itemCounter, which is 31 after the last put. USE
		// groups the rows: 1 for the petrols at keys 0 to 4, 7 for the diesel and gas fuels at
		// keys 5 to 12, 8 for the aviation fuels at keys 13 to 15, 2 for coals and peat at keys 18
		// to 27, 4 for keys 17 and 28, and 6 for keys 16, 29 and 30.
		if(transportFuelDataMap==null){
			transportFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> item;
			// itemCounter++ assigns the current count as the key and then advances it, so the key
			// of a row is its position in this sequence. Rows can be added or moved without
			// editing hand-written keys, but moving a row changes its key.
			int itemCounter = 0;
			
			item = new HashMap<String, Object>();
			// The five petrol grades share EF1 3.026, EF2 69300 and EF3 2031 and differ only in
			// RHO, from 0.715 for А-76 to 0.765 for АИ-98.
			item.put("NAME", "Бензин А-76 (АИ-80)");
			item.put("EF1", new Double(3.026));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2031.d));
			item.put("RHO", new Double(0.715));
			item.put("USE", new Integer(1));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Бензин АИ-92");
			item.put("EF1", new Double(3.026));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2031.d));
			item.put("RHO", new Double(0.735));
			item.put("USE", new Integer(1));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Бензин АИ-93");
			item.put("EF1", new Double(3.026));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2031.d));
			item.put("RHO", new Double(0.745));
			item.put("USE", new Integer(1));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Бензин АИ-95");
			item.put("EF1", new Double(3.026));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2031.d));
			item.put("RHO", new Double(0.75));
			item.put("USE", new Integer(1));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Бензин АИ-98");
			item.put("EF1", new Double(3.026));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2031.d));
			item.put("RHO", new Double(0.765));
			item.put("USE", new Integer(1));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			// The three diesel grades likewise share their coefficients and differ only in RHO:
			// 0.86 for summer, 0.84 for winter and 0.83 for arctic.
			item.put("NAME", "Дизельное топливо летнее");
			item.put("EF1", new Double(3.149));
			item.put("EF2", new Double(74100.d));
			item.put("EF3", new Double(2172.d));
			item.put("RHO", new Double(0.86));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Дизельное топливо зимнее");
			item.put("EF1", new Double(3.149));
			item.put("EF2", new Double(74100.d));
			item.put("EF3", new Double(2172.d));
			item.put("RHO", new Double(0.84));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Дизельное топливо арктическое");
			item.put("EF1", new Double(3.149));
			item.put("EF2", new Double(74100.d));
			item.put("EF3", new Double(2172.d));
			item.put("RHO", new Double(0.83));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			// The three liquefied petroleum gas rows share EF1 2.903, EF2 63100 and EF3 1849. RHO
			// is 0.528, 0.582 and 0.601 in turn.
			item.put("NAME", "Сжиженный нефтяной газ (СНГ) (пропан) (при t=0°C)");
			item.put("EF1", new Double(2.903));
			item.put("EF2", new Double(63100.d));
			item.put("EF3", new Double(1849.d));
			item.put("RHO", new Double(0.528));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Сжиженный нефтяной газ (СНГ) (изобутан) (при t=0°C)");
			item.put("EF1", new Double(2.903));
			item.put("EF2", new Double(63100.d));
			item.put("EF3", new Double(1849.d));
			item.put("RHO", new Double(0.582));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Сжиженный нефтяной газ (СНГ) (н-бутан) (при t=0°C)");
			item.put("EF1", new Double(2.903));
			item.put("EF2", new Double(63100.d));
			item.put("EF3", new Double(1849.d));
			item.put("RHO", new Double(0.601));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Компримированный природный газ (КПГ) (при t=0°C)");
			item.put("EF1", new Double(1.84));
			item.put("EF2", new Double(54400.d));
			item.put("EF3", new Double(1594.d));
			item.put("RHO", new Double(0.668));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Сжиженный природный газ (СПГ)(при t=0°C)");
			// Compressed natural gas at key 11 and liquefied natural gas at key 12 share EF2 54400
			// and EF3 1594. EF1 differs (1.84 against 2.71), and so does RHO (0.668 against
			// 0.424).
			item.put("EF1", new Double(2.71));
			item.put("EF2", new Double(54400.d));
			item.put("EF3", new Double(1594.d));
			item.put("RHO", new Double(0.424));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Авиационный керосин (Jet-A/Jet-Al)");
			item.put("EF1", new Double(3.16));
			item.put("EF2", new Double(7190.d));
			item.put("EF3", new Double(21000.d));
			item.put("RHO", new Double(0.8));
			item.put("USE", new Integer(8));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Авиационный бензин (AvGas)");
			item.put("EF1", new Double(3.1));
			item.put("EF2", new Double(69300.d));
			item.put("EF3", new Double(2050.d));
			item.put("RHO", new Double(0.8));
			item.put("USE", new Integer(8));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Топливо для реактивных двигателей (Jet-B)");
			item.put("EF1", new Double(3.1));
			item.put("EF2", new Double(71900.d));
			item.put("EF3", new Double(2110.d));
			item.put("RHO", new Double(0.8));
			item.put("USE", new Integer(8));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			// From here on several rows hold Double 0 in coefficient or density columns.
			// Lubricants, for example, carry only EF1 2.95, and fuel oil at key 17 carries only
			// EF2 77400.
			item.put("NAME", "Смазочные материалы");
			item.put("EF1", new Double(2.95));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(6));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Топочный мазут");
			item.put("EF1", new Double(0));
			item.put("EF2", new Double(77400.d));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(4));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			// The coal and peat rows, keys 18 to 27, all carry USE 2 and an EF1 value only. EF1
			// ranges from 1.06 for fuel peat to 2.72 for Нерюнгринский coal.
			item.put("NAME", "Донецкий уголь и продукты его переработки");
			item.put("EF1", new Double(2.32));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Кузнецкий уголь и продукты его переработки");
			item.put("EF1", new Double(2.33));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Нерюнгринский уголь и продукты его переработки");
			item.put("EF1", new Double(2.72));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Черемховский уголь и продукты его переработки");
			item.put("EF1", new Double(2.07));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Канско-Ачинский уголь и продукты его переработки");
			item.put("EF1", new Double(1.48));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Казахский (Каражаринский) уголь и продукты его переработки");
			item.put("EF1", new Double(1.38));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Азейский уголь и продукты его переработки");
			item.put("EF1", new Double(1.33));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Читинский уголь и продукты его переработки");
			item.put("EF1", new Double(1.4));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Торф топливный");
			item.put("EF1", new Double(1.06));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Брикеты и полубрикеты торфяные");
			item.put("EF1", new Double(1.87));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(2));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Отходы бытовые (небиологическая фракция)");
			item.put("EF1", new Double(0.92));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(4));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Нефтяные отходы");
			item.put("EF1", new Double(2.91));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(6));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Прочие горючие отходы производства (т у.т.)");
			item.put("EF1", new Double(4.19));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(6));
			transportFuelDataMap.put(itemCounter++, item);
		}
		return transportFuelDataMap;
	}
	
	/**
	 * Builds a fresh pane over the cached road description and the forty road rows.
	 */
	public static ClassifierViewPane getRoadsFuelClassifierView() {
		return new ClassifierViewPane(getClassifierRoadsFuel(), getRoadsFuelData());
	}

  private static ClassifierInfo roadsInfo;

  //Классификатор 19.1
  public final static ClassifierInfo getClassifierRoadsFuel() {
    // Adds seven fields: three ID-and-name pairs plus EF. IDTYPE/NAME give the road purpose,
    // IDETAP/ETAP the life-cycle stage, and IDKAT/KAT the technical category. Each ID column
    // passes true, false after its key, and each name column and EF pass false, true.
    if (roadsInfo == null) {
      roadsInfo = new ClassifierInfo("", "Таблица 19.1 - Значения коэффициента выбросов CO2 на разных этапах жизненного цикла автомобильной дороги определенной категории");
      // The code field is IDTYPE, the first of the three ID columns.
      roadsInfo.setCodeField("IDTYPE");

      if (roadsInfo.getFields().size() == 0) {
        roadsInfo.addField(1, new ClassifierField("", "IDTYPE", true, false, "ID назначения дорог", 1, 1));
        roadsInfo.addField(2, new ClassifierField("Наименование", "NAME", false, true, "Назначение дорог", 0, -1));

        roadsInfo.addField(3, new ClassifierField("", "IDETAP", true, false, "ID Этапа жизненного цикла", 1, 1));
        roadsInfo.addField(4, new ClassifierField("Этап жизненного цикла", "ETAP", false, true, "Этап жизненного циклат", 0, -1));

        roadsInfo.addField(5, new ClassifierField("", "IDKAT", true, false, "ID категории дороги", 1, 1));
        roadsInfo.addField(6, new ClassifierField("категория дороги", "KAT", false, true, "Техническая категория автомобильной дороги", 0, -1));

        // EF is the only numeric column, in tonnes of CO2 per kilometre according to its
        // description, with 2 and 2 as the final arguments.
        roadsInfo.addField(7, new ClassifierField("Коэфф. выбросов CO2", "EF", false, true, "Значения коэффициента выбросов CO2 (EF), тCO2/км ", 2, 2));
      }
    }
    return roadsInfo;
  }

    /**
     * Rows of the road table, keyed 0 to 39 once built.
     */
    private static HashMap<Integer, Map<String, Object>> roadsDataMap;

    /**
     * База данных расчетных коэффициентов дорог
     * @return Map<Integer, Map<String, Object>> - справочник с типами дорог, этапами работ, категориями и расчетными коэффициентами
     */
    public static final Map<Integer, Map<String, Object>> getRoadsFuelData(){

        // Builds forty rows: two road purposes times four stages times five categories. They are
        // added in nested order, purpose outermost and category innermost, so key = IDTYPE × 20 +
        // IDETAP × 5 + IDKAT. Example: regional roads (1), repair (1) and category III (2) give 20
        // + 5 + 2 = 27, whose EF is 128.00.
        if (roadsDataMap == null){

            roadsDataMap = new HashMap<Integer, Map<String, Object>>();
            // rInd++ numbers rows in insertion order. The key formula holds only while that
            // nesting order is kept; adding a stage or a category changes the multipliers for
            // every later row.
            int rInd = 0;
            
            Map<String, Object> fuelDataMap = new HashMap<String, Object>();
            // The ID values are int literals autoboxed to Integer, while EF is an explicit Double.
            // NAME, ETAP and KAT are Strings.
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (43.73));
            roadsDataMap.put (rInd++, fuelDataMap);
            // A new map for each row keeps the forty rows distinct. Every row repeats its purpose
            // and stage names in full rather than sharing them.
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (25.00));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (16.22));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (14.09));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (11.65));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (533.28));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (271.70));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (195.84));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (190.16));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (52.05));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (1556.92));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (713.82));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (544.34));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (526.10));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (175.33));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (2958.14));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (1356.26));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (1034.25));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (999.60));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 0);
            fuelDataMap.put ("NAME", "Автомобильные дороги федерального значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (333.13));
            roadsDataMap.put (rInd++, fuelDataMap);
            
            
            // The regional block starts at key 20 and repeats the stage and category order of the
            // federal block, so key k and key k + 20 always have the same stage and category.
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (37.38));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (21.37));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (7.72));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (4.28));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 0);
            fuelDataMap.put ("ETAP", "Содержание");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (2.94));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (419.91));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (177.58));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (128.00));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (98.02));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 1);
            fuelDataMap.put ("ETAP", "Ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (26.83));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (1541.50));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (679.83));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (477.49));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (290.66));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 2);
            fuelDataMap.put ("ETAP", "Капитальный ремонт");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (96.87));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 0);
            fuelDataMap.put ("KAT", "I");
            fuelDataMap.put ("EF", new Double (2293.13));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 1);
            fuelDataMap.put ("KAT", "II");
            fuelDataMap.put ("EF", new Double (1004.64));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 2);
            fuelDataMap.put ("KAT", "III");
            fuelDataMap.put ("EF", new Double (808.01));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 3);
            fuelDataMap.put ("KAT", "IV");
            fuelDataMap.put ("EF", new Double (740.44));
            roadsDataMap.put (rInd++, fuelDataMap);
            fuelDataMap = new HashMap<String, Object>();
            fuelDataMap.put ("IDTYPE", 1);
            fuelDataMap.put ("NAME", "Автомобильные дороги регионального или межмуниципального, местного значения");
            fuelDataMap.put ("IDETAP", 3);
            fuelDataMap.put ("ETAP", "Строительство");
            fuelDataMap.put ("IDKAT", 4);
            fuelDataMap.put ("KAT", "V");
            fuelDataMap.put ("EF", new Double (246.76));
            roadsDataMap.put (rInd++, fuelDataMap);

        }

        return roadsDataMap;

    }

	/**
	 * Description and rows of the municipal-waste component table, filled by
	 * getClassifierCarbonContent and getCarbonContentData.
	 */
	private static ClassifierInfo carbonContentInfo;
	private static HashMap<Integer, Map<String, Object>> carbonContentDataMap;

	/**
	 * Description of the average waste-composition table by climate zone and year. Its rows are
	 * kept in avConsDataMap further down.
	 */
	private static ClassifierInfo avConsTKOInfo;
	/**
	 * Builds a fresh pane over the cached component description and its thirteen rows.
	 */
	public static ClassifierViewPane getCarbonContentClassifierView(){
		return new ClassifierViewPane(getClassifierCarbonContent(), getCarbonContentData());
	}
	
	/**
	 * Adds seven fields at ordinals 1 to 7 via ++i. The trailing comments number them from 0, so
	 * each comment equals the ordinal minus one. The code field is "ID"; the ID column passes
	 * false as the third argument and the other six pass true.
	 */
	public final static ClassifierInfo getClassifierCarbonContent() {
		if(carbonContentInfo == null){
			carbonContentInfo = new ClassifierInfo("", "Таблица 20.2 Значения содержания в различных компонентах ТКО: сухого вещества, doc, общего углерода и ископаемого углерода");
			carbonContentInfo.setCodeField("ID");
			
			if(carbonContentInfo.getFields().size() == 0)
			{
				int i=0;
				carbonContentInfo.addField(++i, new ClassifierField("ID Компонента ТКО", "ID", false, "индекс компонента", 1, 0));//0
				
				carbonContentInfo.addField(++i, new ClassifierField("Компонент ТКО", "NAME", true, "Наименование компонента", 0, -1));//1
				
				carbonContentInfo.addField(++i, new ClassifierField("Содер. сухого вещества", "CON_DRY", true, "Содержание сухого вещества во влажных отходах, %", 2, 2));//2
				
				carbonContentInfo.addField(++i, new ClassifierField("DOC (сырые отходы), %", "DOC_RAW", true, "DOC (сырые отходы), %", 2, 2));//3

				carbonContentInfo.addField(++i, new ClassifierField("DOC (сухие отходы), %", "DOC_DRY", true, "OC (сухие отходы), %", 2, 2));//4

				carbonContentInfo.addField(++i, new ClassifierField("С всего, %", "C_CON", true, "С всего (сухие отходы) %", 2, 2));//5
				carbonContentInfo.addField(++i, new ClassifierField("С ископаемый, %", "C_FOS", true, "С ископаемый в общей массе С %", 2, 2));//6
			}
		}
		
		return carbonContentInfo;
	}
	
	/**
	 * Builds thirteen components keyed 0 to 12, each with an Integer ID equal to the key plus one:
	 * paper and cardboard is key 0, ID 1, and other waste is key 12, ID 13. The five shares are
	 * Doubles between 0.02 and 1.00; food waste at key 2, for example, has CON_DRY 0.28 and
	 * DOC_DRY 0.45.
	 */
	public final static Map<Integer, Map<String, Object>> getCarbonContentData() {
		if(carbonContentDataMap == null){
			carbonContentDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row;
			// rowInd++ gives each row the next key, which keeps ID and key in step only as long as
			// rows stay in ID order.
			int rowInd = 0;
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(1));
			row.put("NAME",     "Бумага/картон");
			row.put("CON_DRY",  new Double(0.75));
			row.put("DOC_RAW",  new Double(0.27));
			row.put("DOC_DRY",  new Double(0.36));
			row.put("C_CON",    new Double(0.37));
			row.put("C_FOS",    new Double(0.02));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(2));
			row.put("NAME",     "Текстиль");
			row.put("CON_DRY",  new Double(0.80));
			row.put("DOC_RAW",  new Double(0.32));
			row.put("DOC_DRY",  new Double(0.40));
			row.put("C_CON",    new Double(0.51));
			row.put("C_FOS",    new Double(0.20));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(3));
			row.put("NAME",     "Пищевые отходы");
			row.put("CON_DRY",  new Double(0.28));
			row.put("DOC_RAW",  new Double(0.13));
			row.put("DOC_DRY",  new Double(0.45));
			row.put("C_CON",    new Double(0.45));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(4));
			row.put("NAME",     "Древесина");
			row.put("CON_DRY",  new Double(0.80));
			row.put("DOC_RAW",  new Double(0.41));
			row.put("DOC_DRY",  new Double(0.51));
			row.put("C_CON",    new Double(0.51));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(5));
			row.put("NAME",     "Отходы от парков и садов");
			row.put("CON_DRY",  new Double(0.40));
			row.put("DOC_RAW",  new Double(0.20));
			row.put("DOC_DRY",  new Double(0.49));
			row.put("C_CON",    new Double(0.49));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(6));
			row.put("NAME",     "Подгузники");
			row.put("CON_DRY",  new Double(0.40));
			row.put("DOC_RAW",  new Double(0.24));
			row.put("DOC_DRY",  new Double(0.60));
			row.put("C_CON",    new Double(0.70));
			row.put("C_FOS",    new Double(0.10));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(7));
			row.put("NAME",     "Резина и кожа");
			row.put("CON_DRY",  new Double(0.95));
			row.put("DOC_RAW",  new Double(1.00));
			row.put("DOC_DRY",  new Double(1.00));
			row.put("C_CON",    new Double(0.68));
			row.put("C_FOS",    new Double(0.20));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(8));
			row.put("NAME",     "Пластик");
			row.put("CON_DRY",  new Double(0.92));
			row.put("DOC_RAW",  new Double(1.00));
			row.put("DOC_DRY",  new Double(1.00));
			row.put("C_CON",    new Double(0.60));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(9));
			row.put("NAME",     "Кости");
			row.put("CON_DRY",  new Double(0.76));
			row.put("DOC_RAW",  new Double(0.41));
			row.put("DOC_DRY",  new Double(0.54));
			row.put("C_CON",    new Double(0.54));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(10));
			row.put("NAME",     "Металл");
			// Metal and glass, IDs 10 and 11, hold 1.00 in all five share columns.
			row.put("CON_DRY",  new Double(1.00));
			row.put("DOC_RAW",  new Double(1.00));
			row.put("DOC_DRY",  new Double(1.00));
			row.put("C_CON",    new Double(1.00));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(11));
			row.put("NAME",     "Стекло");
			row.put("CON_DRY",  new Double(1.00));
			row.put("DOC_RAW",  new Double(1.00));
			row.put("DOC_DRY",  new Double(1.00));
			row.put("C_CON",    new Double(1.00));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(12));
			row.put("NAME",     "Отсев");
			row.put("CON_DRY",  new Double(0.80));
			row.put("DOC_RAW",  new Double(0.07));
			row.put("DOC_DRY",  new Double(0.09));
			row.put("C_CON",    new Double(0.17));
			row.put("C_FOS",    new Double(0.50));
			carbonContentDataMap.put(rowInd++, row);
			
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(13));
			row.put("NAME",     "Другие отходы");
			row.put("CON_DRY",  new Double(0.92));
			row.put("DOC_RAW",  new Double(1.00));
			row.put("DOC_DRY",  new Double(1.00));
			row.put("C_CON",    new Double(0.51));
			row.put("C_FOS",    new Double(1.00));
			carbonContentDataMap.put(rowInd++, row);
			

		}
		
		return carbonContentDataMap;
	}
	
		/**
		 * Builds a fresh pane over the cached average-composition description and its ten rows.
		 */
		public static ClassifierViewPane getAvConsTKOClassifierView(){
			return new ClassifierViewPane(getClassifierAvConsTKO(), getAvConsTKOData());
		}
	    
	    /**
	     * Adds ten fields at ordinals 1 to 10, whose trailing comments again count from 0. After
	     * the ID column come three years (1990, 2001, 2005) for each of three zones in the order
	     * AZ, SZ, NZ. The descriptions name these zones as middle, southern and northern.
	     */
	    public final static ClassifierInfo getClassifierAvConsTKO() {
			if(avConsTKOInfo == null){
				avConsTKOInfo = new ClassifierInfo("", "Таблица 21.2");
				avConsTKOInfo.setCodeField("name");
				
				if(avConsTKOInfo.getFields().size() == 0)
				{
					int i=0;
					avConsTKOInfo.addField(++i, new ClassifierField("ID отхода", "ID", false, "Id отхода", 1, 0));//0
					 
					avConsTKOInfo.addField(++i, new ClassifierField("AZ1990", "AZ1990", false, "Средняя клим. зона 1990", 2, 2));//1
	
					avConsTKOInfo.addField(++i, new ClassifierField("AZ2001", "AZ2001", false, "Средняя клим. зона 2001", 2, 2));//2
					
					avConsTKOInfo.addField(++i, new ClassifierField("AZ2005", "AZ2005", false, "Средняя клим. зона 2005", 2, 2));//3

					avConsTKOInfo.addField(++i, new ClassifierField("SZ1990", "SZ1990", false, "Южная клим. зона 1990", 2, 2));//4

					avConsTKOInfo.addField(++i, new ClassifierField("SZ2001", "SZ2001", false, "Южная клим. зона 2001", 2, 2));//5
					avConsTKOInfo.addField(++i, new ClassifierField("SZ2005", "SZ2005", false, "Южная клим. зона 2005", 2, 2));//6
					avConsTKOInfo.addField(++i, new ClassifierField("NZ1990", "NZ1990", false, "Северная клим. зона 1990", 2, 2));//7
					
					avConsTKOInfo.addField(++i, new ClassifierField("NZ2001", "NZ2001", false, "Северная клим. зона 2001", 2, 2));//8
					avConsTKOInfo.addField(++i, new ClassifierField("NZ2005", "NZ2005", false, "Северная клим. зона 2005", 2, 2));//9
				}
			}
			
			return avConsTKOInfo;
		}

    /**
     * Rows of the average-composition table, keyed 0 to 9 once built.
     */
    private static HashMap<Integer, Map<String, Object>> avConsDataMap;

    /**
     * Builds ten rows keyed 0 to 9 with Integer IDs 1, 2, 3, 4, 7, 8, 9, 10, 12 and 13. From key 4
     * on, the ID is not the key plus one (key 4 holds ID 7), so a row must be found by its ID
     * value, not by computing a key. These IDs all lie in the 1 to 13 range of the component table
     * above, and the nine climate columns are Doubles.
     */
    public static final Map<Integer, Map<String, Object>> getAvConsTKOData() {
        if (avConsDataMap == null) {
            avConsDataMap = new HashMap();
            // rowIndex++ numbers the rows consecutively regardless of the gaps in ID.
            int rowIndex = 0;
            Map<String, Object> row = new HashMap();
            row.put("ID", new Integer(1));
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

    /**
     * Description of the incineration CO2 parameter table. Its rows are kept in incKCO2DataMap,
     * declared further down.
     */
    private static ClassifierInfo incKCO2Info;

    public static ClassifierViewPane getIncKCO2ClassifierView() {
        return new ClassifierViewPane(getClassifierIncKCO2(), getIncKCO2Data());
    }

    /**
     * Adds five text columns, PARAM1 to PARAM5, at ordinals 1 to 5. PARAM1 names the parameter and
     * passes true as the third argument. The other four hold values for municipal solid waste,
     * industrial waste, sewage sludge and fossil liquid waste.
     */
    public static final ClassifierInfo getClassifierIncKCO2() {
        if (incKCO2Info == null) {
            incKCO2Info = new ClassifierInfo("", "Таблица 22.1 Данные для оценки коэффициентов выбросов CO 2 при сжигании отходов");
            incKCO2Info.setCodeField("name");
            if (incKCO2Info.getFields().size() == 0) {
                int i = 0;
                incKCO2Info.addField(1, new ClassifierField("Параметры", "PARAM1", true, "Параметрыа", 0, -1));
                incKCO2Info.addField(2, new ClassifierField("ТБО", "PARAM2", false, "ТБО", 0, -1));
                incKCO2Info.addField(3, new ClassifierField("Промышленные отходы", "PARAM3", false, "Промышленные отходы", 0, -1));
                incKCO2Info.addField(4, new ClassifierField("Осадки сточных вод", "PARAM4", false, "Осадки сточных вод", 0, -1));
                incKCO2Info.addField(5, new ClassifierField("Ископаемые жидктие отходы", "PARAM5", false, "Ископаемые жидктие отходы", 0, -1));
            }
        }
        return incKCO2Info;
    }

    /**
     * Description and rows of the industrial-waste carbon table, built by the next two getters.
     */
    private static ClassifierInfo carbonContentPromInfo;
    private static HashMap<Integer, Map<String, Object>> carbonContentPromDataMap;

    public static ClassifierViewPane getCarbonContentPromClassifierView() {
        return new ClassifierViewPane(getClassifierCarbonPromContent(), getCarbonContentPromData());
    }

    /**
     * Adds six fields: ID with false as the third argument, then NAME and the four percentage
     * columns with true. The code field is "ID".
     */
    public static final ClassifierInfo getClassifierCarbonPromContent() {
        if (carbonContentPromInfo == null) {
            carbonContentPromInfo = new ClassifierInfo("", "Таблица 20.4 Содержание DOC и ископаемого углерода в промышленных отходах (для влажного веса отходов при их образовании)");
            carbonContentPromInfo.setCodeField("ID");
            if (carbonContentPromInfo.getFields().size() == 0) {
                carbonContentPromInfo.addField(1, new ClassifierField("ID вида промышленности", "ID", false, "индекс вида промышленности", 1, 0));
                carbonContentPromInfo.addField(2, new ClassifierField("Вид промышленности", "NAME", true, "Наименование вида промышленности", 0, -1));
                carbonContentPromInfo.addField(3, new ClassifierField("DOC, %", "DOC_RAW", true, "Содержание DOC, %", 2, 2));
                carbonContentPromInfo.addField(4, new ClassifierField("Общее содержание С, %", "C_CON", true, "Общее содержание С, %", 2, 2));
                carbonContentPromInfo.addField(5, new ClassifierField("С ископаемый, %", "C_FOs", true, "Содержание ископаемого С в общей масса С, %", 2, 2));
                carbonContentPromInfo.addField(6, new ClassifierField("Содержание сухого в-ва, %", "C_DRY", true, "Содержание сухого вещества %", 2, 2));
            }
        }
        return carbonContentPromInfo;
    }

    /**
     * Builds eight industries keyed 0 to 7, each with an Integer ID equal to the key plus one. The
     * percentages are Doubles from 0 to 100. Example: key 4, ID 5, petroleum products, solvents
     * and plastic, holds DOC_RAW 0, C_CON 80, C_FOS 100 and C_DRY 100.
     */
    public static final Map<Integer, Map<String, Object>> getCarbonContentPromData() {
        if (carbonContentPromDataMap == null) {
            carbonContentPromDataMap = new HashMap();
            // The first row map is created before the key counter rowInd is declared; each
            // remaining row gets a fresh map.
            Map<String, Object> row = new HashMap();

            int rowInd = 0;
            row.put("ID", new Integer(1));
            row.put("NAME", "Продукты питания, напитки и табачные изделия (за исключением отстоя сточных вод)");
            row.put("DOC_RAW", new Double(15));
            row.put("C_CON", new Double(15));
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

    /**
     * Description and rows of the waste-incineration N2O table.
     */
    private static ClassifierInfo incTBOInfo;
    private static HashMap<Integer, Map<String, Object>> incTBODataMap;
    /**
     * Rows of the incineration CO2 parameter table, keyed 0 to 4.
     */
    private static HashMap<Integer, Map<String, Object>> incKCO2DataMap;
    /**
     * Description of the wastewater MCF table. Its rows are kept in cleanSysDataMap at the end of
     * the class.
     */
    private static ClassifierInfo cleanSysInfo;

    /**
     * Builds five parameter rows keyed 0 to 4, and every value is a String. Besides numbers such
     * as "50", the cells hold text like "Нет данных", "Прим. 1" and "Не применяется", and the
     * range "4-8", so a numeric reader must expect non-numeric cells. Example: row 3, the
     * incineration oxidation factor, holds "100" in all four waste columns, while row 4, for open
     * burning, holds "58" for municipal waste only.
     */
    public static final Map<Integer, Map<String, Object>> getIncKCO2Data() {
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
     * Builds a fresh pane over the cached N2O incineration description and its seven rows.
     */
    public static ClassifierViewPane getIncTBOClassifierView() {
        return new ClassifierViewPane(getClassifierIncTBO(), getIncTBOData());
    }

    /**
     * Adds six fields via ++i. IDTYPE and IDINC are ID columns passing true, false; NAME,
     * INCINERATION, EF and WEIGHT pass false, true. The code field is "name".
     */
    public static final ClassifierInfo getClassifierIncTBO() {
        if (incTBOInfo == null) {
            incTBOInfo = new ClassifierInfo("", "Таблица 22.2 Коэффициенты выбросов N20 при сжигании отходов");
            incTBOInfo.setCodeField("name");

            if (incTBOInfo.getFields().size() == 0) {
                int i = 0;
                incTBOInfo.addField(++i, new ClassifierField("ID Категория отходов", "IDTYPE", true, false, "индекс вида топлива", 1, 0));
                incTBOInfo.addField(++i, new ClassifierField("Категория отходов", "NAME", false, true, "Вид топлива", 0, -1));
                incTBOInfo.addField(++i, new ClassifierField("ID вида сжигания", "IDINC", true, false, "индекс технологии сжигания", 1, 0));
                incTBOInfo.addField(++i, new ClassifierField("Вид установки для сжигания", "INCINERATION", false, true, "Технология или практика управления", 0, -1));
                incTBOInfo.addField(++i, new ClassifierField("Коэффициент выбросов", "EF", false, true, "Плотность топлива, кг/л", 2, 2));
                // WEIGHT is the only field in this class built with an extra String[][] argument.
                // Its pairs map "1" to влажный (wet) and "2" to сухой (dry), and its fifth
                // argument is 3.
                incTBOInfo.addField(++i, new ClassifierField("Тип веса", "WEIGHT", false, true, "тип веса (влажный, сухой)", 3, 100, new String[][]{{"1", "влажный"}, {"2", "сухой"}}));
            }
        }
        return incTBOInfo;
    }

    /**
     * Builds seven rows keyed 0 to 6. IDTYPE runs 1 to 5 over the waste categories. IDINC is 1 to
     * 3 on the three municipal-waste furnace rows and 0 on rows whose text covers all incineration
     * types or incineration in general. EF is a Double and WEIGHT an Integer, 1 or 2, matching the
     * codes listed in the WEIGHT field. Example: key 2, open burning of municipal waste, has EF
     * 150 and WEIGHT 2, dry weight.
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
     * Pairs the cached MCF description with the rows returned by getCleanSysInfoData.
     */
    public static ClassifierViewPane getCleanSysClassifierView() {
        return new ClassifierViewPane(getClassifierCleanSys(), getCleanSysInfoData());
    }

    /**
     * Adds six fields: two ID columns, IDTYPE and IDSYS, passing true, false, and TYPE, SYS, REM
     * and MCF passing false, true. The code field is IDSYS, whose value in each row equals that
     * row's key.
     */
    public static final ClassifierInfo getClassifierCleanSys() {
        if (cleanSysInfo == null) {
            cleanSysInfo = new ClassifierInfo("",
                                              "Таблица 23.1 Значения MCF для бытовых сточных вод");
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

	// Lazily built clean-system rows, keyed by row index starting at 0
	private static HashMap<Integer, Map<String,Object>> cleanSysDataMap;

	/**
	 * Returns the shared table of 14 rows, keyed 0..13 in insertion order; callers get the live
	 * map, so any change they make is seen by every later caller.
	 */
	public static final Map<Integer,Map<String,Object>> getCleanSysInfoData(){
		// The first row map is created with its declaration. Each later row gets a new map before
		// its puts, so no two keys share a row.
		if (cleanSysDataMap==null){
			cleanSysDataMap = new HashMap<Integer, Map<String,Object>>();
			Map<String,Object> cleanSysRow = new HashMap<String, Object>();
			// rowInd serves twice per row. It is first written into IDSYS, then used as the key
			// and advanced, which is why IDSYS always matches the key.
			int rowInd = 0;

			cleanSysRow.put("IDTYPE", new Integer(0));
			cleanSysRow.put("TYPE", "Системы без обработки стоков");
			// IDSYS is set from rowInd before the put below increments it. Moving the increment
			// earlier would make every IDSYS one greater than its key.
			cleanSysRow.put("IDSYS",new Integer(rowInd));
			cleanSysRow.put("SYS", "Море, реки и озера");
			cleanSysRow.put("REM", "Поверхностные водные объекты с большим содержанием органических веществ могут стать анаэробными");
			// MCF values are Doubles between 0.0 and 0.8 across all rows.
			cleanSysRow.put("MCF",new Double(0.1));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(0));
			cleanSysRow.put("TYPE", "Системы без обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Отстойники или пруды");
			cleanSysRow.put("REM","Открытые и теплые");
			cleanSysRow.put("MCF",new Double(0.5));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(0));
			cleanSysRow.put("TYPE", "Системы без обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Проточные коллекторы (открытые или закрытые)");
			cleanSysRow.put("REM","Быстротечные, чистые");
			cleanSysRow.put("MCF",new Double(0.0));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			// From key 3 on, IDTYPE is 1 (systems with treatment); keys 0 to 2 carry IDTYPE 0 (no
			// treatment).
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Централизованные аэробные водоочистные сооружения");
			cleanSysRow.put("REM","Хорошо управляемые");
			cleanSysRow.put("MCF",new Double(0.0));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			// Keys 3 and 4 share the same SYS text and differ only by REM and by MCF, 0.0 against
			// 0.3.
			cleanSysRow.put("SYS","Централизованные аэробные водоочистные сооружения");
			cleanSysRow.put("REM","Плохо управляемые и (или) перегруженные");
			cleanSysRow.put("MCF",new Double(0.3));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Установка для анаэробного сбраживания отстоя сточных вод (метантенк)");
			cleanSysRow.put("REM","Рекуперация СН4 здесь не рассматривается.");
			cleanSysRow.put("MCF",new Double(0.8));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Анаэробные реакторы");
			cleanSysRow.put("REM","Рекуперация СН4 здесь не рассматривается.");
			cleanSysRow.put("MCF",new Double(0.8));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Анаэробные неглубокие отстойники или пруды");
			cleanSysRow.put("REM","Глубина менее 2 метров, использовать экспертную оценку");
			cleanSysRow.put("MCF",new Double(0.2));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Анаэробные глубокие отстойники");
			cleanSysRow.put("REM","Глубина более 2 метров");
			cleanSysRow.put("MCF",new Double(0.8));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Септические системы");
			cleanSysRow.put("REM","Половина БПК оседает в анаэробных резервуарах.");
			cleanSysRow.put("MCF",new Double(0.5));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			// The four latrine rows, keys 10 to 13, share the same SYS text and differ by REM and
			// MCF: 0.1, 0.5, 0.7 and 0.1.
			cleanSysRow.put("SYS","Отхожее место");
			cleanSysRow.put("REM","Сухой климат, уровень грунтовых вод ниже, чем отхожее место, небольшие семьи (3-5 человек)");
			cleanSysRow.put("MCF",new Double(0.1));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Отхожее место");
			cleanSysRow.put("REM","Сухой климат, уровень грунтовых вод ниже, чем отхожее место, общественное (для большого количества людей)");
			cleanSysRow.put("MCF",new Double(0.5));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Отхожее место");
			cleanSysRow.put("REM","Влажный климат или использование промывных вод, уровень грунтовых вод выше, чем отхожее место");
			cleanSysRow.put("MCF",new Double(0.7));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
			cleanSysRow.put("IDTYPE", new Integer(1));
			cleanSysRow.put("TYPE", "Системы обработки стоков");
			cleanSysRow.put("IDSYS", new Integer(rowInd));
			cleanSysRow.put("SYS","Отхожее место");
			cleanSysRow.put("REM","Регулярное удаление отстоя.");
			cleanSysRow.put("MCF",new Double(0.1));
			cleanSysDataMap.put(rowInd++, cleanSysRow);
		}
		return cleanSysDataMap;
	}
}
