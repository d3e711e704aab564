/*
 * Report editor panel that adds icon-only export, open-book and print-sheet buttons to the
 * standard toolbar and can switch off printing, saving and export. The static block sets the
 * default cell style and registers the docx format once, when the class loads. When a TaskShell is
 * set, the "open_book" command finds the book controller through the service locator and shows a
 * book view for the current report. Without a shell the open-book action stays disabled and the
 * command does nothing.
 */
package weldalin.jdbreport.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskShell;
import weldalin.jdbreport.books.BookTaskController;
import weldalin.jdbreport.books.BookTaskView;
import weldalin.jdbreport.model.AiCellStyle;
import weldalin.jdbreport.model.AiReportBook;

import and.properties.XMLProperties;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jdbreport.grid.ReportResources;
import jdbreport.util.Utils;
import jdbreport.view.ReportEditorPane;

public class ReportPane extends ReportEditorPane {

   private static final long serialVersionUID = 1L;

   public static final String bookService = "weldalin.ecosafe/weldalin.jdbreport.books.BookTaskController";

   /**
    * A static flag, so it affects every pane at once; while it is true, print, printSheet and
    * exportToCalc do nothing and saveAs returns false.
    */
   public static boolean DEMO = false;

   static {
      AiCellStyle.initDefaultStyle();
      AiReportBook.addDocxFormat();
   }

   private JButton exportButton;
   private JButton printSheetButton;
   private Action openBookAction;
   private TaskShell taskShell;

   public ReportPane(XMLProperties p) {
      super(p);
      // The indexes are toolbar positions, and each insert shifts the later components, so the
      // order of these calls decides where each button ends up.
      getStandartBar().add(getExportButton(), 2);
      JButton button = createOpenBookButton();
      if(button!=null)
         getStandartBar().add(button, 3);
      getStandartBar().add(getPrintSheetButton(), 5);
      getStandartBar().setBorder(BorderFactory.createEtchedBorder());
      getFormatBar().setBorder(BorderFactory.createEtchedBorder());
   }

   public TaskShell getTaskShell() {
      return taskShell;
   }

   /**
    * openBookAction was already created by createOpenBookButton in the constructor; here it is
    * enabled only when the shell is non-null.
    */
   public void setTaskShell(TaskShell taskShell) {
      this.taskShell = taskShell;
      this.openBookAction.setEnabled(taskShell!=null);
   }

   public void printSheet() {
      if(!DEMO)
         super.printSheet();
   }

   public void print() {
      if(!DEMO)
         super.print();
   }

   /**
    * Returning false lets callers treat a save under DEMO as a failed save.
    */
   public boolean saveAs(File file) {
      if (DEMO)
         return false;
      else
         return super.saveAs(file);
   }

   protected void exportToCalc() {
      if(!DEMO)
         super.exportToCalc();
   }

   public Action getOpenAction() {
      return super.getOpenAction();
   }

   /**
    * Left empty on purpose, so the about command shows nothing.
    */
   protected void showAbout() {
   }

   protected JPanel createCoolBar() {
      JPanel coolBar = super.createCoolBar();
      coolBar.setBorder(BorderFactory.createMatteBorder(0,0,1, 0, Color.gray.brighter()));
      return coolBar;
   }

   protected Icon getTabbedIcon() {
      return ReportResources.getInstance().getIcon("/weldalin/jdbreport/resources/page.png");
   }

   public JMenuBar createJMenuBar() {
      return super.createJMenuBar();
   }

   private Action getOpenBookAction(){
      if (openBookAction == null) {
         openBookAction = new EcosafeBaseAction("open_book", this);
      }
      return openBookAction;
   }

   protected JButton createOpenBookButton(){
     JButton button = new JButton(getOpenBookAction());
     // Clearing the text leaves only the action's icon on the button.
     button.setText("");
     return button;
   }

   private JButton getExportButton() {
      if (exportButton == null) {
         exportButton = new JButton(getSaveAsAction());
         exportButton.setText("");
      }
      return exportButton;
   }

   private JButton getPrintSheetButton() {
      if (printSheetButton == null) {
         printSheetButton = new JButton(getPrintSheetAction());
         printSheetButton.setText("");
      }
      return printSheetButton;
   }

   public String getCaption() {
      return "Отчет ";
   }

   /**
    * Errors from opening a book are shown through Utils.showError instead of being thrown to the
    * event dispatcher; all other commands go to the superclass.
    */
   public void actionPerformed(ActionEvent e) {
      if("open_book".equals(e.getActionCommand())){
         try {
            openBook();
         }
         catch (WeldalinException ex) {
            Utils.showError(ex);
         }
      }
      else
         super.actionPerformed(e);
   }

   /**
    * If a view already exists for the controller it is reused; otherwise a new one is created and
    * wired to the shell and the controller. Errors from the service lookup are rethrown as
    * WeldalinException.
    */
   private void openBook() throws WeldalinException {
      if(getTaskShell()!=null){
         BookTaskController taskController;
         try {
            taskController = (BookTaskController) ServiceLocatorFactory.getLocator().getService(bookService);
         }
         catch (ServiceLocatorException ex) {
            throw new WeldalinException(ex);
         }
         BookTaskView view = (BookTaskView) getTaskShell().findView(taskController);
         if(view==null){
            view = new BookTaskView();
            view.setTaskShell(getTaskShell());
            view.setTaskController(taskController);
         }
         // The window that holds this pane is hidden before the book view appears. Inside a Dialog
         // the view is shown modally; otherwise it is added to the shell, and the book is set on
         // the view that addView returns, or skipped if that view is null.
         Window w = SwingUtilities.getWindowAncestor(this);
         w.setVisible(false);
         if(w instanceof Dialog){
            view.setReportBook(getReportBook());
            getTaskShell().showModal(view);
         }
         else{
           view = (BookTaskView) getTaskShell().addView(view);
           if(view!=null){
              view.setReportBook(getReportBook());
           }
         }
      }
   }
}
