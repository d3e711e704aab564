package weldalin.jdbreport.books;

import weldalin.jdbreport.view.ReportPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;

import jdbreport.grid.ReportAction;
import jdbreport.model.ReportBook;

/**
 * Report pane for books whose save command goes to a listener supplied by the caller instead of
 * ReportPane's own saving. It also holds the Report that goes with the current ReportBook.
 */
public class BookReportPane extends ReportPane
{
  private static final long serialVersionUID = 1L;
  
  private Report report;
  private ActionListener actionListener;

  public BookReportPane (ActionListener al)
  {
    super (null);
    actionListener = al;
  }
  
  /**
   * Creates the action once and reuses it after that. It starts disabled. On each save it calls
   * the caller's listener and then clears the dirty flag, so the pane counts as saved even if the
   * listener fails to save anything.
   */
  @Override
  protected Action getSaveAction () 
  {
    if (saveAction == null) 
    {
      saveAction = new ReportAction.BasedAction ("save")
      {
        private static final long serialVersionUID = 1L;

        public void actionPerformed (ActionEvent e) 
        {
          actionListener.actionPerformed (e);
          resetDirty ();
        }
      };
      saveAction.setEnabled (false);
    }
    return saveAction;
  }  
  
  /**
   * Stores the report before installing the book, so getReport matches the book that is shown.
   */
  public void setReport (Report report, ReportBook reportBook)
  {
    this.report = report;
    setReportBook (reportBook);
  }
  
  public Report getReport ()
  {
    return report;
  }
  
  /**
   * This pane supplies no open-book button and returns null.
   */
  protected JButton createOpenBookButton () 
  {
    return null;
  }
}
