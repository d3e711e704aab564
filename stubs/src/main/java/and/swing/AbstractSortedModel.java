// Stand-in for the and library's Swing component AbstractSortedModel: a table model over a list that sorts the list itself by a column.
package and.swing;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractSortedModel<T> extends AbstractTableModel implements SortedModel {

	private static final long serialVersionUID = 1L;

	/** The rows of the model; the sort reorders this list in place. */
	public abstract List<T> getList();

	@Override
	public int getRowCount() {
		List<T> list = getList();
		return list == null ? 0 : list.size();
	}

	@Override
	public int sort(int column, boolean descent, int selectedRow) {
		List<T> list = getList();
		if (list == null || list.size() < 2 || column < 0 || column >= getColumnCount()) {
			return selectedRow;
		}
		T selected = selectedRow >= 0 && selectedRow < list.size() ? list.get(selectedRow) : null;
		int n = list.size();
		List<Object[]> keys = new ArrayList<Object[]>(n);
		for (int i = 0; i < n; i++) {
			keys.add(new Object[] { getValueAt(i, column), list.get(i) });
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
