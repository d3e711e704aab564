// Stand-in for the and library's Swing component EclipseTabbedPane: a tabbed pane whose tabs have a close button; listeners may refuse the close.
package and.swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.BasicStroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class EclipseTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public EclipseTabbedPane() {
		super(TOP, SCROLL_TAB_LAYOUT);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isMiddleMouseButton(e)) {
					int i = indexAtLocation(e.getX(), e.getY());
					if (i >= 0) {
						closeTab(i);
					}
				}
			}
		});
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		if (getTabComponentAt(index) == null) {
			setTabComponentAt(index, new CloseTab());
		}
	}

	public void addClosingTabListener(ClosingTabListener l) {
		listenerList.add(ClosingTabListener.class, l);
	}

	public void removeClosingTabListener(ClosingTabListener l) {
		listenerList.remove(ClosingTabListener.class, l);
	}

	/** Asks the listeners; the first that refuses stops the others. */
	protected boolean fireClosingTab(int index) {
		ClosingTabEvent e = new ClosingTabEvent(this, index);
		ClosingTabListener[] ls = listenerList.getListeners(ClosingTabListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			if (!ls[i].closingTab(e)) {
				return false;
			}
		}
		return true;
	}

	/** Closes the tab unless a listener refuses; @return whether it closed */
	public boolean closeTab(int index) {
		if (index < 0 || index >= getTabCount()) {
			return false;
		}
		if (!fireClosingTab(index)) {
			return false;
		}
		removeTabAt(index);
		return true;
	}

	/** The title (with the tab's icon) and a close button. */
	private class CloseTab extends JPanel {
		private static final long serialVersionUID = 1L;

		CloseTab() {
			super(new FlowLayout(FlowLayout.LEFT, 2, 0));
			setOpaque(false);
			JLabel label = new JLabel() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getText() {
					int i = indexOfTabComponent(CloseTab.this);
					return i >= 0 ? getTitleAt(i) : "";
				}

				@Override
				public Icon getIcon() {
					int i = indexOfTabComponent(CloseTab.this);
					return i >= 0 ? getIconAt(i) : null;
				}
			};
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
			add(label);
			JButton close = new JButton() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setStroke(new BasicStroke(2));
					g2.setColor(getModel().isRollover() ? java.awt.Color.RED : getForeground());
					int d = 4;
					g2.drawLine(d, d, getWidth() - d - 1, getHeight() - d - 1);
					g2.drawLine(getWidth() - d - 1, d, d, getHeight() - d - 1);
					g2.dispose();
				}
			};
			close.setPreferredSize(new java.awt.Dimension(15, 15));
			close.setToolTipText("Закрыть");
			close.setContentAreaFilled(false);
			close.setBorderPainted(false);
			close.setFocusable(false);
			close.setRolloverEnabled(true);
			close.addActionListener(e -> closeTab(indexOfTabComponent(CloseTab.this)));
			add(close);
		}
	}
}
