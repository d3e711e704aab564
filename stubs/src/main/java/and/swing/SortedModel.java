// Stand-in for the and library's Swing component SortedModel: a table model that sorts its own rows when a JSortedTable asks.
package and.swing;

import javax.swing.table.TableModel;

public interface SortedModel extends TableModel {

	/**
	 * Reorders the model's rows by the given model column.
	 *
	 * @param column      model column to sort by
	 * @param descent     true for descending order
	 * @param selectedRow row selected before the sort, or -1
	 * @return the row where the previously selected row stands after the sort, or -1
	 */
	int sort(int column, boolean descent, int selectedRow);
}
