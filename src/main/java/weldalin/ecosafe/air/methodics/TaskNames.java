/*
 * Static lookup of display titles and descriptions for the three PNG task classes. Each class maps
 * to a small record keyed by ID_TITLE and ID_DESC, and getTitle and getDesc return the matching
 * text, or null for a class without a record.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.ecosafe.air.methodics.png.PNGDirectTask;
import weldalin.ecosafe.air.methodics.png.PNGIndirectTask;
import weldalin.ecosafe.air.methodics.png.PNGTask;

import java.util.HashMap;
import java.util.Map;

public class TaskNames {
	public static final int ID_TITLE = 0;
	public static final int ID_DESC = 1;
	private static Map<Class, Map<Integer, String>> namesMap;
	
	private static Map<Integer, String> createRecord(String title, String desc) {
		Map<Integer, String> names = new HashMap<>();
		names.put(ID_TITLE, title);
		names.put(ID_DESC, desc);
		return names;
	}
	
	/**
	 * Builds a fresh map and reassigns the static field on every call, so each lookup in getTitle
	 * or getDesc rebuilds all three records.
	 */
	private static Map<Class, Map<Integer, String>> getNamesMap() {
		namesMap = new HashMap<>();
		namesMap.put(PNGTask.class, createRecord(
			"Расчет объемов парниковых газов. Приказ МПР от 27 мая 2022 г. №371, Приказ МПР от 29.06.2017 г №330", 
			"Методические указания и руководства по количественному определению объема выбросов парниковых газов организациями, осуществляющими хозяйственную и иную деятельность в Российской Федерации."
		));

		namesMap.put(PNGDirectTask.class, createRecord(
			"Прямые выбросы. Приказ МПР от 27 мая 2022 г. №371", 
			"Методические указания и руководства по количественному определению объема выбросов парниковых газов организациями, осуществляющими хозяйственную и иную деятельность в Российской Федерации."
		));

		namesMap.put(PNGIndirectTask.class, createRecord(
			"Косвенные выбросы. Приказ МПР от 29.06.2017 г. №330", 
			"Методические указания по количественному определению объема косвенных энергетических выбросов парниковых газов"
		));

		return namesMap;
	}

	private static Map<Integer, String> getClassNames(Class className) {
		// Returns null for an unregistered class, such as a subclass of PNGTask, because HashMap
		// matches Class keys exactly.
		return getNamesMap().get(className) != null ? getNamesMap().get(className) : null;
	}

	public static String getTitle(Class className) {
		// A null className also yields null, since HashMap allows a null key and none is stored.
		return getClassNames(className) != null ? getClassNames(className).get(ID_TITLE) : null;
	}

	public static String getDesc(Class className) {
		return getClassNames(className) != null ? getClassNames(className).get(ID_DESC) : null;
	}
}
