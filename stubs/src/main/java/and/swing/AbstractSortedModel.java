// Stand-in for the and library's Swing component AbstractSortedModel: a table model over a list that sorts the list itself by a column.
package and.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Rows are the elements of {@link #getList()}. Added as a key listener and a selection listener
 * to its table, the model gives a new row: Down on the last row (or Insert) appends a null
 * element, the "new row", which the subclass replaces with a real element when a value is typed
 * into it ({@link #getNewRow()}, {@link #resetNewRow()}); left empty, it goes away when the
 * selection leaves it.
 */
public abstract class AbstractSortedModel<T> extends AbstractTableModel
		implements SortedModel, KeyListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	private int newRow = -1;
	private transient JTable table;

	/** The rows of the model; the sort reorders this list in place. */
	public abstract List<T> getList();

	@Override
	public int getRowCount() {
		List<T> list = getList();
		return list == null ? 0 : list.size();
	}

	/** The table the model serves, as set by setTable (subclasses may give it themselves). */
	protected JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	/** The widths of the columns, or null when the subclass gives none. */
	public int[] getColumnWidths() {
		return null;
	}

	/** @return the index of the pending new row, or -1 */
	public int getNewRow() {
		return newRow;
	}

	/** @return whether a new row is pending */
	public boolean isNewRow() {
		return newRow >= 0;
	}

	/** The new row holds a real element now: it is an ordinary row from here on. */
	public void resetNewRow() {
		newRow = -1;
	}

	public void keyPressed(KeyEvent e) {
		JTable table = e.getSource() instanceof JTable ? (JTable) e.getSource() : getTable();
		if (table == null || !table.isEnabled() || newRow >= 0 || e.isControlDown() || e.isAltDown()
				|| e.isShiftDown()) {
			return;
		}
		List<T> list = getList();
		if (list == null) {
			return;
		}
		int rows = getRowCount();
		boolean down = e.getKeyCode() == KeyEvent.VK_DOWN && (rows == 0 || table.getSelectedRow() == rows - 1);
		boolean insert = e.getKeyCode() == KeyEvent.VK_INSERT;
		if (!(down || insert) || !canAddRow(table)) {
			return;
		}
		if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
			return;
		}
		list.add(null);
		newRow = list.size() - 1;
		fireTableRowsInserted(newRow, newRow);
		if (insert || rows == 0) {
			int column = Math.max(0, table.getSelectedColumn());
			table.changeSelection(newRow, column, false, false);
			e.consume();
		}
	}

	/** A new row makes sense when a cell of the current row may be edited. */
	private boolean canAddRow(JTable table) {
		int row = table.getSelectedRow();
		if (row < 0) {
			row = getRowCount() - 1;
		}
		if (row < 0) {
			return true;
		}
		try {
			for (int c = 0; c < getColumnCount(); c++) {
				if (isCellEditable(row, c)) {
					return true;
				}
			}
		} catch (RuntimeException ex) {
			// a row the subclass cannot answer for
		}
		return false;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/** When the selection leaves a new row still empty, the row is taken away. */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting() || newRow < 0 || !(e.getSource() instanceof ListSelectionModel)) {
			return;
		}
		final ListSelectionModel sm = (ListSelectionModel) e.getSource();
		if (sm.getLeadSelectionIndex() == newRow || sm.isSelectedIndex(newRow)) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeEmptyNewRow(sm);
			}
		});
	}

	private void removeEmptyNewRow(ListSelectionModel sm) {
		int row = newRow;
		List<T> list = getList();
		if (row < 0 || list == null || (sm != null && sm.isSelectedIndex(row))) {
			return;
		}
		newRow = -1;
		if (row < list.size() && list.get(row) == null) {
			list.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	@Override
	public int sort(int column, boolean descent, int selectedRow) {
		removeEmptyNewRow(null);
		List<T> list = getList();
		if (list == null || list.size() < 2 || column < 0 || column >= getColumnCount()) {
			return selectedRow;
		}
		T selected = selectedRow >= 0 && selectedRow < list.size() ? list.get(selectedRow) : null;
		int n = list.size();
		List<Object[]> keys = new ArrayList<Object[]>(n);
		for (int i = 0; i < n; i++) {
			Object key;
			try {
				key = getValueAt(i, column);
			} catch (RuntimeException e) {
				key = null;
			}
			keys.add(new Object[] { key, list.get(i) });
		}
		Comparator<Object[]> cmp = (a, b) -> compareValues(a[0], b[0]);
		if (descent) {
			cmp = cmp.reversed();
		}
		keys.sort(cmp);
		List<T> sorted = new ArrayList<T>(n);
		for (Object[] k : keys) {
			@SuppressWarnings("unchecked")
			T item = (T) k[1];
			sorted.add(item);
		}
		for (int i = 0; i < n; i++) {
			list.set(i, sorted.get(i));
		}
		fireTableDataChanged();
		if (selected == null) {
			return -1;
		}
		for (int i = 0; i < n; i++) {
			if (list.get(i) == selected) {
				return i;
			}
		}
		return -1;
	}

	private static final Collator COLLATOR = Collator.getInstance(new Locale("ru", "RU"));

	/** Orders nulls first, numbers by value, strings by the Russian collation, the rest by their text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareValues(Object a, Object b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof String || b instanceof String) {
			return COLLATOR.compare(a.toString(), b.toString());
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			try {
				return ((Comparable) a).compareTo(b);
			} catch (ClassCastException e) {
				// falls back to the text
			}
		}
		return COLLATOR.compare(a.toString(), b.toString());
	}
}
