// Stand-in for the jdbreport library's TemplateRow: a template row; its data set (if any) repeats it for each data row.
package jdbreport.design.model;

import jdbreport.model.Cell;
import jdbreport.model.TableRow;

public class TemplateRow extends TableRow {
	private static final long serialVersionUID = 1L;

	/** The data set the row repeats over ("a", or "a.b" for the rows of b inside each row of a); null = found from the cells. */
	private String dataSetId;

	public TemplateRow(int colcount) {
		super(colcount);
	}

	protected Cell createDefaultCell() {
		return new TemplateReportCell();
	}

	public String getDataSetId() {
		return dataSetId;
	}

	public void setDataSetId(String dataSetId) {
		this.dataSetId = dataSetId == null || dataSetId.trim().length() == 0 ? null : dataSetId.trim();
	}
}
