// Stand-in for the and library's Swing component AbstractTreeTableModel: the root, the listeners and the events of a TreeTableModel.
package and.swing.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected Object root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) {
				return i;
			}
		}
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/** The column that shows the tree has the class TreeTableModel; other columns hold Object. */
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	/** Only the tree column is "editable", so that clicks in it reach the tree. */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	public void setValueAt(Object aValue, Object node, int column) {
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		TreeModelListener[] ls = listenerList.getListeners(TreeModelListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			if (e == null) {
				e = new TreeModelEvent(source, path, childIndices, children);
			}
			ls[i].treeNodesChanged(e);
		}
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		TreeModelListener[] ls = listenerList.getListeners(TreeModelListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			if (e == null) {
				e = new TreeModelEvent(source, path, childIndices, children);
			}
			ls[i].treeNodesInserted(e);
		}
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		TreeModelListener[] ls = listenerList.getListeners(TreeModelListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			if (e == null) {
				e = new TreeModelEvent(source, path, childIndices, children);
			}
			ls[i].treeNodesRemoved(e);
		}
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		TreeModelListener[] ls = listenerList.getListeners(TreeModelListener.class);
		for (int i = ls.length - 1; i >= 0; i--) {
			if (e == null) {
				e = new TreeModelEvent(source, path, childIndices, children);
			}
			ls[i].treeStructureChanged(e);
		}
	}
}
