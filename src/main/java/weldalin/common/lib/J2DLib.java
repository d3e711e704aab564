package weldalin.common.lib;

import weldalin.common.ToxicTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Обертка над функциями библиотеки j2d (классификаторы kl.dll, расчеты токсического поражения и
 * внешние функции). Библиотека есть только под Windows; без нее вызовы бросают
 * UnsatisfiedLinkError.
 */
public class J2DLib {

	private static final Logger log = LoggerFactory.getLogger(J2DLib.class);

	static {
		// Catching Throwable lets this class load where the library is missing; the failure is
		// only logged, and each native call then throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("j2d");
		} catch (Throwable e) {
			log.info("j2d: " + e.getMessage());
		}
	}

	public J2DLib() {
	}

	/** Выбор из классификатора dll; возвращает выбранный код */
	public static native String showKl(String dll, String table, boolean full, boolean onlyValid, String filter,
			String id);

	/** Расчет токсического поражения */
	public static native boolean toxicFunction(ToxicTask task);

	/** Архив расчетов токсического поражения */
	public static native boolean toxicArchive(ToxicTask task);

	/**
	 * Same archive, picked by table, filter and calculation id instead of a task object.
	 */
	public static native boolean toxicArchive(String table, String filter, String calcId);

	/** Внешняя функция оболочки */
	public static native void extFunction();
}
