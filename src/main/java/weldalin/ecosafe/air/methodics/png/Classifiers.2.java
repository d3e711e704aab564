package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/** Классификаторы выбросов ПНГ */
public class Classifiers {
	
	/** Коэффициенты карбонатов */ 
	private static ClassifierInfo curbOuInfo = null;
	private static HashMap<Integer, Map<String, Object>> curbOutDataMap = null;

	/** Коэффициенты оксидов  */ 
	private static ClassifierInfo oxideCarbOutInfo = null;
	private static HashMap<Integer, Map<String, Object>> oxideCarbOutDataMap = null;

	
	/** Классификатор коэффициентов выбросов карбонатов (табл. 6.1) */
	public static final ClassifierInfo getClassifierCurbOut() {
		if (curbOuInfo == null) {
			curbOuInfo = new ClassifierInfo("", 
					"Таблица 6.1 - Коэффициенты выбросов CO2 для некоторых карбонатов"); 
			
			curbOuInfo.setCodeField("formula");
						
			// Columns are added only while the fresh description has none, so the two columns are
			// never registered twice.
			if (curbOuInfo.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				// The counter starts at 1 and goes up after each use, so the formula column gets
				// position 1 and the coefficient column position 2.
				curbOuInfo.addField(fieldOrd++, new ClassifierField("Химическая формула карбоната", 
						"FORMULA", true, 
						"Химическая формула карбоната", length, 1));
				// The length value changes to 2 only from the coefficient column on; the formula
				// column keeps 0.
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
		// Built on the first call only; every later call returns this same map, so changes made by
		// a caller stay visible to all later callers and panes.
		if (curbOutDataMap == null) {
			curbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "CaCO3");
			valMap.put("EFI", new Double(0.440) );
			// Row keys start at 0 and follow the order of table 6.1.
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
		// A new pane is made on each call, but all panes share the one cached classifier
		// description and data map.
		ClassifierViewPane cvp = new ClassifierViewPane(getClassifierCurbOut(), getCurbOutData());
		return cvp;
	}

	/** Классификатор коэффициентов выбросов оксидов, полученных из карбонатного сырья (табл. 6.2) */
	public static final ClassifierInfo getClassifierOxideCarbOut() {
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
		// Built on the first call only and then returned unchanged, like the carbonate tables.
		if (oxideCarbOutDataMap == null) {
			oxideCarbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			valMap.put("FORMULA", "CaO");
			// The coefficients of this table are stored as text, not as numbers.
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
		ClassifierViewPane cvp = new ClassifierViewPane(getClassifierOxideCarbOut(), getOxideCarbOutData());
		return cvp;
	}

	/** Коэффициенты карбонатов (2 часть)  */ 
	private static ClassifierInfo curbOuInfo1 = null;
	private static HashMap<Integer, Map<String, Object>> curbOutDataMap1 = null;
	
	/** Классификатор коэффициентов выбросов карбонатов (табл. 8.1) */
	public static final ClassifierInfo getClassifierCurbOut1() {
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
		// Built on the first call only; this map also feeds the merged table, so its row order
		// sets keys 4 to 9 there.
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
			valMap.put("EFI", new Double(0.284));
			curbOutDataMap1.put(5, valMap);
		}
		return curbOutDataMap1;
	}
	
	/** Возвращает представление классификатора коэффициентов выбросов карбонатов (табл. 8.1) */
	public static ClassifierViewPane getCurbOutItem1ClassifierView() {
		ClassifierViewPane cvp = new ClassifierViewPane(getClassifierCurbOut1(), getCurbOutData1());
		return cvp;
	}

	/** Свод коэффициентов карбонатов */ 
	private static ClassifierInfo svodCurbOuInfo = null;
	private static HashMap<Integer, Map<String, Object>> svodCurbOutDataMap = null;
	
	/** Классификатор сводных коэффициентов выбросов карбонатов */
	public static final ClassifierInfo getClassifierSvodCurbOut() {
		// Has the same two columns as tables 6.1 and 8.1, so merged rows fit this description
		// without any change.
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
		// The merged table is built once, from whatever the two source tables hold at that moment;
		// rows added to them later do not show up here.
		if (svodCurbOutDataMap == null) {
			svodCurbOutDataMap = new HashMap<Integer, Map<String, Object>>();
			// A single counter runs through both loops so the keys never collide: the four rows of
			// table 6.1 and the six of table 8.1 get keys 0 to 9.
			int ord = 0;
			for (Integer id1: getCurbOutData().keySet()) {
				// Each row map is put in as the same object as in the source table, so editing a
				// row here also changes it in table 6.1 or 8.1.
				svodCurbOutDataMap.put(ord++, getCurbOutData().get(id1));
			}
			for (Integer id1: getCurbOutData1().keySet()) {
				svodCurbOutDataMap.put(ord++, getCurbOutData1().get(id1));
			}
		}
		return svodCurbOutDataMap;
	}
	
	/** Возвращает представление классификатора сводных коэффициентов выбросов карбонатов */
	public static ClassifierViewPane getSvodCurbOutItemClassifierView() {
		ClassifierViewPane cvp = new ClassifierViewPane(getClassifierSvodCurbOut(), getSvodCurbOutData());
		return cvp;
	}

	/** Классификатор концентраций CH4 и CO2 для фугитивных выбросов */
	private static ClassifierInfo consFugOutInfo = null;
	private static HashMap<Integer, Map<String, Object>> consFugOutDataMap = null;

	/** Классификатор концентраций CH4 и CO2 для фугитивных выбросов (табл. 3.1) */
	public static final ClassifierInfo getClassifierConsFugOut() {
		// Built on the first call only; the column list is filled at most once.
		if (consFugOutInfo == null) {
			consFugOutInfo = new ClassifierInfo("", 
					"Таблица 3.1 - Значения концентрации метана и диоксида углерода для определения фугитивных выбросов, " +
					"применимых при отсутствии фактических данных компонентного состава углеводородной смеси"); 
			
			// Rows of this table are identified by the code column rather than by a formula.
			consFugOutInfo.setCodeField("code");
						
			if (consFugOutInfo.getFields().size() == 0) {				
				int length = 0;
				int fieldOrd = 1; 
				// The code column has a break tag as its title and an empty description.
				consFugOutInfo.addField(fieldOrd++, new ClassifierField("<br>", 
						"CODE", true, 
						"", 1, 1));
				consFugOutInfo.addField(fieldOrd++, new ClassifierField("Вид углеводородной смеси", 
						"NAME", false, 
						"Условия сжигания на факельной установке", length, 9));
				
				// The length value 2 applies to both concentration columns that follow.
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
		if (consFugOutDataMap == null) {
			consFugOutDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> valMap = null;
			valMap = new HashMap<String, Object>();
			// The code text runs from "1" to "4" while the map keys run from 0 to 3, so each row
			// key is its code minus one.
			valMap.put("CODE", "1");
			valMap.put("NAME", 
					"Газ природный (сероводородсодержащие месторождения)" );
			// Concentrations are stored as text in volume percent, for example 51.5 for methane
			// and 14.2 for carbon dioxide.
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
		ClassifierViewPane cvp = new ClassifierViewPane(getClassifierN2O(), getN2OData());
		return cvp;
	}

}
