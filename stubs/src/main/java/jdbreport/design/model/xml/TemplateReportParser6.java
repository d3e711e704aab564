// Stand-in for the jdbreport library's TemplateReportParser6: reads a sheet of a template file before version 7 (no pictures kept beside the file).
package jdbreport.design.model.xml;

import and.util.xml.XMLParser;

import jdbreport.design.model.TemplateRow;
import jdbreport.model.Cell;
import jdbreport.model.TableRow;
import jdbreport.model.io.xml.DefaultReaderHandler;
import jdbreport.model.io.xml.ReportSheetParser;

import org.xml.sax.Attributes;

public class TemplateReportParser6 extends ReportSheetParser {

	public TemplateReportParser6(DefaultReaderHandler reportHandler) {
		super(reportHandler, null);
	}

	protected XMLParser createCellHandler(Cell cell) {
		return new TemplCellHandler6(getDefaultReportHandler(), cell);
	}

	protected void readRowAttributes(TableRow row, Attributes attributes) {
		if (row instanceof TemplateRow)
			((TemplateRow) row).setDataSetId(attributes.getValue("dataset"));
	}
}
