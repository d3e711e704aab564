// Stand-in for the and library's Swing component JSortedTable: a JTableExt that sorts its SortedModel by a click on a column header.
package and.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A click on a column header asks the model (a {@link SortedModel}) to reorder its rows by that
 * column; a second click on the same column reverses the order. The model reorders its own list,
 * so a view row is the same index in the model's list; the selected row follows its object.
 */
public class JSortedTable extends JTableExt {

	private static final long serialVersionUID = 1L;

	private int sortColumn = -1;
	private boolean descent;
	private MouseAdapter headerListener;

	public JSortedTable() {
		super();
		installSorter(getTableHeader());
	}

	public JSortedTable(TableModel model) {
		super(model);
		installSorter(getTableHeader());
	}

	@Override
	public void setTableHeader(JTableHeader header) {
		super.setTableHeader(header);
		installSorter(header);
	}

	private void installSorter(JTableHeader header) {
		if (header == null) {
			return;
		}
		if (headerListener == null) {
			headerListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					JTableHeader h = (JTableHeader) e.getSource();
					if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1 || h.getResizingColumn() != null
							|| h.getCursor().getType() == java.awt.Cursor.E_RESIZE_CURSOR) {
						return;
					}
					int col = h.columnAtPoint(e.getPoint());
					if (col >= 0) {
						sortByColumn(convertColumnIndexToModel(col));
					}
				}
			};
		}
		header.removeMouseListener(headerListener);
		header.addMouseListener(headerListener);
	}

	/**
	 * Sorts by the model column: ascending first, then reversed on each repeat. Does nothing
	 * when the model cannot sort itself.
	 */
	private void sortByColumn(int column) {
		if (!(getModel() instanceof SortedModel)) {
			return;
		}
		if (isEditing() && !getCellEditor().stopCellEditing()) {
			getCellEditor().cancelCellEditing();
		}
		descent = column == sortColumn ? !descent : false;
		sortColumn = column;
		int selected = getSelectedRow();
		int newRow = ((SortedModel) getModel()).sort(column, descent, selected);
		if (newRow >= 0 && newRow < getRowCount()) {
			getSelectionModel().setSelectionInterval(newRow, newRow);
			scrollRectToVisible(getCellRect(newRow, 0, true));
		} else {
			clearSelection();
		}
		if (getTableHeader() != null) {
			getTableHeader().repaint();
		}
		repaint();
	}

	/** Sets the model column to sort by, ascending, for the next {@link #resort()}. */
	public void setSortedColumn(int column) {
		sortColumn = column;
		descent = false;
	}

	/** Sorts again by the current column and order, e.g. after the rows changed. */
	public void resort() {
		if (sortColumn < 0 || !(getModel() instanceof SortedModel)) {
			return;
		}
		boolean d = descent;
		int column = sortColumn;
		// sortByColumn turns the order round on the same column: start from the other order
		descent = !d;
		sortByColumn(column);
	}

}
