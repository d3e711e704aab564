// Stand-in for the jdbreport library's own report file type (.jrpt, XML).
package jdbreport.model.io.xml;

import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.ResourceWriter;

public class JReportFileType implements FileType {

	public String[] getExtensions() {
		return new String[] { "jrpt" };
	}

	public String getDescription() {
		return "Отчет JDBReport";
	}

	public ReportReader getReader() {
		return new JReportXMLReader();
	}

	public ReportWriter getWriter() {
		return new ReportBookParser((ResourceWriter) null);
	}

	public String getContentType() {
		return "application/xml";
	}

	public int getOrder() {
		return 0;
	}

	public int compareTo(FileType o) {
		return getOrder() - o.getOrder();
	}
}
