// Stand-in for the jdbreport library's TemplateModel: a sheet of a template, with the book's variables, functions and sources.
package jdbreport.design.model;

import java.util.List;
import java.util.Map;

import jdbreport.model.CellStyle;
import jdbreport.model.JReportModel;
import jdbreport.model.TableRowModel;
import jdbreport.source.JdbcReportSource;

public class TemplateModel extends JReportModel {
	private static final long serialVersionUID = 1L;

	private Map<Object, Object> vars;
	private Map<String, CellFunctionObject> functionsList;
	private List<JdbcReportSource> sourcesList;

	public TemplateModel(Map<Object, CellStyle> styleList) {
		super(styleList);
	}

	protected TableRowModel createRowModel() {
		return new TemplateRowModel(this);
	}

	public Map<Object, Object> getVars() {
		return vars;
	}

	protected void setVars(Map<Object, Object> vars) {
		this.vars = vars;
	}

	public Map<String, CellFunctionObject> getFunctionsList() {
		return functionsList;
	}

	protected void setFunctionsList(Map<String, CellFunctionObject> functionsList) {
		this.functionsList = functionsList;
	}

	public List<JdbcReportSource> getSourcesList() {
		return sourcesList;
	}

	protected void setSourcesList(List<JdbcReportSource> sourcesList) {
		this.sourcesList = sourcesList;
	}
}
