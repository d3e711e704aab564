/*
 * Report file writer that sends XML writing through AiTemplateBookParser, so the cells' Dash flags
 * are saved.
 */
package weldalin.jdbreport.design.model.xml;

import jdbreport.model.io.ReportWriter;

public class DbrWriter extends jdbreport.design.model.xml.DbrWriter {
	
	@Override
	protected ReportWriter createReportWriter() {
		return AiTemplateBookParser.createReportWriter(this);
	}
	
}
