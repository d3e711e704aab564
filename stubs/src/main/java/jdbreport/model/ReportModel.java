// Stand-in for the jdbreport library's ReportModel: what a sheet of a report book offers.
package jdbreport.model;

import javax.swing.table.TableModel;

public interface ReportModel extends TableModel {

	String getReportCaption();

	void setReportCaption(String caption);

	Cell getReportCell(int row, int column);

	TableRowModel getRowModel();
}
