package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two static tables. Each is built lazily on first request and then reused, so every caller
 * shares the same ClassifierInfo and data map instances.
 */
public class Classifiers
{
	private static ClassifierInfo carbonContentInfo;
	private static HashMap<Integer, Map<String, Object>> carbonContentDataMap;

	private static ClassifierInfo avConsTKOInfo;
	/**
	 * Every call returns a new view pane, but it wraps the shared cached classifier and data, so
	 * edits made through one pane are seen by all others.
	 */
	public static ClassifierViewPane getCarbonContentClassifierView(){
		return new ClassifierViewPane(getClassifierCarbonContent(), getCarbonContentData());
	}
	
	public final static ClassifierInfo getClassifierCarbonContent() {
		// Built only on first call. Later calls return the same cached object, so changes made by
		// a caller persist for the rest of the run.
		if(carbonContentInfo == null){
			carbonContentInfo = new ClassifierInfo("", "Таблица 20.2 Значения содержания в различных компонентах ТКО: сухого вещества, doc, общего углерода и ископаемого углерода");
			carbonContentInfo.setCodeField("ID");
			
			// Fields are added only when the new info has none, so the columns are never
			// registered twice.
			if(carbonContentInfo.getFields().size() == 0)
			{
				// Indices are pre-incremented, so the first field is added with index 1 and the
				// last with index 7.
				int i=0;
				// ID is the code field set above. The trailing two numbers on each field (1,0 for
				// ID, 2,2 for the numeric columns) are passed through to ClassifierField
				// unchanged.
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
	 * Rows are keyed by insertion position starting at 0, while each row's ID starts at 1. Key 0
	 * holds ID 1 and key 12 holds ID 13, so a lookup by ID must subtract one or search the rows.
	 */
	public final static Map<Integer, Map<String, Object>> getCarbonContentData() {
		if(carbonContentDataMap == null){
			// The map is filled once and returned as is. Callers receive the live cached map, not
			// a copy.
			carbonContentDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row;
			int rowInd = 0;
			
			// Each row's keys must match the code names declared in getClassifierCarbonContent
			// (ID, NAME, CON_DRY, DOC_RAW, DOC_DRY, C_CON, C_FOS), or the column shows no value.
			row = new HashMap<String, Object>();
			row.put("ID",       new Integer(1));
			row.put("NAME",     "Бумага/картон");
			row.put("CON_DRY",  new Double(0.75));
			row.put("DOC_RAW",  new Double(0.27));
			row.put("DOC_DRY",  new Double(0.36));
			row.put("C_CON",    new Double(0.37));
			row.put("C_FOS",    new Double(0.02));
			// The post-increment keeps row keys contiguous. Inserting a row in the middle shifts
			// the key of every later row.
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
		 * Like the carbon content view, this pairs the cached classifier with its data and creates
		 * a new pane on every call.
		 */
		public static ClassifierViewPane getAvConsTKOClassifierView(){
			return new ClassifierViewPane(getClassifierAvConsTKO(), getAvConsTKOData());
		}
	    
	    public final static ClassifierInfo getClassifierAvConsTKO() {
			// Built only on first call and cached afterwards.
			if(avConsTKOInfo == null){
				avConsTKOInfo = new ClassifierInfo("", "Таблица 21.2");
				// The code field is set to "name".
				avConsTKOInfo.setCodeField("name");
				
				if(avConsTKOInfo.getFields().size() == 0)
				{
					// Pre-incremented, so indices run from 1 to 10. Zone columns follow the order
					// average (AZ), southern (SZ), northern (NZ), each for 1990, 2001 and 2005.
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
	


}
