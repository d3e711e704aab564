// Stand-in for the and library's Swing component GroupableTableHeader: a table header with ColumnGroup cells spanning several columns above their own.
package and.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	private final List<ColumnGroup> groups = new ArrayList<ColumnGroup>();

	public GroupableTableHeader(TableColumnModel model) {
		super(model);
		setReorderingAllowed(false);
	}

	@Override
	public void updateUI() {
		setUI(new GroupableTableHeaderUI());
		TableCellRenderer r = getDefaultRenderer();
		if (r instanceof Component) {
			javax.swing.SwingUtilities.updateComponentTreeUI((Component) r);
		}
	}

	@Override
	public void setReorderingAllowed(boolean b) {
		// columns under a group must stay side by side
		super.setReorderingAllowed(false);
	}

	/** Adds a top-level group. */
	public void addColumnGroup(ColumnGroup group) {
		groups.add(group);
		resizeAndRepaint();
	}

	/** Takes all groups away. */
	public void clearColumnGroup() {
		groups.clear();
		resizeAndRepaint();
	}

	/** The groups over the column, top-level first; empty when it is in none. */
	public List<ColumnGroup> getColumnGroups(TableColumn column) {
		List<ColumnGroup> path = new ArrayList<ColumnGroup>();
		for (ColumnGroup g : groups) {
			if (g.pathTo(column, path)) {
				return path;
			}
		}
		return path;
	}

	/** Paints the group cells above the columns' own cells. */
	static class GroupableTableHeaderUI extends BasicTableHeaderUI {

		private GroupableTableHeader gheader() {
			return (GroupableTableHeader) header;
		}

		private Component columnComponent(JTable table, TableColumn column, int viewIndex) {
			TableCellRenderer r = column.getHeaderRenderer();
			if (r == null) {
				r = header.getDefaultRenderer();
			}
			return r.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, viewIndex);
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			JTable table = header.getTable();
			TableColumnModel cm = header.getColumnModel();
			if (table == null || cm.getColumnCount() == 0) {
				return;
			}
			Rectangle clip = g.getClipBounds();
			int height = header.getHeight();
			Map<ColumnGroup, Rectangle> done = new IdentityHashMap<ColumnGroup, Rectangle>();
			TableColumn dragged = header.getDraggedColumn();
			int x = 0;
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn column = cm.getColumn(i);
				int w = column.getWidth();
				int y = 0;
				for (ColumnGroup group : gheader().getColumnGroups(column)) {
					Rectangle r = done.get(group);
					if (r == null) {
						Dimension d = group.getSize(table);
						r = new Rectangle(x, y, d.width, d.height);
						done.put(group, r);
						if (clip == null || r.intersects(clip)) {
							rendererPane.paintComponent(g, group.rendererComponent(table), header, r.x, r.y, r.width,
									r.height, true);
						}
					}
					y += r.height;
				}
				Rectangle cell = new Rectangle(x, y, w, height - y);
				if (column != dragged && (clip == null || cell.intersects(clip))) {
					rendererPane.paintComponent(g, columnComponent(table, column, i), header, cell.x, cell.y,
							cell.width, cell.height, true);
				}
				x += w;
			}
			rendererPane.removeAll();
		}

		/** The tallest stack of group cells and column cell. */
		private int headerHeight() {
			JTable table = header.getTable();
			TableColumnModel cm = header.getColumnModel();
			int height = 0;
			for (int i = 0; i < cm.getColumnCount(); i++) {
				TableColumn column = cm.getColumn(i);
				int h = table == null ? 16 : columnComponent(table, column, i).getPreferredSize().height;
				if (table != null) {
					for (ColumnGroup group : gheader().getColumnGroups(column)) {
						h += group.getSize(table).height;
					}
				}
				height = Math.max(height, h);
			}
			return height;
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			long width = 0;
			TableColumnModel cm = header.getColumnModel();
			for (int i = 0; i < cm.getColumnCount(); i++) {
				width += cm.getColumn(i).getPreferredWidth();
			}
			return new Dimension((int) Math.min(width, Integer.MAX_VALUE), headerHeight());
		}
	}
}
