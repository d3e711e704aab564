/*
 * Task view that shows a report built from a template file inside a task panel. The template file,
 * data sets and variables are fixed at construction, and createPanel passes them to
 * JDBReport.showReport with show=false. The hidden editor's root pane is then placed in the centre
 * of the panel.
 */
package weldalin.jdbreport;

import weldalin.common.AbstractTaskView;
import weldalin.common.EcoResources;
import weldalin.common.view.TaskPanel;
import weldalin.jdbreport.view.ReportEditor;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ReportDataSet;

public class JDBReportTaskView extends AbstractTaskView
{
  private File file;
  private Collection<ReportDataSet> dataSetList;
  private Map<Object, Object> vars;

  public JDBReportTaskView (File file, 
    Collection<ReportDataSet> dataSetList, Map<Object, Object> vars) 
  {
    this.file = file;
    this.dataSetList = dataSetList;
    this.vars = vars;
  }
  
  @Override
  protected Icon createIcon ()
  {
    return EcoResources.getInstance ().getIcon ("open_book.png");
  }  

  /**
   * Returns null instead of a panel when the editor cannot be built or the template fails to load;
   * the load exception is only printed.
   */
  @Override
  protected Object createPanel ()
  {
    TaskPanel panel = new TaskPanel (this);
    panel.setLayout (new BorderLayout ());
    try
    {
      // The vars map given to the constructor loses its "dbSource" entry here, in initDataSource.
      ReportEditor re = JDBReport.showReport (getTaskShell (), file, dataSetList, vars, false);
      if (re == null)
        return null;
      panel.add (re.getRootPane (), BorderLayout.CENTER);
      return panel;      
    }
    catch (LoadReportException ex)
    {
      ex.printStackTrace ();
      return null;
    }
  }
}
