/*
 * Lets a JTree edit an AttrNode through its check box: isCellEditable admits only mouse events
 * over the check box, and the check box listener does the toggle.
 */
package weldalin.ecosafe.natureuser.client.view;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Редактор узлов дерева аттрибутов: щелчок по флажку узла {@link AttrNode} переключает его
 * выбор (с пересчётом состояния родителей) и сразу заканчивает редактирование. Щелчок мимо
 * флажка не редактирует узел, а выделяет его.
 */
public class AttrNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = 1L;

	protected final JTree tree;
	protected final AttrNodeRenderer renderer;
	private AttrNode node;

	public AttrNodeEditor(JTree tree) {
		this.tree = tree;
		// Mode 0 is not NO_NODE_CHECK, so AttrNode cells show the check box this editor listens
		// to.
		this.renderer = new AttrNodeRenderer(0);
		renderer.getCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (node != null) {
					node.changeSelected();
				}
				// Editing ends at once so the row returns to the tree's renderer; repaint also
				// redraws parent rows the toggle may have changed.
				stopCellEditing();
				tree.repaint();
			}
		});
	}

	public Object getCellEditorValue() {
		return node != null ? node.getUserObject() : null;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		if (!(event instanceof MouseEvent))
			return false;
		MouseEvent e = (MouseEvent) event;
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null || !(path.getLastPathComponent() instanceof AttrNode))
			return false;
		Rectangle r = tree.getPathBounds(path);
		// The click counts only if its x offset from the row's left edge is below the check box's
		// preferred width: with a 20-pixel box, a click 25 pixels in starts no editing.
		return r != null && e.getX() - r.x < renderer.getCheckBox().getPreferredSize().width;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row) {
		// Any other value clears node, so a check box event then only stops editing.
		node = value instanceof AttrNode ? (AttrNode) value : null;
		return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
	}
}
