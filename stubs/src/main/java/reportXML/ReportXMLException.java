// Stand-in for the reportXML library's ReportXMLException: an XML report for the supervising bodies could not be formed.
package reportXML;

public class ReportXMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReportXMLException(String message) {
		super(message);
	}

	public ReportXMLException(Throwable cause) {
		super(cause);
	}
}
