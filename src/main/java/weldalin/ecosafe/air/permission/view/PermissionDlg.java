/*
 * Dialog that shows a given task panel in a window owned by a frame, passing both straight to
 * JViewDialog.
 */
package weldalin.ecosafe.air.permission.view;

import weldalin.common.view.JViewDialog;
import weldalin.common.view.TaskPanel;

import java.awt.Frame;

public class PermissionDlg extends JViewDialog {
	private static final long serialVersionUID = 1L;

	public PermissionDlg(Frame owner, TaskPanel view) {
		super(owner, view);
	}
}
