// Stand-in for the and library's Debug: debug output on stderr and to a logger.
package and.util;

import org.slf4j.Logger;

/**
 * Debug output on stderr, shown up to the level set by the system property "and.debug" (default 0:
 * nothing), and debug lines to a logger.
 */
public final class Debug {

	private static final int LEVEL = Integer.getInteger("and.debug", 0);
	private static long lastTime = System.currentTimeMillis();

	public Debug() {
	}

	public static boolean isDebug(int level) {
		return LEVEL >= level;
	}

	public static void show(String message) {
		show(message, 1);
	}

	public static void show(String message, int level) {
		if (isDebug(level)) {
			System.err.println(message);
		}
	}

	/** The message with the clock time. */
	public static void showTime(String message) {
		if (isDebug(1)) {
			lastTime = System.currentTimeMillis();
			System.err.println(String.format("%tT.%<tL %s", lastTime, message));
		}
	}

	/** The message with the milliseconds since the last timed message. */
	public static synchronized void showDTime(String message) {
		if (isDebug(1)) {
			long now = System.currentTimeMillis();
			System.err.println(message + " (" + (now - lastTime) + " ms)");
			lastTime = now;
		}
	}

	/** A debug line to the logger when the level is shown. */
	public static void writeLog(Logger log, int level, String message) {
		if (log.isDebugEnabled() || isDebug(level)) {
			log.debug(message);
		}
	}

	/** A debug line to the logger with the calling methods, depth lines deep. */
	public static void writeLog(Logger log, int level, String message, int depth) {
		if (log.isDebugEnabled() || isDebug(level)) {
			StringBuilder sb = new StringBuilder(message);
			StackTraceElement[] st = new Throwable().getStackTrace();
			for (int i = 1; i < st.length && i <= depth; i++) {
				sb.append("\n\tat ").append(st[i]);
			}
			log.debug(sb.toString());
		}
	}
}
