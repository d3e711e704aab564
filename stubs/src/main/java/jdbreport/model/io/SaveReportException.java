// Stand-in for the jdbreport library's SaveReportException: a report could not be written.
package jdbreport.model.io;

public class SaveReportException extends Exception {
	private static final long serialVersionUID = 1L;

	public SaveReportException(String message) {
		super(message);
	}

	public SaveReportException(Throwable cause) {
		super(cause);
	}

	public SaveReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
