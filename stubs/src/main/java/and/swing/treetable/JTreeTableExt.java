// Stand-in for the and library's Swing component JTreeTableExt: a JTreeTable whose tree column is shaded like JTableExt's cells that cannot be edited.
package and.swing.treetable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.tree.TreeModel;

public class JTreeTableExt extends JTreeTable {

	private static final long serialVersionUID = 1L;

	public JTreeTableExt(TreeTableModel treeTableModel) {
		super(treeTableModel);
	}

	@Override
	protected TreeTableCellRenderer createDefaultCellRenderer(TreeTableModel treeTableModel) {
		return createDefaultCellRendererExt(treeTableModel);
	}

	/** The tree of the tree column; a subclass may give its own. */
	protected TreeTableExtCellRenderer createDefaultCellRendererExt(TreeTableModel treeTableModel) {
		return new TreeTableExtCellRenderer(this, treeTableModel);
	}

	/** The tree column's tree: its background is the table's colour for cells that cannot be edited. */
	public static class TreeTableExtCellRenderer extends TreeTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public TreeTableExtCellRenderer(JTreeTableExt treeTable, TreeModel model) {
			super(treeTable, model);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSelected && treeTable.getNotEditedColor() != null && !table.isCellEditable(row, column)) {
				setBackground(treeTable.getNotEditedColor());
			}
			return this;
		}
	}
}
