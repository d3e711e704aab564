// Stand-in for the and library's Swing component Section: a titled panel whose content a click on the title shows or hides.
package and.swing.section;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * A title bar (icon, title and a tool bar) over a client panel. A click on the title expands or
 * collapses the client panel and tells the {@link SectionListener}s.
 */
public class Section extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel titlePanel;
	private final JLabel titleLabel;
	private final JToolBar toolBar;
	private final JPanel clientPanel;
	private boolean expanded = true;
	private Icon expandedIcon = new ArrowIcon(true);
	private Icon collapseIcon = new ArrowIcon(false);
	private int expandedHeight;

	public Section() {
		this("", true);
	}

	public Section(String title) {
		this(title, true);
	}

	public Section(String title, boolean expanded) {
		super(new BorderLayout());
		titleLabel = new JLabel(title);
		titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 6));
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setOpaque(false);
		toolBar.setBorderPainted(false);
		titlePanel = new JPanel(new BorderLayout());
		titlePanel.add(titleLabel, BorderLayout.WEST);
		titlePanel.add(toolBar, BorderLayout.CENTER);
		titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));
		clientPanel = new JPanel(new BorderLayout());
		super.add(titlePanel, BorderLayout.NORTH);
		super.add(clientPanel, BorderLayout.CENTER);
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setExpanded(!isExpanded());
			}
		});
		this.expanded = expanded;
		clientPanel.setVisible(expanded);
		updateIcon();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public JLabel getTitleLabel() {
		return titleLabel;
	}

	/** The panel (BorderLayout) that holds the section's content. */
	public JPanel getClientPanel() {
		return clientPanel;
	}

	/** The tool bar in the title line. */
	public JToolBar getToolBar() {
		return toolBar;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Shows or hides the content; a change is told to the listeners. */
	public void setExpanded(boolean expand) {
		if (expand == expanded) {
			return;
		}
		if (!expand && clientPanel.isShowing()) {
			expandedHeight = clientPanel.getHeight();
		}
		expanded = expand;
		clientPanel.setVisible(expand);
		if (expand) {
			expandedHeight = clientPanel.getPreferredSize().height;
		}
		updateIcon();
		revalidate();
		repaint();
		fireSectionStateChange(new SectionEvent(this, expand, expandedHeight));
	}

	/** The icon shown while expanded. */
	public void setExpandedIcon(Icon icon) {
		expandedIcon = icon;
		updateIcon();
	}

	/** The icon shown while collapsed. */
	public void setCollapseIcon(Icon icon) {
		collapseIcon = icon;
		updateIcon();
	}

	private void updateIcon() {
		titleLabel.setIcon(expanded ? expandedIcon : collapseIcon);
	}

	public void addSectionListener(SectionListener l) {
		listenerList.add(SectionListener.class, l);
	}

	public void removeSectionListener(SectionListener l) {
		listenerList.remove(SectionListener.class, l);
	}

	protected void fireSectionStateChange(SectionEvent e) {
		for (SectionListener l : listenerList.getListeners(SectionListener.class)) {
			l.sectionStateChange(e);
		}
	}

	/** A small triangle: down when expanded, right when collapsed. */
	private static class ArrowIcon implements Icon {
		private final boolean down;

		ArrowIcon(boolean down) {
			this.down = down;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.getForeground());
			if (down) {
				g.fillPolygon(new int[] { x + 1, x + 9, x + 5 }, new int[] { y + 3, y + 3, y + 8 }, 3);
			} else {
				g.fillPolygon(new int[] { x + 3, x + 3, x + 8 }, new int[] { y + 1, y + 9, y + 5 }, 3);
			}
		}

		public int getIconWidth() {
			return 10;
		}

		public int getIconHeight() {
			return 10;
		}
	}
}
