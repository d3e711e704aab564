/*
 * Checked exception for weldalin code, offering the four standard constructors over message and
 * cause.
 */
package weldalin.common;

public class WeldalinException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeldalinException() {
		super();
	}

	public WeldalinException(Throwable cause) {
		super(cause);
	}

	public WeldalinException(String message, Throwable cause) {
		super(message, cause);
	}

	public WeldalinException(String message) {
		super(message);
	}

}
