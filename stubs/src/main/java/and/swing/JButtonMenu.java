// Stand-in for the and library's Swing component JButtonMenu: a menu bar entry that runs its action when clicked, like a button.
package and.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class JButtonMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private final Action buttonAction;

	public JButtonMenu(Action action) {
		super(action);
		this.buttonAction = action;
	}

	/** The left button opens no popup: its release over the entry runs the action, as a button's click. */
	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)
				|| (e.getID() != MouseEvent.MOUSE_PRESSED && e.getID() != MouseEvent.MOUSE_RELEASED)) {
			super.processMouseEvent(e);
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && contains(e.getPoint())) {
			doClick(0);
		}
	}

	@Override
	public void doClick(int pressTime) {
		if (isEnabled()) {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			buttonAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					(String) buttonAction.getValue(Action.ACTION_COMMAND_KEY)));
		}
	}
}
