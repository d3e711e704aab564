/*
 * Sheet parser for version 7 and later that has each cell read by a TemplateCellHandler, so the
 * Dash flag is restored along with the base template cell data.
 */
package weldalin.jdbreport.design.model.xml;

import jdbreport.design.model.xml.TemplateReportParser;
import jdbreport.model.Cell;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.xml.CellParser;
import jdbreport.model.io.xml.DefaultReaderHandler;

public class AiTemplateReportParser extends TemplateReportParser{

	public AiTemplateReportParser(DefaultReaderHandler reportHandler,
			ResourceReader resourceReader) {
		super(reportHandler, resourceReader);
	}
	
	/**
	 * Called once per cell and passes the resource reader on to that cell's handler.
	 */
	protected CellParser createCellHandler(Cell cell) {
		return new TemplateCellHandler(getDefaultReportHandler(), cell, getResourceReader());
	}
	
}
