// Stand-in for the and library's Swing component TreeComboBox: a combo box whose drop-down is a tree; the chosen node becomes the selected item.
package and.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The items are the tree's nodes in depth-first order; the drop-down shows the tree itself (and,
 * below it, the panel that {@link #getAddPanel()} gives, if any). A click on a node selects it and
 * fires the combo box's action.
 */
public class TreeComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	private final JTree tree;

	public TreeComboBox(JTree tree) {
		super();
		this.tree = tree;
		setModel(new TreeNodesModel(tree.getModel()));
		setUI(new TreeComboBoxUI());
		// a focused tree would take the focus from the combo box, which then hides its drop-down
		tree.setFocusable(false);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TreePath path = TreeComboBox.this.tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					setSelectedItem(path.getLastPathComponent());
					hidePopup();
				}
			}
		});
	}

	/** A panel shown under the tree in the drop-down; null for none. */
	public JComponent getAddPanel() {
		return null;
	}

	@Override
	public void updateUI() {
		if (tree != null) {
			setUI(new TreeComboBoxUI());
		} else {
			super.updateUI();
		}
	}

	/** The tree's nodes, depth first, as the combo box's items. */
	private static class TreeNodesModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
		private static final long serialVersionUID = 1L;

		private final TreeModel model;
		private List<Object> nodes;
		private Object selected;

		TreeNodesModel(TreeModel model) {
			this.model = model;
			model.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					nodes = null;
				}

				public void treeNodesInserted(TreeModelEvent e) {
					nodes = null;
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					nodes = null;
				}

				public void treeStructureChanged(TreeModelEvent e) {
					nodes = null;
				}
			});
		}

		private List<Object> nodes() {
			if (nodes == null) {
				nodes = new ArrayList<Object>();
				if (model.getRoot() != null) {
					collect(model.getRoot());
				}
			}
			return nodes;
		}

		private void collect(Object node) {
			nodes.add(node);
			for (int i = 0; i < model.getChildCount(node); i++) {
				collect(model.getChild(node, i));
			}
		}

		public int getSize() {
			return nodes().size();
		}

		public Object getElementAt(int index) {
			return nodes().get(index);
		}

		public void setSelectedItem(Object item) {
			if (item != selected) {
				selected = item;
				fireContentsChanged(this, -1, -1);
			}
		}

		public Object getSelectedItem() {
			return selected;
		}
	}

	/** The combo box's look with the tree as its drop-down. */
	private class TreeComboBoxUI extends BasicComboBoxUI {
		@Override
		protected ComboPopup createPopup() {
			return new TreePopup(comboBox);
		}
	}

	private class TreePopup extends BasicComboPopup {
		private static final long serialVersionUID = 1L;

		TreePopup(JComboBox<Object> combo) {
			super(combo);
		}

		@Override
		public void show() {
			removeAll();
			setLayout(new BorderLayout());
			JScrollPane scroll = new JScrollPane(tree);
			JPanel content = new JPanel(new BorderLayout());
			content.add(scroll, BorderLayout.CENTER);
			JComponent add = getAddPanel();
			if (add != null) {
				add.setPreferredSize(new Dimension(10, 60));
				content.add(add, BorderLayout.SOUTH);
			}
			add(content, BorderLayout.CENTER);
			int width = Math.max(comboBox.getWidth(), 250);
			content.setPreferredSize(new Dimension(width, 300));
			Object sel = comboBox.getSelectedItem();
			if (sel != null) {
				TreePath path = pathTo(tree.getModel().getRoot(), sel, new ArrayList<Object>());
				if (path != null) {
					tree.setSelectionPath(path);
					tree.scrollPathToVisible(path);
				}
			}
			// the focus stays on the combo box, which hides its drop-down when it loses it
			show(comboBox, 0, comboBox.getHeight());
		}

		private TreePath pathTo(Object node, Object target, List<Object> path) {
			if (node == null) {
				return null;
			}
			path.add(node);
			if (node.equals(target)) {
				return new TreePath(path.toArray());
			}
			TreeModel m = tree.getModel();
			for (int i = 0; i < m.getChildCount(node); i++) {
				TreePath p = pathTo(m.getChild(node, i), target, path);
				if (p != null) {
					return p;
				}
			}
			path.remove(path.size() - 1);
			return null;
		}
	}
}
