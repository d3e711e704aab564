/*
 * Export failure exception, built from either an underlying cause or a plain message.
 */
package weldalin.common.exchange;

import weldalin.common.WeldalinException;

public class ExportException extends WeldalinException {

	private static final long serialVersionUID = 1L;

	public ExportException(Exception cause) {
		super(cause);
	}

	public ExportException(String message) {
		super(message);
	}

	
	
}
