package weldalin.ecosafe.air.methodics.png;

import weldalin.common.view.ClassifierViewPane;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder of the N2O emission-factor classifier and the CCons classifier, each with its
 * data; every object is built on first request and then reused.
 */
public class Classifiers {

	public static final ClassifierInfo getClassifierN2O() {

		// Lazy initialisation with no locking, so two threads calling at once may each build an
		// instance, and the last assignment wins.
		if (N2OInfo == null) {
			N2OInfo = new ClassifierInfo("",
					"Таблица 11.1 - Коэффициенты выбросов N2O для производства азотной кислоты, капролактама, глиоксаля, глиоксиловой кислоты");
			N2OInfo.setCodeField("name");

			// Fields are added only while the list is empty, so this block never adds a second
			// copy of the columns to the same instance.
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

		// The row keys 0 to 10 are the row numbers that callers look up, so a new row needs the
		// next free integer, or it replaces an existing one.
		if (N2ODataMap == null) {
			N2ODataMap = new HashMap<Integer, Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();

			row.put("NAME",   "Производство азотной кислоты");
			row.put("DETAIL", "Заводы с неселективным каталитическим восстановлением (все процессы)");
			// KOUT values are display text with the unit inside, in the form "2 кг N2O/тонну", and
			// use a decimal comma, so they cannot be read as numbers.
			row.put("KOUT",   "2 кг  N2O/тонну азотной кислоты");
			N2ODataMap.put(0, row);
			
			// Every row gets a new map; reusing the previous one would make the keys in the outer
			// map share one row.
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
		// The same mutable map is returned on every call, so any change a caller makes is seen by
		// all later callers.
		return N2ODataMap;
	}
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

	private static ClassifierInfo N2OInfo;
	private static HashMap<Integer, Map<String, Object>> N2ODataMap;
	private static ClassifierInfo cConsInfo;

	public static ClassifierViewPane getCConsClassifierView() {

		// The classifier and its data are fetched separately and passed together to the view; a
		// new view is made on each call.
		ClassifierViewPane cv = new ClassifierViewPane(Classifiers.getClassifierCCons(), Classifiers.getCConsData());
		return cv;
	}
}
