package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;

import java.util.HashMap;
import java.util.Map;

/**
 * Классификаторы методики расчёта ПНГ. 
 * 
 */
public class Classifiers {
	
	private static HashMap<Integer, Map<String, Object>> transportFuelDataMap = null;
	
	/**
	 * Таблица видов топлива, создаётся при первом обращении.
	 */
	public static final Map<Integer, Map<String, Object>> getTransportFuelData() {
		// The table is built only while the field is still null, so later calls return the same
		// map instance with the same keys.
		if(transportFuelDataMap==null){
			// This is the static field itself, not a copy, so an entry added or changed by any
			// caller is seen by every later caller.
			transportFuelDataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> item;
			// Keys come from this counter in the order the rows are written below, starting at 0.
			// With 31 rows the keys run from 0 to 30, and a row's key is its position in this
			// list. Inserting, removing or reordering rows shifts the key of every row after it,
			// so any stored key would then point at a different fuel.
			int itemCounter = 0;
			
			// Every row uses the same six keys. NAME is a String, USE is an Integer, and EF1, EF2,
			// EF3 and RHO are Doubles. Callers get Objects back and must cast to these exact
			// types.
			item = new HashMap<String, Object>();
			item.put("NAME", "Бензин А-76 (АИ-80)");
			item.put("EF1", new Double(3.026));
			// The petrol rows at keys 0 to 4 share EF1, EF2, EF3 and USE. They differ only in NAME
			// and RHO.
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
			item.put("NAME", "Дизельное топливо летнее");
			// The diesel rows at keys 5 to 7 share every factor and differ only in RHO.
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
			item.put("NAME", "Сжиженный нефтяной газ (СНГ) (пропан) (при t=0°C)");
			// The three liquefied petroleum gas rows at keys 8 to 10 share factors and differ only
			// in RHO. Their names tie the density to t=0°C.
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
			// The compressed gas row at key 11 and the liquefied gas row at key 12 have the same
			// EF2 and EF3 but different EF1 and RHO.
			item.put("EF1", new Double(1.84));
			item.put("EF2", new Double(54400.d));
			item.put("EF3", new Double(1594.d));
			item.put("RHO", new Double(0.668));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Сжиженный природный газ (СПГ)(при t=0°C)");
			item.put("EF1", new Double(2.71));
			item.put("EF2", new Double(54400.d));
			item.put("EF3", new Double(1594.d));
			item.put("RHO", new Double(0.424));
			item.put("USE", new Integer(7));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Авиационный керосин (Jet-A/Jet-Al)");
			item.put("EF1", new Double(3.16));
			// This row's EF2 and EF3 are on a different scale from the other aviation rows: 7190
			// against 69300 and 71900, and 21000 against 2050 and 2110. The values are kept
			// exactly as written.
			item.put("EF2", new Double(7190.d));
			item.put("EF3", new Double(21000.d));
			// The three aviation rows at keys 13 to 15 all carry RHO 0.8.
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
			item.put("NAME", "Смазочные материалы");
			item.put("EF1", new Double(2.95));
			// From this row on, a factor that does not apply is stored as 0 rather than left out.
			// Every key is therefore always present, but a caller can get 0.0 for EF1, EF2, EF3 or
			// RHO.
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(6));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Топочный мазут");
			// This row has EF1 set to 0 and only EF2 non-zero, which is the reverse of the rows
			// around it.
			item.put("EF1", new Double(0));
			item.put("EF2", new Double(77400.d));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(4));
			transportFuelDataMap.put(itemCounter++, item);
			
			item = new HashMap<String, Object>();
			item.put("NAME", "Донецкий уголь и продукты его переработки");
			// The coal rows at keys 18 to 25 and the peat rows at keys 26 and 27 carry only EF1.
			// They share USE 2.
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
			// This is the last row, so its key is 30. The next row appended would get key 31
			// without changing any existing key.
			item.put("EF1", new Double(4.19));
			item.put("EF2", new Double(0));
			item.put("EF3", new Double(0));
			item.put("RHO", new Double(0));
			item.put("USE", new Integer(6));
			transportFuelDataMap.put(itemCounter++, item);
		}
		// The method returns the shared map as declared, which allows callers to change it.
		return transportFuelDataMap;
	}
	
	/**
	 * A new pane object is created on every call. The two getters passed to it are evaluated
	 * first, in argument order.
	 */
	public static ClassifierViewPane getRoadsFuelClassifierView() {
		return new ClassifierViewPane(getClassifierRoadsFuel(), getRoadsFuelData());
	}
}
