/*
 * Reads and writes a template book, choosing each sheet's parser by the file's format version and
 * supplying cell handlers that also handle the extra Dash cell property. The static
 * createReportWriter factory builds the writing instance from a resource writer. The other
 * constructor reads from a report handler and resource reader, and sends sheet parsing to
 * AiTemplateReportParser6 or AiTemplateReportParser.
 */
package weldalin.jdbreport.design.model.xml;

import and.util.xml.XMLParser;

import jdbreport.design.model.xml.TemplateBookParser;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.xml.CellParser;
import jdbreport.model.io.xml.JReportHandler;

public class AiTemplateBookParser extends TemplateBookParser{
	
	public AiTemplateBookParser(ResourceWriter resourceWriter) {
		super(resourceWriter);
	}

	public AiTemplateBookParser(JReportHandler reportHandler,
			ResourceReader resourceReader) {
		super(reportHandler, resourceReader);
	}

	protected CellParser createCellHandler() {
		return new TemplateCellHandler(getDefaultReportHandler(), this);
	}
	
	public static ReportWriter createReportWriter(ResourceWriter resourceWriter) {
		return new AiTemplateBookParser(resourceWriter);
	}

	protected XMLParser createSheetHandler(){
		// Version strings are compared as text, so "6" sorts below "7" and gets the older parser,
		// while "7" gets the newer one.
		if (getHandler().getVersion().compareTo("7")<0) return new AiTemplateReportParser6(getDefaultReportHandler());
		return new AiTemplateReportParser(getDefaultReportHandler(),resourceReader);
	}
	
}
