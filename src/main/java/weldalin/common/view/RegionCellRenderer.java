package weldalin.common.view;

import weldalin.common.Region;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Отрисовка узла дерева регионов: регион - по имени со знаком вида (район, город), другой узел -
 * по своему тексту.
 */
public class RegionCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The super call sets colours, selection and default text first; only Region nodes then
		// get their own text and tooltip.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof Region) {
			Region region = (Region) value;
			setText(region.getSignName());
			setToolTipText(region.getFullName());
		}
		return this;
	}
}
