package weldalin.ecosafe.air.methodics.png;

import java.util.HashMap;
import java.util.Map;

public class Classifiers {

	// Lazily built clean-system rows, keyed by row index starting at 1
	private static HashMap<Integer, Map<String,Object>> cleanSysDataMap;

	/**
	 * Returns the shared table of 14 rows, keyed 1..14 in insertion order; callers get the live
	 * map, so any change they make is seen by every later caller.
	 */
	public static final Map<Integer,Map<String,Object>> getCleanSysInfoData(){
		// The table is built on first call only, and this check is not synchronized, so two
		// threads arriving together may each build a table and one result replaces the other.
		if (cleanSysDataMap==null){
			cleanSysDataMap = new HashMap<Integer, Map<String,Object>>();
			Map<String,Object> cleanSysRow = new HashMap<String, Object>();
			// rowInd is both the map key and the IDSYS value of each row, so the two always match;
			// the post-increment in each put moves it on for the next row.
			int rowInd = 1;

			// IDTYPE 0 marks the first three rows, systems without treatment; every later row uses
			// IDTYPE 1 with the matching TYPE text, so the two fields must be changed together.
			cleanSysRow.put("IDTYPE", new Integer(0));
			cleanSysRow.put("TYPE", "Системы без обработки стоков");
			cleanSysRow.put("IDSYS",new Integer(rowInd));
			cleanSysRow.put("SYS", "Море, реки и озера");
			cleanSysRow.put("REM", "Поверхностные водные объекты с большим содержанием органических веществ могут стать анаэробными");
			// MCF is stored as a Double between 0.0 and 0.8 across the table; readers must cast
			// the Object value back to Double.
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
			// An MCF of 0.0 is a real table value here, not a missing one, so code reading the
			// table should not treat zero as absent.
			cleanSysRow.put("MCF",new Double(0.0));
			cleanSysDataMap.put(rowInd++, cleanSysRow);

			cleanSysRow = new HashMap<String,Object>();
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
			// This SYS text repeats in the next row with a different REM and MCF, so SYS alone
			// does not pick out a row; use the IDSYS key instead.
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
			// Four rows from here share this SYS and differ only by REM, with MCF values 0.1, 0.5,
			// 0.7 and 0.1.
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
		// After the first call this returns the same instance every time.
		return cleanSysDataMap;
	}

}
