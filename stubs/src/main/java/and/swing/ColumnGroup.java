// Stand-in for the and library's Swing component ColumnGroup: a header cell over several columns (or groups) of a GroupableTableHeader.
package and.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnGroup {

	private final List<Object> members = new ArrayList<Object>();
	private Object headerValue;
	private int preferredHeight = -1;

	public ColumnGroup(String text) {
		this.headerValue = text;
	}

	/** Adds a TableColumn or a ColumnGroup under this group. */
	public void add(Object member) {
		if (member instanceof TableColumn || member instanceof ColumnGroup) {
			members.add(member);
		}
	}

	/**
	 * Puts into path the groups from this one down to the column and returns true, or returns
	 * false when the column is not under this group.
	 */
	boolean pathTo(TableColumn column, List<ColumnGroup> path) {
		path.add(this);
		for (Object m : members) {
			if (m == column) {
				return true;
			}
			if (m instanceof ColumnGroup && ((ColumnGroup) m).pathTo(column, path)) {
				return true;
			}
		}
		path.remove(path.size() - 1);
		return false;
	}

	/** Whether the column is under this group at some depth. */
	boolean contains(TableColumn column) {
		return pathTo(column, new ArrayList<ColumnGroup>());
	}

	/** The component that paints this group's cell in the table's header. */
	Component rendererComponent(JTable table) {
		JTableHeader header = table.getTableHeader();
		TableCellRenderer r = header.getDefaultRenderer();
		return r.getTableCellRendererComponent(table, headerValue, false, false, -1, -1);
	}

	/** Fixes the height of the group's cell; below 0 lets the cell's text decide it. */
	public void setPreferredHeight(int height) {
		this.preferredHeight = height;
	}

	/** The fixed height of the group's cell, or the height its text needs in a header. */
	public int getPreferredHeight() {
		if (preferredHeight >= 0) {
			return preferredHeight;
		}
		javax.swing.JLabel label = new javax.swing.JLabel(headerValue == null ? " " : headerValue.toString());
		java.awt.Font font = javax.swing.UIManager.getFont("TableHeader.font");
		if (font != null) {
			label.setFont(font);
		}
		return label.getPreferredSize().height + 4;
	}

	/** Width: the sum of its columns' widths in the table; height: its own cell's height. */
	public Dimension getSize(JTable table) {
		int width = 0;
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn c = table.getColumnModel().getColumn(i);
			if (contains(c)) {
				width += c.getWidth();
			}
		}
		int height = preferredHeight >= 0 ? preferredHeight : rendererComponent(table).getPreferredSize().height;
		return new Dimension(width, height);
	}
}
