package weldalin.ecosafe.flambeau.view;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits a CheckBoxNode of the nature user tree with a click on its check box; the edited value is
 * a CheckBoxNodeImpl with the new state, which the tree hands to the node (valueForPathChanged ->
 * setUserObject).
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

	private static final long serialVersionUID = 1L;

	private final CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

	private final JTree tree;

	public CheckBoxNodeEditor(JTree tree) {
		this.tree = tree;
		// Any change of the check box ends editing at once, so a single click commits the new
		// state.
		renderer.getCheckBox().addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED)
				stopCellEditing();
		});
	}

	@Override
	public Object getCellEditorValue() {
		JCheckBox checkBox = renderer.getCheckBox();
		// A new node value built from the shared check box, which holds the state of the row being
		// edited.
		return new CheckBoxNodeImpl(checkBox.getText(), checkBox.isSelected());
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		// Only mouse events start editing; keyboard starts are refused.
		if (!(event instanceof MouseEvent))
			return false;
		MouseEvent me = (MouseEvent) event;
		TreePath path = tree.getPathForLocation(me.getX(), me.getY());
		// A click off any row, or on a node that is not a CheckBoxNode, does not start editing.
		return path != null && path.getLastPathComponent() instanceof CheckBoxNode;
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row) {
		// Drawn as selected and focused whatever the given state.
		return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
	}
}
