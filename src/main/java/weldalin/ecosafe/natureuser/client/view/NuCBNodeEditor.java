/*
 * Tree cell editor for check box nodes that uses one NuCBNodeRenderer as its editing component. A
 * change of the renderer's check box ends editing and repaints the tree. The edited value is read
 * back as a CheckBoxNodeImpl built from the label text and the check state. In mode 1 every node
 * is editable; otherwise only a leaf NuCBTreeNode under the mouse is.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.view.CheckBoxNodeImpl;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class NuCBNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = 1L;

	// This is the component that will handle the editing of the cell value
	protected NuCBNodeRenderer renderer;
	protected JTree tree;
	private int selectedNodeMode;

	/**
	 * The listener goes on the check box of the single renderer, which serves every edited cell,
	 * so one listener covers all nodes.
	 */
	public NuCBNodeEditor(JTree tree, int selectedNodeMode) {
		this.tree = tree;
		this.selectedNodeMode = selectedNodeMode;		
		
		ItemListener itemListener = new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent itemEvent) {
				// Each check box toggle ends the edit so the tree takes the value from
				// getCellEditorValue, then the tree's layout and painting are refreshed.
				if(stopCellEditing()) {
					fireEditingStopped();
					updateTree();
				}
			}
		};

		// renderer
		getRenderer().getCheckBox().addItemListener(itemListener);
		
	}
	
	private void updateTree() {
		tree.revalidate();
		tree.repaint();
	}
	

	public Object getCellEditorValue() {
		JCheckBox checkbox = getRenderer().getCheckBox();

		return new CheckBoxNodeImpl(getRenderer()
				.getLabel().getText(), checkbox.isSelected());
	}

	public boolean isCellEditable(EventObject event) {
		// Outside mode 1, non-mouse events never start editing. The node is taken from the path
		// under the mouse, either directly or as the user object of a plain tree node, and only a
		// leaf qualifies.
		if(selectedNodeMode == 1)
			return true;
		boolean returnValue = false;
		NuCBTreeNode node = null;

		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			TreePath path = tree.getPathForLocation(mouseEvent.getX(),
					mouseEvent.getY());

			if (path != null) {
				Object nodeO = path.getLastPathComponent();
				if ((nodeO != null)) {
					if (nodeO instanceof NuCBTreeNode) {
						node = (NuCBTreeNode) nodeO;
					} else if (nodeO instanceof DefaultMutableTreeNode) {
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) nodeO;

						Object userObject = treeNode.getUserObject();
						if (userObject instanceof NuCBTreeNode) {
							node = (NuCBTreeNode) userObject;
						}
					}
				}
			}
		}

		if (node != null) {
			returnValue = node.isLeaf();
		}

		return returnValue;
	}

	public NuCBNodeRenderer getRenderer() {
		if (renderer == null) {
			renderer = new NuCBNodeRenderer(selectedNodeMode);
		}

		return renderer;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		// Passes selected and focused as true whatever the tree reports, so the edited cell is
		// drawn as a focused selection.
		return getRenderer().getTreeCellRendererComponent(tree,
				value, true, expanded, leaf, row, true);
	}

}
