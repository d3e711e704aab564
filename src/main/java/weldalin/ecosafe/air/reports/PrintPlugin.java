/*
 * Abstract base for print plugins: subclasses supply a title, a number and ext-mode choices, and
 * build a ReportEditor either directly from report numbers or from a ReportData made by
 * getReportData. The shell, task params and ext mode are plain fields, set through setters, for
 * subclasses to read.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.jdbreport.view.ReportEditor;

import java.util.List;

public abstract class  PrintPlugin {
	
	protected  TaskShell shell;
	
	protected TaskParams taskParams;
	
	/**
	 * Stays null until setExt is called.
	 */
	protected String extMode = null;
	
	public abstract String getTitle();
	
	public abstract String getNumber();
	
	public abstract List<String> getExtModeList();
	
	public abstract ReportEditor getReport(List<String> numbers, boolean separate); 
	
	/**
	 * Формирует данные отчета для указанных номеров
	 * @param numbers - номера отчета
	 * @return ReportData - данные отчета
	 */
	public abstract ReportData getReportData(List<String> numbers);

	public abstract ReportEditor getReport(ReportData data, boolean separate);
	
	public void setShell(TaskShell shell) {
		this.shell = shell;
	}

	public void setParam(TaskParams params) {
		this.taskParams = params;
	}
	
	
	public void setExt(String ext) {
		this.extMode =  ext;
	}
	
	public String getExt() {
		return extMode;
	}


}
