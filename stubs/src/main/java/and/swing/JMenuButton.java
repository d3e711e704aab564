// Stand-in for the and library's Swing component JMenuButton: a button that opens a popup menu when clicked in its menu zone.
package and.swing;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * The menu zone is the share (0..1) of the button's width, on the right, where a press opens the
 * menu instead of running the button's action; 1 opens the menu anywhere on the button.
 */
public class JMenuButton extends JButton {

	private static final long serialVersionUID = 1L;

	private JPopupMenu menu;
	private float menuZone = 0.25f;

	public JMenuButton() {
		super();
	}

	public JMenuButton(String text) {
		super(text);
	}

	public JMenuButton(Icon icon) {
		super(icon);
	}

	public JMenuButton(String text, Icon icon) {
		super(text, icon);
	}

	public JMenuButton(Action action) {
		super(action);
	}

	/** The button's menu, made empty when none was set. */
	public JPopupMenu getDropMenu() {
		if (menu == null) {
			menu = new JPopupMenu();
		}
		return menu;
	}

	public void setMenu(JPopupMenu menu) {
		this.menu = menu;
	}

	public void setMenuZone(float menuZone) {
		this.menuZone = menuZone;
	}

	private boolean inMenuZone(MouseEvent e) {
		return menu != null && menu.getComponentCount() > 0 && e.getX() >= getWidth() * (1f - menuZone);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled() && e.getButton() == MouseEvent.BUTTON1 && inMenuZone(e)) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				if (menu.isVisible()) {
					menu.setVisible(false);
				} else {
					menu.show(this, 0, getHeight());
				}
			}
			// the button's own action does not run for a press in the menu zone
			if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED
					|| e.getID() == MouseEvent.MOUSE_CLICKED) {
				return;
			}
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (menu != null && menu.getComponentCount() > 0) {
			// a small arrow at the right shows that the button has a menu
			int x = getWidth() - 9;
			int y = getHeight() / 2 - 1;
			g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
			g.fillPolygon(new int[] { x, x + 6, x + 3 }, new int[] { y, y, y + 3 }, 3);
		}
	}
}
