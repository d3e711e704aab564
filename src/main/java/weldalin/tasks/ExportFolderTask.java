/*
 * A folder view whose availability depends on the controller's byReg flag: when it is set, the
 * view is offered only with no nature user selected, otherwise only with one selected.
 */
package weldalin.tasks;

import weldalin.common.FolderTaskView;
import weldalin.gias.tree.ExportItemController;

public class ExportFolderTask extends FolderTaskView
{
	private boolean byReg() {
		return ((ExportItemController) getTaskController()).byReg();
	}

	public boolean isAllowed() {
		if (byReg()) {
			return getTaskShell().getNatureUser() == null;
		} else {
			return getTaskShell().getNatureUser() != null;
		}
	}
}
