// Stand-in for the and library's Swing component ShowButtonEditor: a table cell editor showing the value with a small button that runs editAction.
package and.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The cell shows its value in {@link #label} and a {@link #button} at the right; a click on the
 * button calls {@link #editAction()}, where a subclass opens its own chooser.
 */
public abstract class ShowButtonEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	protected final JPanel panel;
	protected final JLabel label;
	protected final JButton button;
	protected Object value;

	public ShowButtonEditor(Icon icon) {
		label = new JLabel();
		label.setOpaque(false);
		button = new JButton(icon);
		button.setFocusable(false);
		button.setMargin(new java.awt.Insets(0, 0, 0, 0));
		button.setPreferredSize(new Dimension(icon == null ? 18 : icon.getIconWidth() + 4, 16));
		button.addActionListener(e -> editAction());
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		panel.add(label, BorderLayout.CENTER);
		panel.add(button, BorderLayout.EAST);
	}

	/** Runs when the button is pressed. */
	protected abstract void editAction();

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		label.setText(value == null ? "" : value.toString());
		label.setFont(table.getFont());
		panel.setBackground(table.getSelectionBackground());
		label.setForeground(table.getSelectionForeground());
		return panel;
	}

	public Object getCellEditorValue() {
		return value;
	}
}
