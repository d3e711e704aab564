/*
 * Draws a CheckBoxNode tree row as a check box carrying the node's text and state, coloured from
 * the look and feel's tree selection or text colours. Any other value is handed to a
 * DefaultTreeCellRenderer.
 */
package weldalin.ecosafe.flambeau.view;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a CheckBoxNode of the nature user tree as a check box with the node's text; other nodes
 * are drawn as usual.
 */
public class CheckBoxNodeRenderer implements TreeCellRenderer {

	/**
	 * One check box is reused for every CheckBoxNode row. Each call resets its text, state, font,
	 * colours and opacity, so nothing carries over from the previous row. The editor reaches it
	 * through getCheckBox.
	 */
	private final JCheckBox checkBox = new JCheckBox();

	private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	public CheckBoxNodeRenderer() {
		checkBox.setFocusPainted(false);
		Boolean drawsFocus = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
		// The focus is painted only when the look and feel asks trees to draw a focus border
		// around icons. A missing key counts as false.
		checkBox.setFocusPainted(drawsFocus != null && drawsFocus.booleanValue());
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (!(value instanceof CheckBoxNode))
			return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		CheckBoxNode node = (CheckBoxNode) value;
		checkBox.setText(node.getText());
		checkBox.setSelected(node.isSelected());
		checkBox.setEnabled(tree.isEnabled());
		checkBox.setFont(tree.getFont());
		// Opaque only when selected, so an unselected row shows the tree's own background.
		checkBox.setOpaque(selected);
		checkBox.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		checkBox.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
		return checkBox;
	}
}
