// Stand-in for the jdbreport library's LoadReportException: a report or template could not be read.
package jdbreport.model.io;

public class LoadReportException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoadReportException(String message) {
		super(message);
	}

	public LoadReportException(Throwable cause) {
		super(cause);
	}

	public LoadReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
