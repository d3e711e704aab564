// Stand-in for the jdbreport library's OpenDocument spreadsheet file type (.ods).
package jdbreport.model.io.xml.odf;

import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;

public class OdsFileType implements FileType {

	public String[] getExtensions() {
		return new String[] { "ods" };
	}

	public String getDescription() {
		return "Электронная таблица OpenDocument";
	}

	public ReportReader getReader() {
		return null;
	}

	public ReportWriter getWriter() {
		return new OdsWriter();
	}

	public String getContentType() {
		return "application/vnd.oasis.opendocument.spreadsheet";
	}

	public int getOrder() {
		return 20;
	}

	public int compareTo(FileType o) {
		return getOrder() - o.getOrder();
	}
}
