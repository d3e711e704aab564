/*
 * Holds one log message as its level, text and parameter array, all fixed at construction; the
 * array is stored and returned as given, without a copy.
 */
package weldalin.common;

import java.util.logging.Level;

/**
 * Данные одного сообщения журнала: уровень, текст и параметры.
 */
public class LogData {

	private final Level level;

	private final String message;

	private final Object[] params;

	public LogData(Level level, String message, Object[] params) {
		this.level = level;
		this.message = message;
		this.params = params;
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getParams() {
		return params;
	}
}
