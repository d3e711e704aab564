/*
 * Draws tree nodes that wrap a TaskView using the view's title, tooltip and icon, after the
 * default renderer has set colours and selection state.
 */
package weldalin.common.view;

import weldalin.common.TaskView;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Отрисовка узла дерева задач: заголовок, значок и подсказка представления задачи.
 */
public class TaskCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Called first so that nodes that are not tasks, and task nodes whose view is null, keep
		// the default text and icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof TaskViewNode) {
			TaskView view = ((TaskViewNode) value).getTaskView();
			if (view != null) {
				setText(view.getTitle());
				setToolTipText(view.getToolTipText());
				// A null icon leaves the default leaf or folder icon chosen by super.
				if (view.getIcon() != null)
					setIcon(view.getIcon());
			}
		}
		return this;
	}
}
