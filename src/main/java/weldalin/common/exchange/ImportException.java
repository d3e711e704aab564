/*
 * Import error that carries a message, a cause, or both, and passes them to the WeldalinException
 * constructors unchanged.
 */
package weldalin.common.exchange;

import weldalin.common.WeldalinException;

/**
 * Ошибка импорта данных.
 */
public class ImportException extends WeldalinException {

	private static final long serialVersionUID = 1L;

	public ImportException(Throwable cause) {
		super(cause);
	}

	public ImportException(String message) {
		super(message);
	}

	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
