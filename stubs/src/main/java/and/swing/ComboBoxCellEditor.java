// Stand-in for the and library's Swing component ComboBoxCellEditor: a table cell editor that picks the value from a combo box.
package and.swing;

import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ComboBoxCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	/** An empty combo box, to be filled by the caller; editable if the user may type a value. */
	public ComboBoxCellEditor(boolean editable) {
		super(new JComboBox<Object>());
		getComboBox().setEditable(editable);
	}

	public ComboBoxCellEditor(Object[] items) {
		this(items, false);
	}

	public ComboBoxCellEditor(Object[] items, boolean editable) {
		this(editable);
		if (items != null) {
			for (Object item : items) {
				getComboBox().addItem(item);
			}
		}
	}

	public ComboBoxCellEditor(Collection<?> items) {
		this(items, false);
	}

	public ComboBoxCellEditor(Collection<?> items, boolean editable) {
		this(editable);
		if (items != null) {
			for (Object item : items) {
				getComboBox().addItem(item);
			}
		}
	}

	protected ComboBoxCellEditor(JComboBox<?> comboBox) {
		super(comboBox);
	}

	/** Adds the item unless the list holds it already. */
	public void addComboBoxItem(String item) {
		JComboBox<Object> box = getComboBox();
		for (int i = 0; i < box.getItemCount(); i++) {
			Object o = box.getItemAt(i);
			if (o == null ? item == null : o.equals(item)) {
				return;
			}
		}
		box.addItem(item);
	}

	@SuppressWarnings("unchecked")
	public JComboBox<Object> getComboBox() {
		return (JComboBox<Object>) getComponent();
	}
}
