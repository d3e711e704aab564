// Stand-in for the jdbreport library's OpenDocument text file type (.odt).
package jdbreport.model.io.xml.odf;

import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;

public class OdtFileType implements FileType {

	public String[] getExtensions() {
		return new String[] { "odt" };
	}

	public String getDescription() {
		return "Текстовый документ OpenDocument";
	}

	public ReportReader getReader() {
		return null;
	}

	public ReportWriter getWriter() {
		return new OdtWriter();
	}

	public String getContentType() {
		return "application/vnd.oasis.opendocument.text";
	}

	public int getOrder() {
		return 30;
	}

	public int compareTo(FileType o) {
		return getOrder() - o.getOrder();
	}
}
