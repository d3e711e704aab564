// Stand-in for the jdbreport library's ReportAction: actions of the report editor.
package jdbreport.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class ReportAction {

	/** An action named by a key of ReportResources (text and icon), its key as action command. */
	public static class BasedAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private final ActionListener listener;

		public BasedAction(String name) {
			this(name, null);
		}

		public BasedAction(String name, ActionListener listener) {
			this.listener = listener;
			ReportResources res = ReportResources.getInstance();
			putValue(NAME, res.getString(name));
			putValue(SHORT_DESCRIPTION, res.getString(name));
			putValue(SMALL_ICON, res.getIcon(name));
			putValue(ACTION_COMMAND_KEY, name);
		}

		public void actionPerformed(ActionEvent e) {
			if (listener != null)
				listener.actionPerformed(e);
		}
	}
}
