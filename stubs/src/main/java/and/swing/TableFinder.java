// Stand-in for the and library's Swing component TableFinder: finds a text in the cells of a table and selects the cell.
package and.swing;

import javax.swing.JTable;

import and.finder.FindParams;
import and.finder.Finder;

/**
 * Goes through the cells row by row (in all columns or in the one the parameters name), from the
 * beginning (scope 0) or from the selected cell: past it for a forward search, backwards for
 * direction -1, the cell itself included for an incremental search. With wrapping the search goes
 * round the table once. A JTableExt with its own finder is searched by that finder.
 */
public class TableFinder implements Finder {

	private final JTable table;

	public TableFinder(JTable table) {
		this.table = table;
	}

	private Finder own() {
		if (table instanceof JTableExt) {
			Finder f = ((JTableExt) table).getFinder();
			if (f != null && f != this && !(f instanceof TableFinder && ((TableFinder) f).table == table)) {
				return f;
			}
		}
		return null;
	}

	public boolean find(FindParams findParams) {
		Finder f = own();
		if (f != null) {
			return f.find(findParams);
		}
		return search(findParams, findParams.getDirection());
	}

	public boolean incrementalFind(FindParams findParams) {
		Finder f = own();
		if (f != null) {
			return f.incrementalFind(findParams);
		}
		return search(findParams, 0);
	}

	private boolean search(FindParams p, int direction) {
		int rows = table.getRowCount();
		int cols = table.getColumnCount();
		if (rows == 0 || cols == 0 || p.getFindText() == null || p.getFindText().length() == 0) {
			return false;
		}
		int total = rows * cols;
		boolean backward = direction < 0;
		int start;
		if (p.getScope() == FindParams.SCOPE_ALL) {
			start = backward ? total - 1 : 0;
		} else {
			int r = table.getSelectionModel().getLeadSelectionIndex();
			int c = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			r = r < 0 || r >= rows ? 0 : r;
			c = c < 0 || c >= cols ? 0 : c;
			start = r * cols + c;
			if (direction > 0) {
				start++;
			} else if (direction < 0) {
				start--;
			}
		}
		int step = backward ? -1 : 1;
		for (int n = 0; n < total; n++) {
			int i = start + n * step;
			if (i < 0 || i >= total) {
				if (!p.isWrapSearch()) {
					return false;
				}
				i = ((i % total) + total) % total;
			}
			int row = i / cols;
			int col = i % cols;
			if (!p.isAllColumn() && p.getColumn() >= 0 && col != p.getColumn()) {
				continue;
			}
			Object v = table.getValueAt(row, col);
			if (v != null && p.matches(v.toString())) {
				table.changeSelection(row, col, false, false);
				return true;
			}
		}
		return false;
	}
}
