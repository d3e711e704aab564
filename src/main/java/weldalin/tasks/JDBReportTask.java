/*
 * A report task view whose only constructor passes the report file, the data set list and the
 * variables map unchanged to JDBReportTaskView.
 */
package weldalin.tasks;

import weldalin.jdbreport.JDBReportTaskView;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import jdbreport.source.ReportDataSet;

public class JDBReportTask extends JDBReportTaskView
{
	public JDBReportTask(File file, Collection<ReportDataSet> dataSetList, Map<Object, Object> vars) {
		super(file, dataSetList, vars);
	}
	
}
