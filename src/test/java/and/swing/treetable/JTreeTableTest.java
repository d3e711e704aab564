package and.swing.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

	/** Column 0 the tree, column 1 the length of the node's name. */
	static class NamesModel extends AbstractTreeTableModel {
		NamesModel(TreeNode root) {
			super(root);
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "name" : "length";
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? TreeTableModel.class : Integer.class;
		}

		public Object getValueAt(Object node, int column) {
			return column == 0 ? node : Integer.valueOf(node.toString().length());
		}

		public Object getChild(Object parent, int index) {
			return ((TreeNode) parent).getChildAt(index);
		}

		public int getChildCount(Object parent) {
			return ((TreeNode) parent).getChildCount();
		}
	}

	@Test
	void expandingANodeAddsItsChildrenAsRowsAndSelectionFollowsTheTree() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
			DefaultMutableTreeNode a = new DefaultMutableTreeNode("alpha");
			a.add(new DefaultMutableTreeNode("a1"));
			a.add(new DefaultMutableTreeNode("a22"));
			root.add(a);
			root.add(new DefaultMutableTreeNode("beta"));
			JTreeTable table = new JTreeTable(new NamesModel(root));
			table.getTree().expandRow(0);
			assertEquals(3, table.getRowCount()); // root, alpha, beta

			table.setRowSelectionInterval(2, 2);
			assertEquals("beta", table.getTree().getLastSelectedPathComponent().toString());

			table.getTree().expandRow(1); // alpha
			assertEquals(5, table.getRowCount());
			assertEquals(3, table.getValueAt(3, 1)); // "a22"
			// beta moved down two rows and is still the selected row
			assertEquals(4, table.getSelectedRow());

			table.getTree().collapseRow(1);
			assertEquals(3, table.getRowCount());
			assertEquals(2, table.getSelectedRow());
		});
	}
}
