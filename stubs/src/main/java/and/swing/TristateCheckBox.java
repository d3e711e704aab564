// Stand-in for the and library's Swing component TristateCheckBox: a check box with three states (0 clear, 1 checked, 2 partly) that a click steps through.
package and.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class TristateCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private int selectionState;

	public TristateCheckBox() {
		this(null);
	}

	public TristateCheckBox(String text) {
		super(text);
		setModel(new TristateModel());
		setIcon(new TristateIcon());
	}

	public void setSelectionState(int state) {
		selectionState = ((state % 3) + 3) % 3;
		((TristateModel) getModel()).setSelectedQuietly(selectionState == 1);
		repaint();
	}

	/** The next state after a click: 0, 1, 2, 0... */
	public void nextState() {
		setSelectionState(selectionState + 1);
	}

	/** A click steps the state instead of toggling checked/clear. */
	private class TristateModel extends JToggleButton.ToggleButtonModel {
		private static final long serialVersionUID = 1L;
		private boolean clicking;

		@Override
		public void setPressed(boolean b) {
			clicking = !b && isArmed() && isPressed() && isEnabled();
			try {
				super.setPressed(b);
			} finally {
				clicking = false;
			}
		}

		@Override
		public void setSelected(boolean b) {
			if (clicking) {
				clicking = false;
				nextState();
			} else {
				selectionState = b ? 1 : 0;
				super.setSelected(b);
			}
		}

		void setSelectedQuietly(boolean b) {
			super.setSelected(b);
		}
	}

	/** The look's check box, with a filled square for the partly checked state. */
	private class TristateIcon implements Icon {
		private Icon base() {
			Icon i = UIManager.getIcon("CheckBox.icon");
			return i;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon b = base();
			if (b != null) {
				b.paintIcon(c, g, x, y);
			}
			if (selectionState == 2) {
				int w = getIconWidth();
				int h = getIconHeight();
				g.setColor(isEnabled() ? getForeground() : java.awt.Color.GRAY);
				g.fillRect(x + w / 4 + 1, y + h / 4 + 1, w / 2 - 1, h / 2 - 1);
			}
		}

		public int getIconWidth() {
			Icon b = base();
			return b == null ? 13 : b.getIconWidth();
		}

		public int getIconHeight() {
			Icon b = base();
			return b == null ? 13 : b.getIconHeight();
		}
	}
}
