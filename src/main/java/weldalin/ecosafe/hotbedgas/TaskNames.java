/*
 * Static lookup from a task class to its display title and description. The map is built on the
 * first call to getNamesMap. getTitle and getDesc pick one entry from the class's record, and both
 * return null for classes that are not registered.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.HashMap;
import java.util.Map;

public class TaskNames 
{
	/**
	 * These constants are the keys inside each class's record map.
	 */
	public static final int ID_TITLE = 0;
	public static final int ID_DESC = 1;
	
	private static Map<Class, Map<Integer, String>> namesMap;
	
	private static Map<Integer, String> createRecord (String title, String desc){
		Map<Integer, String> names = new HashMap<>();
		names.put(ID_TITLE, title);
		names.put(ID_DESC, desc);
		return names;
	}

	private static Map<Class, Map<Integer, String>> getNamesMap() 
	{
		if ( namesMap == null) {
			namesMap = new HashMap<>();
			namesMap.put(HotbedGasFolderTask.class,
						createRecord("Парниковые газы. Приказ МПР от 27 мая 2022 г. N 371, Приказ МПР от 29.06.2017 г. №330",
									""));
			namesMap.put(HotbedGasTask.class, 
						createRecord("Парниковые газы", 
								"Выбросы и поглощение парниковых газов"));
			namesMap.put(HotbedGasCalcTask.class, 
						createRecord("Парниковые газы. Приказ МПР от 27 мая 2022 г. N 371, Приказ МПР от 29.06.2017 г. №330", 
								"объемы выбросов парниковых газов"));
			namesMap.put(HotbedGasSvodTask.class, 
						createRecord("Парниковые газы. Приказ МПР от 20 апреля 2022 г. N 707", 
									"сводная форма информации о выбросах парниковых газов"));
		}
		return namesMap;
	}
	
	private static Map<Integer, String> getClassNames(Class className) 
	{
		// Returns the record, or null when the class is not registered.
		return (getNamesMap().get(className) != null) ? getNamesMap().get(className) :  null;
	}
	
	public static String getTitle(Class className) 
	{
		// The lookup runs twice; if the class has no record, the result is null.
		return (getClassNames(className) != null) ? getClassNames(className).get(ID_TITLE) : null;
	}

	public static String getDesc(Class className) 
	{
		return (getClassNames(className) != null) ? getClassNames(className).get(ID_DESC) : null;
	}

	
    
}
