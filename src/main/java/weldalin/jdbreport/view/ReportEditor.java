/*
 * Report editor window that uses ReportPane as its client panel and gives it the TaskShell after
 * the superclass constructor has run.
 */
package weldalin.jdbreport.view;

import weldalin.common.TaskShell;

import java.io.File;

import jdbreport.util.Utils;
import jdbreport.view.ReportEditorPane;

public class ReportEditor extends jdbreport.view.ReportEditor {
   private static final long serialVersionUID = 1L;

   public ReportEditor(TaskShell taskShell) {
      super();
      // Only this constructor makes the shell the global error handler; the File and String
      // constructors leave Utils.errorHandler as it was.
      Utils.errorHandler = taskShell;
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportEditor(TaskShell taskShell, File file) {
      super(file);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportEditor(TaskShell taskShell, String fileName) {
      super(fileName);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   protected ReportEditorPane createClientPanel() {
     return new ReportPane(properties);
   }

   /**
    * The menu bar is taken from the pane instead of being built here.
    */
   protected void initMenu() {
      setJMenuBar(getReportPane().createJMenuBar());
   }
}
