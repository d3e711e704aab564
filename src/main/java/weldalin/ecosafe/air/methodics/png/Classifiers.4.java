package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

public class Classifiers {
	
	/**
	 * Table rows keyed by position 0..15; each row maps "NAME" to the item label and "CCONS" to
	 * the carbon content stored as a decimal string, not a number, so readers must parse it.
	 */
	private static HashMap<Integer,Map<String,Object>> cConsDataMap;
	/**
	 * Builds the table lazily on first call and returns the same mutable map afterwards, so any
	 * caller that edits it changes it for every later caller. The null check has no locking; two
	 * threads entering at once can each build a map, and the last assignment wins.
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
			row.put("CCONS", "0.856");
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

	public static ClassifierViewPane getBMCConsClassifierView(){
		return new ClassifierViewPane(getClassifierBMCCONS(),getBMCCONSData());
	}
	/**
	 * Descriptor for the table returned by getBMCCONSData. The column keys "NAME" and "BMCCONS"
	 * given here must match the keys put into each data row, or the view shows no value for that
	 * column.
	 */
	public static final ClassifierInfo getClassifierBMCCONS(){
		if (bmCConsInfo==null){
			bmCConsInfo=new ClassifierInfo("","Таблица 11.1 - Коэффициенты выбросов углерода для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
			// The code field is "name" in lower case while the row key is "NAME"; keep this value
			// as it is unless ClassifierInfo is known to match keys regardless of case.
			bmCConsInfo.setCodeField("name");
			// Fields are added only when the descriptor has none. Since the descriptor was just
			// created, this guards against adding them twice only if the constructor can
			// pre-populate fields.
			if (bmCConsInfo.getFields().size()==0){
				int order=0;
				bmCConsInfo.addField(1,new ClassifierField("Сырье, материал, продукция","NAME",true,"Сырье, материал, продукция",0,1));
				bmCConsInfo.addField(2,new ClassifierField("Содержание углерода, т C/т","BMCCONS",false,"Содержание углерода, т C/т",2,1));
			}
		}
		return bmCConsInfo;
	}
	private static ClassifierInfo bmCConsInfo;
	/**
	 * Rows 0..7 hold carbon content in tonnes of carbon per tonne of material, stored as strings.
	 * Two examples: 0.82 for electrodes and 0.0025 for steel scrap.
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
	private static HashMap<Integer,Map<String,Object>> bmCConsDataMap;
	/**
	 * Builds a new view pane on every call, while the descriptor and data map passed to it are
	 * shared singletons.
	 */
	public static ClassifierViewPane getFerroProdClassifierView(){
		return new ClassifierViewPane(getClassifierFerroProd(),getFerroProdData());
	}
	public static final ClassifierInfo getClassifierFerroProd(){
		if (ferroProdInfo==null){
			ferroProdInfo=new ClassifierInfo("","Ферросплавы");
			ferroProdInfo.setCodeField("name");
			if (ferroProdInfo.getFields().size()==0){
				int order=0;
				// This is the only column, so rows in getFerroProdData carry just "NAME" with no
				// numeric value.
				ferroProdInfo.addField(1,new ClassifierField("Наименование производимого ферросплава","NAME",true,"Ферросплав",0,1));
			}
		}
		return ferroProdInfo;
	}
	private static ClassifierInfo ferroProdInfo;
	/**
	 * Rows 0..10 are product names only. Index 9 is a catch-all entry for other ferroalloys, and
	 * index 10 holds metallic silicon.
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
	 * Pairs the aluminium descriptor with getAllumData. Every column key declared in
	 * getClassifierAllum ("NAME", "K1", "K2", "CCONS") must appear in each of those rows for the
	 * pane to fill its cells.
	 */
	public static ClassifierViewPane getAllumClassifierView(){
		return new ClassifierViewPane(getClassifierAllum(),getAllumData());
	}
	public static final ClassifierInfo getClassifierAllum(){
		if (allumInfo==null){
			allumInfo=new ClassifierInfo("","Таблица 16.1 - Угловые коэффициенты, весовое отношение C2F6/CF4 и содержание окисляемого углерода в анодной массе (предварительно обожженных анодах) для расчета выбросов парниковых газов от производства алюминия по различным технологиям" );
			allumInfo.setCodeField("name");
			if (allumInfo.getFields().size()==0){
				int order=0;
				// In this table the trailing constructor arguments differ from the other
				// descriptors: 0,5 for NAME and 2,2 for the numeric columns instead of 0,1 and
				// 2,1. Keep them consistent with whatever ClassifierField expects for this table.
				allumInfo.addField(1,new ClassifierField("Технология","NAME",true,"Технология",0,5));
				allumInfo.addField(2,new ClassifierField("Угловой коэффициент для CF4 (SCF4)","K1",false,"Угловой коэффициент для CF4 (SCF4), (кг CF4/т алюминия)/(минуты анодного эффекта/ванно-сутки",2,2));
				allumInfo.addField(3,new ClassifierField("Весовое отношение C2F6/CF4 (FC2F6/CF4)","K2",false,"Весовое отношение C2F6/CF4 (FC2F6/CF4), кг C2F6/кг CF4",2,2));
				allumInfo.addField(4,new ClassifierField("Содержание окисляемого углерода в анодной массе","CCONS",false,"Содержание окисляемого углерода в анодной массе (предварительно обожженных анодах) (WC,A,y), т C/т",2,2));
			}
		}
		return allumInfo;
	}
	private static ClassifierInfo allumInfo;
}
