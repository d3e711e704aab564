package weldalin.jdbreport;

import weldalin.common.AbstractTaskController;

/**
 * Task controller for the printed-form task, registered under the name "JDBReportTask".
 */
public class JDBReportTaskControllerBean extends AbstractTaskController 
  implements JDBReportTaskController
{
  public JDBReportTaskControllerBean ()
  {
    // Sets the order value 50 for this task.
    setOrder (50f);
  }

  @Override
  public String getTitle ()
  {
    return "Печатная форма";
  }
  
  @Override
  public String getTaskName ()
  {
    return "JDBReportTask";
  }
}
