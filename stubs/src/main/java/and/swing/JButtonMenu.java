// Stand-in for the and library's Swing component JButtonMenu: a menu bar entry that runs its action when clicked, like a button.
package and.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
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
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && contains(e.getPoint()) && isEnabled()) {
					MenuSelectionManager.defaultManager().clearSelectedPath();
					buttonAction.actionPerformed(new ActionEvent(JButtonMenu.this, ActionEvent.ACTION_PERFORMED,
							(String) buttonAction.getValue(Action.ACTION_COMMAND_KEY)));
				}
			}
		});
	}
}
