// Stand-in for the and library's Swing component DateCellEditor: a table cell editor for a date typed as dd.MM.yyyy.
package and.swing;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The value is shown as dd.MM.yyyy; an empty text gives null; a text that is no date keeps the
 * editor open with a red border. The value given back is an {@link and.swing.Date}.
 */
public class DateCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	private static final String PATTERN = "dd.MM.yyyy";

	private java.util.Date value;

	public DateCellEditor() {
		super(new JTextField());
		getComponent().setName("Table.editor");
		((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = null;
		JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
		field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		field.setText(value instanceof java.util.Date ? format().format((java.util.Date) value)
				: value == null ? "" : value.toString());
		return field;
	}

	@Override
	public boolean stopCellEditing() {
		JTextField field = (JTextField) getComponent();
		String text = field.getText().trim();
		if (text.length() == 0) {
			value = null;
		} else {
			try {
				value = new Date(format().parse(text).getTime());
			} catch (ParseException e) {
				field.setBorder(BorderFactory.createLineBorder(Color.RED));
				return false;
			}
		}
		return super.stopCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		f.setLenient(false);
		return f;
	}
}
