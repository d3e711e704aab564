/*
 * Renders each tree row with one shared panel and returns that same panel for every row. Each call
 * resets the text, the checkbox state, the font and the colours, so nothing is carried over from
 * the previous row.
 */
package weldalin.shell;

import weldalin.common.TaskView;
import weldalin.common.view.TaskViewNode;

import and.swing.TristateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Отрисовка узла дерева выбора задач: флажок (снят, отмечен, отмечены не все подзадачи) и
 * заголовок задачи; задача только для чтения выделена курсивом.
 */
public class TristateCheckBoxRenderer extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final TristateCheckBox checkBox = new TristateCheckBox();

	private final JLabel label = new JLabel();

	public TristateCheckBoxRenderer() {
		super(new BorderLayout(2, 0));
		setOpaque(false);
		checkBox.setOpaque(false);
		add(checkBox, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		String text = String.valueOf(value);
		if (value instanceof TaskViewNode) {
			TaskView view = ((TaskViewNode) value).getTaskView();
			if (view != null) {
				text = view.getTitle();
				label.setIcon(view.getIcon());
			}
		}
		label.setText(text);
		// 0 means unchecked and 1 means checked. 2 is used only for a selected CheckBaseTaskNode
		// whose children are not all selected. Any node that is not a CheckedTreeNode stays at 0
		// and is shown in the plain font.
		int state = 0;
		boolean readOnly = false;
		if (value instanceof CheckedTreeNode) {
			CheckedTreeNode node = (CheckedTreeNode) value;
			readOnly = node.isReadOnly();
			if (node.isSelected()) {
				state = 1;
				if (node instanceof CheckBaseTaskNode && !((CheckBaseTaskNode) node).isAllChildSelected())
					state = 2;
			}
		}
		checkBox.setSelectionState(state);
		label.setFont(tree.getFont().deriveFont(readOnly ? java.awt.Font.ITALIC : java.awt.Font.PLAIN));
		label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		// The label fills its background only for a selected row; otherwise the panel and label
		// stay transparent over the tree.
		label.setOpaque(selected);
		label.setBackground(UIManager.getColor("Tree.selectionBackground"));
		return this;
	}
}
