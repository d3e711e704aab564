/*
 * Report dialog whose six constructors differ only in the owner type (Dialog or Frame) and in the
 * optional report file or file name passed to the superclass. After the superclass builds the
 * panel, each constructor hands the TaskShell to it. The cast to ReportPane depends on
 * getReportPane returning the panel that createClientPanel creates here.
 */
package weldalin.jdbreport.view;

import weldalin.common.TaskShell;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import jdbreport.view.ReportEditorPane;

public class ReportDialog extends jdbreport.view.ReportDialog {
   private static final long serialVersionUID = 1L;

   public ReportDialog(TaskShell taskShell, Dialog owner) {
      super(owner);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportDialog(TaskShell taskShell, Dialog owner, File file) {
      super(owner, file);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportDialog(TaskShell taskShell, Dialog owner, String fileName) {
      super(owner, fileName);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportDialog(TaskShell taskShell, Frame owner) {
      super(owner);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportDialog(TaskShell taskShell, Frame owner, File file) {
      super(owner, file);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   public ReportDialog(TaskShell taskShell, Frame owner, String fileName) {
      super(owner, fileName);
      ((ReportPane) getReportPane()).setTaskShell(taskShell);
   }

   /**
    * Returns the customised ReportPane so that the constructors' casts succeed.
    */
   protected ReportEditorPane createClientPanel() {
     return new ReportPane(properties);
   }

}
