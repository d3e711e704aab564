/*
 * Checked exception for locator failures; its four constructors pass the message and cause
 * straight to Exception, adding nothing else.
 */
package weldalin.common;

/**
 * Ошибка поиска/создания сервиса (см. {@link IServiceLocator#getService(String)}).
 */
public class ServiceLocatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceLocatorException() {
		super();
	}

	public ServiceLocatorException(String message) {
		super(message);
	}

	public ServiceLocatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceLocatorException(Throwable cause) {
		super(cause);
	}
}
