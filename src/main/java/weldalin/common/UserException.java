/*
 * WeldalinException subtype for errors whose message is shown to the user; its constructors pass
 * their arguments straight through.
 */
package weldalin.common;

/**
 * Ошибка, сообщение которой показывается пользователю.
 */
public class UserException extends WeldalinException {

	private static final long serialVersionUID = 1L;

	public UserException() {
		super();
	}

	public UserException(String message) {
		super(message);
	}

	public UserException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserException(Throwable cause) {
		super(cause);
	}
}
