// Stand-in for the jdbreport library's reader of template XML: the root element goes to a TemplateBookParser.
package jdbreport.design.model.xml;

import java.io.InputStream;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.xml.JReportHandler;
import jdbreport.model.io.xml.JReportXMLReader;

public class TemplateBookReader implements ReportReader {

	private final ResourceReader resourceReader;

	public TemplateBookReader(ResourceReader resourceReader) {
		this.resourceReader = resourceReader;
	}

	public void load(InputStream in, ReportBook reportBook) throws LoadReportException {
		JReportHandler handler = new JReportHandler(reportBook);
		handler.setRootParser(new TemplateBookParser(handler, resourceReader));
		JReportXMLReader.parse(in, handler);
	}
}
