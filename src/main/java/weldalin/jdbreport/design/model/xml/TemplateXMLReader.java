/*
 * Loads a report template from an XML stream into a caller-supplied ReportBook. It uses a
 * JReportHandler whose root parser is an AiTemplateBookParser built with this reader's
 * ResourceReader.
 */
package weldalin.jdbreport.design.model.xml;

import java.io.InputStream;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.xml.JReportHandler;
import jdbreport.model.io.xml.JReportXMLReader;

/**
 * Чтение шаблона через {@link AiTemplateBookParser}, понимающий свойство ячейки Dash.
 */
public class TemplateXMLReader implements ReportReader {

	/**
	 * Passed to the parser that each load call creates.
	 */
	private ResourceReader resourceReader;

	public TemplateXMLReader(ResourceReader resourceReader) {
		this.resourceReader = resourceReader;
	}

	public void load(InputStream in, ReportBook reportBook) throws LoadReportException {
		JReportHandler handler = new JReportHandler(reportBook);
		// The root parser is installed before parsing starts, so the whole document is read
		// through it.
		handler.setRootParser(new AiTemplateBookParser(handler, resourceReader));
		JReportXMLReader.parse(in, handler);
	}
}
