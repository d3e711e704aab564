package weldalin.common.view;

import jdbreport.util.ErrorHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.tree.TreeNode;

/**
 * Общие функции представлений: обработчик ошибок и запись дат в документах.
 */
public final class Utils {

	private static final Locale RU = new Locale("ru");

	/**
	 * Names in the nominative case for headings; getFullDateFormat takes the locale's own form
	 * instead.
	 */
	private static final String[] MONTHS = { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
			"Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };

	/** Глобальный обработчик ошибок (оболочка ставит себя) */
	public static ErrorHandler errorHandler;

	private Utils() {
	}

	/**
	 * The shell's error handler; without a shell, the and library's default one.
	 */
	public static ErrorHandler getErrorHandler() {
		// Without a shell handler, a new wrapper is made on each call; it asks the and library for
		// its handler at each error, so a handler set there later is used.
		if (errorHandler != null)
			return errorHandler;
		return new ErrorHandler() {
			public void showError(Throwable e) {
				and.swing.Utils.getErrorHandler().showError(e);
			}

			public void showError(String message) {
				and.swing.Utils.getErrorHandler().showError(message);
			}
		};
	}

	/** Название месяца (1 - январь) */
	public static String getMonthName(int month) {
		// A month outside 1..12 gives an empty string, not an exception.
		return month >= 1 && month <= 12 ? MONTHS[month - 1] : "";
	}

	/** Дата без времени (начало дня) */
	public static Date roundDate(Date date) {
		if (date == null)
			return null;
		// Uses the default time zone, so one instant can round to different days in other zones.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Дата прописью месяца: "5 марта 2026 г." */
	public static String getFullDateFormat(Date date) {
		if (date == null)
			return "";
		// A new formatter on each call, as SimpleDateFormat instances must not be shared between
		// threads.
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

	/** Дерево текстом: узел на строке, вложенность - отступ табуляцией */
	public static String treeToString(TreeNode root) {
		StringBuilder s = new StringBuilder();
		appendNode(s, root, 0);
		return s.toString();
	}

	private static void appendNode(StringBuilder s, TreeNode node, int level) {
		if (node == null)
			return;
		for (int i = 0; i < level; i++)
			s.append('\t');
		// The node text is its toString; a newline inside it breaks the one-line-per-node layout.
		s.append(node).append('\n');
		Enumeration<? extends TreeNode> e = node.children();
		// Recursion depth equals tree depth.
		while (e != null && e.hasMoreElements())
			appendNode(s, e.nextElement(), level + 1);
	}
}
