package and.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class JSortedTableTest {

	/** Rows are the list's elements; column 0 a name, column 1 a number. */
	static class RowsModel extends AbstractSortedModel<Object[]> {
		private static final long serialVersionUID = 1L;
		final List<Object[]> list;

		RowsModel(List<Object[]> list) {
			this.list = list;
		}

		@Override
		public List<Object[]> getList() {
			return list;
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int column) {
			return list.get(row)[column];
		}
	}

	private static void clickHeader(JSortedTable table, int column) {
		JTableHeader h = table.getTableHeader();
		Rectangle r = h.getHeaderRect(column);
		h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r.x + r.width / 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	private static String names(List<Object[]> list) {
		StringBuilder b = new StringBuilder();
		for (Object[] r : list) {
			b.append(b.length() > 0 ? "," : "").append(r[0]);
		}
		return b.toString();
	}

	@Test
	void headerClickSortsTheListItselfAndTheSelectionFollowsItsRow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<Object[]> list = new ArrayList<Object[]>(Arrays.asList(new Object[] { "b", 10.0 },
					new Object[] { "c", 2.0 }, new Object[] { "a", 30.0 }));
			JSortedTable table = new JSortedTable(new RowsModel(list));
			table.setSize(300, 100);
			table.getTableHeader().setSize(300, 20);
			table.doLayout();
			table.setRowSelectionInterval(0, 0); // "b"

			clickHeader(table, 1); // by number, ascending
			assertEquals("c,b,a", names(list));
			assertEquals(1, table.getSelectedRow());
			// a view row is the same index in the model's list
			assertEquals("b", list.get(table.getSelectedRow())[0]);
			assertEquals("b", table.getValueAt(1, 0));

			clickHeader(table, 1); // the same column again: descending
			assertEquals("a,b,c", names(list));
			assertEquals(1, table.getSelectedRow());

			clickHeader(table, 0); // another column: ascending by name (Russian collation)
			assertEquals("a,b,c", names(list));

			list.add(new Object[] { "aa", 1.0 });
			table.resort();
			assertEquals("a,aa,b,c", names(list));
		});
	}
}
