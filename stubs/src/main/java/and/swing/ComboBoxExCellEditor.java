// Stand-in for the and library's Swing component ComboBoxExCellEditor: a combo box cell editor whose drop-down list is wider than the cell.
package and.swing;

import java.util.Collection;

public class ComboBoxExCellEditor extends ComboBoxCellEditor {

	private static final long serialVersionUID = 1L;

	/** @param popupWidth the least width of the drop-down list */
	public ComboBoxExCellEditor(Object[] items, int popupWidth) {
		super(new JCellComboBox<Object>(popupWidth));
		if (items != null) {
			for (Object item : items) {
				getComboBox().addItem(item);
			}
		}
	}

	/** @param popupWidth the least width of the drop-down list */
	public ComboBoxExCellEditor(Collection<?> items, int popupWidth) {
		super(new JCellComboBox<Object>(popupWidth));
		if (items != null) {
			for (Object item : items) {
				getComboBox().addItem(item);
			}
		}
	}
}
