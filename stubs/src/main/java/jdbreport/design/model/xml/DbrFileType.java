// Stand-in for the jdbreport library's template file type (.jdbr).
package jdbreport.design.model.xml;

import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;

public class DbrFileType implements FileType {

	public String[] getExtensions() {
		return new String[] { "jdbr" };
	}

	public String getDescription() {
		return "Шаблон отчета JDBReport";
	}

	public ReportReader getReader() {
		return new DbrReader();
	}

	public ReportWriter getWriter() {
		return new DbrWriter();
	}

	public String getContentType() {
		return "application/xml";
	}

	public int getOrder() {
		return 10;
	}

	public int compareTo(FileType o) {
		return getOrder() - o.getOrder();
	}
}
