// Stand-in for the and library's Swing component JTreeTable: a table whose tree column is a JTree that expands and collapses, the other columns showing the nodes' values.
package and.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import and.swing.JTableExt;

/**
 * The table's rows are the tree's visible rows. The column whose class is
 * {@code TreeTableModel.class} is painted by the tree ({@link #getTree()}); a click there goes to
 * the tree, so that a node opens or closes, and the table's rows follow. The selection of the
 * table and of the tree are kept the same.
 */
public class JTreeTable extends JTableExt {

	private static final long serialVersionUID = 1L;

	protected TreeTableCellRenderer tree;
	private TreeTableModel treeTableModel;
	private boolean syncing;

	/** @param treeTableModel the model, or null to set it later with setTreeTableModel */
	public JTreeTable(TreeTableModel treeTableModel) {
		super();
		setSelectionModel(new TreeSyncSelectionModel());
		setShowGrid(false);
		setIntercellSpacing(new java.awt.Dimension(0, 0));
		if (treeTableModel != null) {
			setTreeTableModel(treeTableModel);
		}
	}

	/** Builds the tree for the model, the table's rows over it, and the tree column's renderer and editor. */
	public void setTreeTableModel(TreeTableModel treeTableModel) {
		this.treeTableModel = treeTableModel;
		tree = createDefaultCellRenderer(treeTableModel);
		tree.setRowHeight(getRowHeight());
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				if (e.getSource() == tree) {
					syncSelectionFromTree();
				}
			}
		});
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
	}

	/** The tree's own renderer; a subclass may give its own. */
	protected TreeTableCellRenderer createDefaultCellRenderer(TreeTableModel treeTableModel) {
		return new TreeTableCellRenderer(this, treeTableModel);
	}

	public TreeTableModel getTreeTableModel() {
		return treeTableModel;
	}

	/** The tree that paints the tree column. */
	public JTree getTree() {
		return tree;
	}

	/** A column class that is a TreeTableModel (a model's own class too) is painted by the tree. */
	@Override
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
		if (tree != null && columnClass != null && TreeTableModel.class.isAssignableFrom(columnClass)
				&& defaultRenderersByColumnClass.get(columnClass) == null) {
			return super.getDefaultRenderer(TreeTableModel.class);
		}
		return super.getDefaultRenderer(columnClass);
	}

	@Override
	public TableCellEditor getDefaultEditor(Class<?> columnClass) {
		if (tree != null && columnClass != null && TreeTableModel.class.isAssignableFrom(columnClass)
				&& defaultEditorsByColumnClass.get(columnClass) == null) {
			return super.getDefaultEditor(TreeTableModel.class);
		}
		return super.getDefaultEditor(columnClass);
	}

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(rowHeight);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/** Selects in the table the rows selected in the tree. */
	protected void syncSelectionFromTree() {
		if (syncing || tree == null) {
			return;
		}
		syncing = true;
		try {
			ListSelectionModel sm = getSelectionModel();
			int[] rows = tree.getSelectionRows();
			sm.setValueIsAdjusting(true);
			sm.clearSelection();
			if (rows != null) {
				for (int r : rows) {
					if (r >= 0 && r < getRowCount()) {
						sm.addSelectionInterval(r, r);
					}
				}
			}
			TreePath lead = tree.getLeadSelectionPath();
			int leadRow = lead == null ? -1 : tree.getRowForPath(lead);
			if (leadRow >= 0 && leadRow < getRowCount()) {
				sm.addSelectionInterval(leadRow, leadRow);
			}
			sm.setValueIsAdjusting(false);
		} finally {
			syncing = false;
		}
	}

	/** Selects in the tree the rows selected in the table. */
	protected void syncSelectionToTree() {
		if (syncing || tree == null) {
			return;
		}
		syncing = true;
		try {
			int[] rows = getSelectedRows();
			int count = 0;
			for (int r : rows) {
				if (r < tree.getRowCount()) {
					count++;
				}
			}
			TreePath[] paths = new TreePath[count];
			int k = 0;
			int lead = getSelectionModel().getLeadSelectionIndex();
			TreePath leadPath = null;
			for (int r : rows) {
				if (r < tree.getRowCount()) {
					paths[k++] = tree.getPathForRow(r);
					if (r == lead) {
						leadPath = paths[k - 1];
					}
				}
			}
			if (leadPath != null && paths.length > 1) {
				// the lead goes last, so that the tree's lead path is the table's lead row
				for (int i = 0; i < paths.length - 1; i++) {
					if (paths[i] == leadPath) {
						paths[i] = paths[paths.length - 1];
						paths[paths.length - 1] = leadPath;
						break;
					}
				}
			}
			tree.setSelectionPaths(paths);
		} finally {
			syncing = false;
		}
	}

	/** The table's selection model: the tree's selection is updated before the listeners hear of a change. */
	private class TreeSyncSelectionModel extends DefaultListSelectionModel {
		private static final long serialVersionUID = 1L;

		@Override
		protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
			syncSelectionToTree();
			super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		}
	}

	/**
	 * The tree in the tree column: it is as tall as the table and painted shifted so that the row
	 * being rendered shows in the cell.
	 */
	public static class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		/** The view row being rendered. */
		protected int visibleRow;
		protected final JTreeTable treeTable;

		public TreeTableCellRenderer(JTreeTable treeTable, TreeModel model) {
			super(model);
			this.treeTable = treeTable;
			setShowsRootHandles(true);
			setOpaque(true);
			matchTableColors();
		}

		@Override
		public void updateUI() {
			super.updateUI();
			matchTableColors();
		}

		private void matchTableColors() {
			TreeCellRenderer tcr = getCellRenderer();
			if (tcr instanceof DefaultTreeCellRenderer && treeTable != null) {
				DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tcr;
				r.setTextSelectionColor(treeTable.getSelectionForeground());
				r.setBackgroundSelectionColor(treeTable.getSelectionBackground());
			}
		}

		@Override
		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (treeTable != null && treeTable.getRowHeight() != rowHeight) {
					treeTable.setRowHeight(rowHeight);
				}
			}
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, treeTable == null ? h : treeTable.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/** The editor of the tree column: hands a click to the tree and never edits. */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
			return tree;
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				int column = columnAtPoint(me.getPoint());
				int x = column >= 0 ? getCellRect(0, column, true).x : 0;
				MouseEvent forwarded = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
						me.getX() - x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton());
				tree.dispatchEvent(forwarded);
			}
			return false;
		}
	}

	/** The table's rows over the tree's visible rows. */
	public class TreeTableModelAdapter extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final TreeTableModel model;
		private final JTree jtree;

		public TreeTableModelAdapter(TreeTableModel model, JTree jtree) {
			this.model = model;
			this.jtree = jtree;
			jtree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					rowsChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					rowsChanged();
				}
			});
			model.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					laterRowsChanged();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					laterRowsChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					laterRowsChanged();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					laterRowsChanged();
				}
			});
		}

		/** The rows changed: the table reloads them and selects again what the tree holds selected. */
		void rowsChanged() {
			boolean old = syncing;
			syncing = true;
			try {
				fireTableDataChanged();
			} finally {
				syncing = old;
			}
			syncSelectionFromTree();
		}

		/** After the tree has taken in a change of its model. */
		void laterRowsChanged() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					rowsChanged();
				}
			});
		}

		public int getColumnCount() {
			return model.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return model.getColumnName(column);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return model.getColumnClass(column);
		}

		public int getRowCount() {
			return jtree.getRowCount();
		}

		/** The node in the view row, or null. */
		public Object nodeForRow(int row) {
			TreePath path = jtree.getPathForRow(row);
			return path == null ? null : path.getLastPathComponent();
		}

		public Object getValueAt(int row, int column) {
			Object node = nodeForRow(row);
			return node == null ? null : model.getValueAt(node, column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			Object node = nodeForRow(row);
			return node != null && model.isCellEditable(node, column);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			Object node = nodeForRow(row);
			if (node != null) {
				model.setValueAt(value, node, column);
			}
		}
	}
}
