// Stand-in for the and library's Swing component PropertiesTableModel: a two-column table (name, value) over a set of properties whose values can be edited.
package and.swing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<Object> names = new ArrayList<Object>();
	private final Hashtable<Object, Object> properties = new Hashtable<Object, Object>();

	public PropertiesTableModel(Map<?, ?> properties) {
		if (properties != null) {
			for (Map.Entry<?, ?> e : properties.entrySet()) {
				names.add(e.getKey());
				this.properties.put(e.getKey(), e.getValue());
			}
			names.sort((a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		}
	}

	/** The properties with the values as edited. */
	public Hashtable<Object, Object> getProperties() {
		return properties;
	}

	public int getRowCount() {
		return names.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Name" : "Value";
	}

	public Object getValueAt(int row, int column) {
		Object name = names.get(row);
		return column == 0 ? name : properties.get(name);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 1) {
			properties.put(names.get(row), value == null ? "" : value);
			fireTableCellUpdated(row, column);
		}
	}
}
