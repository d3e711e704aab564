/*
 * One panel is reused to paint every row: each call resets the text, shows either the check box or
 * the icon label, recolours all parts for the selection state and returns itself. AttrNodeEditor
 * paints with its own instance, whose check box is the one it listens to.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.EcoResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Отрисовка узлов дерева аттрибутов: узел {@link AttrNode} показывается с флажком выбора
 * (кроме режима без флажков), прочие узлы - иконкой папки или листа и текстом.
 */
public class AttrNodeRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Режим без флажков: все узлы показываются иконкой и текстом.
	 */
	public static final int NO_NODE_CHECK = 2;

	/**
	 * Only compared with NO_NODE_CHECK; any other value, such as 0, gives AttrNode rows a check
	 * box.
	 */
	private final int selectedMode;

	protected JCheckBox checkBox;
	protected JLabel icon;
	protected JLabel label;

	protected Color selectionForeground, selectionBackground, textForeground, textBackground;

	public AttrNodeRenderer(int selectedMode) {
		this.selectedMode = selectedMode;
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		Font font = UIManager.getFont("Tree.font");
		// Without a Tree.font the panel keeps its default font, and the label, given null,
		// inherits the panel's.
		if (font != null)
			setFont(font);
		checkBox = new JCheckBox();
		add(checkBox);
		icon = new JLabel();
		add(icon);
		label = new JLabel();
		label.setFont(font);
		add(label);
		// Colours are read from the look and feel once, at construction.
		selectionForeground = UIManager.getColor("Tree.selectionForeground");
		selectionBackground = UIManager.getColor("Tree.selectionBackground");
		textForeground = UIManager.getColor("Tree.textForeground");
		textBackground = UIManager.getColor("Tree.textBackground");
	}

	public int getSelectedMode() {
		return selectedMode;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// For a plain JTree this is the value's toString, or an empty string for null.
		String text = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
		label.setText(text);
		if (value instanceof AttrNode && selectedMode != NO_NODE_CHECK) {
			checkBox.setVisible(true);
			checkBox.setSelected(((AttrNode) value).isSelected());
			checkBox.setEnabled(tree.isEnabled());
			icon.setVisible(false);
		} else {
			checkBox.setVisible(false);
			icon.setVisible(true);
			// Leaf is tested before expanded, so a leaf row always shows the locality icon.
			if (leaf)
				icon.setIcon(EcoResources.getLocalityIcon());
			else if (expanded)
				icon.setIcon(EcoResources.getOpenFolderIcon());
			else
				icon.setIcon(EcoResources.getFolderIcon());
		}
		setForeground(selected ? selectionForeground : textForeground);
		setBackground(selected ? selectionBackground : textBackground);
		// The check box and label get the panel's colours explicitly, as each keeps its own
		// colours.
		checkBox.setForeground(getForeground());
		checkBox.setBackground(getBackground());
		label.setForeground(getForeground());
		label.setBackground(getBackground());
		return this;
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

	public JLabel getLabel() {
		return label;
	}
}
