// Stand-in for the jdbreport library's TemplateReportParser: reads a sheet of a template file (version 7 and newer).
package jdbreport.design.model.xml;

import jdbreport.design.model.TemplateRow;
import jdbreport.model.Cell;
import jdbreport.model.TableRow;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.xml.CellParser;
import jdbreport.model.io.xml.DefaultReaderHandler;
import jdbreport.model.io.xml.ReportSheetParser;

import org.xml.sax.Attributes;

public class TemplateReportParser extends ReportSheetParser {

	public TemplateReportParser(DefaultReaderHandler reportHandler, ResourceReader resourceReader) {
		super(reportHandler, resourceReader);
	}

	protected CellParser createCellHandler(Cell cell) {
		return new TemplCellHandler(getDefaultReportHandler(), cell, getResourceReader());
	}

	protected void readRowAttributes(TableRow row, Attributes attributes) {
		if (row instanceof TemplateRow)
			((TemplateRow) row).setDataSetId(attributes.getValue("dataset"));
	}
}
