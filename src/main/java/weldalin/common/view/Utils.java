package weldalin.common.view;

import and.swing.DefaultErrorHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Общие функции представлений: обработчик ошибок и запись дат в документах.
 */
public final class Utils {

	private static final Locale RU = new Locale("ru");

	private Utils() {
	}

	public static DefaultErrorHandler getErrorHandler() {
		return and.swing.Utils.getErrorHandler();
	}

	/** Дата прописью месяца: "5 марта 2026 г." */
	public static String getFullDateFormat(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("d MMMM yyyy", RU).format(date) + " г.";
	}

	/** Период "дд.мм.гггг - дд.мм.гггг" (с одной датой - "с ..." или "по ...") */
	public static String getPeriodStr(Date begin, Date end) {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
		if (begin == null && end == null)
			return "";
		if (begin == null)
			return "по " + f.format(end);
		if (end == null)
			return "с " + f.format(begin);
		return f.format(begin) + " - " + f.format(end);
	}
}
