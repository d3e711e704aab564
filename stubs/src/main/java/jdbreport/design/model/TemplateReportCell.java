// Stand-in for the jdbreport library's TemplateReportCell: a cell of a template with its expression text and template properties.
package jdbreport.design.model;

import jdbreport.model.Cell;

public class TemplateReportCell extends Cell implements CellObject {
	private static final long serialVersionUID = 1L;

	private int type = TYPE_DEFAULT;
	private String functionName;
	private int totalFunction = TOTAL_NONE;
	private boolean notRepeate;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName == null || functionName.length() == 0 ? null : functionName;
	}

	public int getTotalFunction() {
		return totalFunction;
	}

	public void setTotalFunction(int totalFunction) {
		this.totalFunction = totalFunction;
	}

	public boolean isNotRepeate() {
		return notRepeate;
	}

	public void setNotRepeate(boolean notRepeate) {
		this.notRepeate = notRepeate;
	}
}
