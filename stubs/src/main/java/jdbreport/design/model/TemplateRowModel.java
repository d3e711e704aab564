// Stand-in for the jdbreport library's TemplateRowModel: the rows of a template sheet.
package jdbreport.design.model;

import jdbreport.model.JReportModel;
import jdbreport.model.TableRow;
import jdbreport.model.TableRowModel;

public class TemplateRowModel extends TableRowModel {
	private static final long serialVersionUID = 1L;

	public TemplateRowModel(JReportModel reportModel) {
		super(reportModel);
	}

	public TableRow createTableRow() {
		return new TemplateRow(getColCount());
	}
}
