/*
 * Sheet parser for formats before version 7. It differs from its parent only in giving each cell
 * to TemplateCellHandler6, which also reads the Dash element.
 */
package weldalin.jdbreport.design.model.xml;

import and.util.xml.XMLParser;

import jdbreport.design.model.xml.TemplateReportParser6;
import jdbreport.model.Cell;
import jdbreport.model.io.xml.DefaultReaderHandler;

public class AiTemplateReportParser6 extends TemplateReportParser6 {
	
	public AiTemplateReportParser6(DefaultReaderHandler reportHandler) {
		super(reportHandler);
	}
	
	protected XMLParser createCellHandler(Cell cell) {
		return new TemplateCellHandler6(getDefaultReportHandler(),cell);
	}

}
