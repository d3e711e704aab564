// Stand-in for the jdbreport library's JReportHandler: the SAX handler of a report file, which also keeps the file's format version.
package jdbreport.model.io.xml;

import jdbreport.model.ReportBook;

public class JReportHandler extends DefaultReaderHandler {

	public static final String CURRENT_VERSION = "7";

	private String version = CURRENT_VERSION;

	public JReportHandler(ReportBook reportBook) {
		super(reportBook);
	}

	/** The version attribute of the root element ("7" when absent). */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null || version.length() == 0 ? CURRENT_VERSION : version;
	}
}
