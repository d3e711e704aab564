// Stand-in for the jdbreport library's view Messages: texts of the report editor's dialogs.
package jdbreport.view;

import java.util.HashMap;
import java.util.Map;

public class Messages {

	private static final Map<String, String> TEXTS = new HashMap<>();

	static {
		TEXTS.put("ReportPane.file_exists", "Файл уже существует. Заменить его?");
		TEXTS.put("ReportPane.save", "Сохранение");
		TEXTS.put("ReportPane.save_changes", "Отчет изменен. Сохранить изменения?");
		TEXTS.put("ReportPane.open", "Открытие отчета");
		TEXTS.put("ReportPane.caption", "Отчет");
		TEXTS.put("ReportPane.no_calc", "Не найдена программа для открытия электронных таблиц");
		TEXTS.put("ReportPane.page", "Стр. ");
	}

	public static String getString(String key) {
		String s = TEXTS.get(key);
		return s != null ? s : '!' + key + '!';
	}
}
