/*
 * Import failure raised for an object that is not recognised; the no-argument form supplies a
 * fixed default message.
 */
package weldalin.common.exchange;

public class UnknowObjectException extends ImportException {

	private static final long serialVersionUID = 1L;

	public UnknowObjectException(String message) {
		super(message);
	}

	public UnknowObjectException() {
		super("Unknow Object");
	}
}
