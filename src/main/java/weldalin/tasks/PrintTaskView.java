/*
 * Print task view without a panel: showing it asks the task controller, cast to PrintController,
 * for a ReportBook and opens that book in a ReportEditor.
 */
package weldalin.tasks;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.ecosafe.air.reports.PrintController;
import weldalin.jdbreport.view.ReportEditor;

import javax.swing.Icon;

import jdbreport.model.ReportBook;

public class PrintTaskView extends AbstractTaskView {


	@Override
	protected Icon createIcon() {
		return EcoResources.getInstance().getIcon("report.gif");
	}

	@Override
	protected Object createPanel() {
		// Returns no embedded panel, because showView displays the output in its own ReportEditor
		// window.
		return null;
	}
	
	
	@Override
	public void showView(int position) throws WeldalinException {
		try {
			ReportBook reportBook = ((PrintController)getTaskController()).printReport(getTaskParams());

			// A null book opens no editor, and nothing is shown.
			if(reportBook != null) {
			  ReportEditor re = new ReportEditor(getTaskShell());
				
				re.setReportBook(reportBook);
				re.setVisible(true);
			}

		} catch (WeldalinException e) {
			// Errors go to the shell's error display instead of reaching the caller.
			getTaskShell().showError(e);
		}
	}

}
