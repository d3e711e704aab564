/*
 * Renders table title cells and rewrites the title text according to the page the cell falls on
 * before normal text rendering. The first page gets the plain table label, the last page an ending
 * label, and the pages between a continuation label.
 */
package weldalin.jdbreport.model;

import java.awt.Component;

import javax.swing.JTable;

import jdbreport.grid.JReportGrid;
import jdbreport.model.TableRowModel;

public class TableTitleRenderer extends JReportGrid.TextReportRenderer {

	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The cast requires the table to be a JReportGrid.
		TableRowModel rowmodel=((JReportGrid)table).getReportModel().getRowModel();
		int pageNum=rowmodel.getPageNumber(row, column);
		int pageCount=rowmodel.getPageCount();
		if (value instanceof TableTitleValue){
			String s;
			// In a one-page table pageNum and pageCount are both 1, and the first check wins. In
			// three pages, page 1 gets the table label, page 3 the ending label and page 2 the
			// continuation label.
			if (pageNum==1)
				s="Таблица";
			else
				if (pageNum==pageCount)
					s="Окончание таблицы";
				else
					s="Продолжение таблицы";
			((TableTitleValue)value).getValue().setValue(s);
		}
		// Values other than TableTitleValue are rendered unchanged.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
