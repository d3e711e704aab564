// Stand-in for the jdbreport library's TableRowModel: the rows of a sheet and their split into pages.
package jdbreport.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Printable height of a page in pixels (A4 portrait at 72 dpi less margins). */
	public static final int PAGE_HEIGHT = 760;

	private final List<TableRow> rows = new ArrayList<>();
	private final JReportModel reportModel;
	private int colCount;
	private int pageHeight = PAGE_HEIGHT;
	/** First page index (0-based) of each row, rebuilt when rows change. */
	private int[] pages;
	private int pageCount = 1;

	public TableRowModel(JReportModel reportModel) {
		this.reportModel = reportModel;
	}

	public JReportModel getReportModel() {
		return reportModel;
	}

	public TableRow createTableRow() {
		return new TableRow(getColCount());
	}

	public int getColCount() {
		return colCount;
	}

	void setColCount(int count) {
		if (count > colCount) {
			for (TableRow row : rows)
				row.getCellItem(count - 1);
		} else if (count < colCount) {
			for (TableRow row : rows)
				while (row.getColCount() > count)
					row.removeCell(row.getColCount() - 1);
		}
		colCount = count;
	}

	void insertColumns(int index, int count) {
		for (TableRow row : rows)
			row.insertCells(index, count);
		colCount += count;
	}

	public int getRowCount() {
		return rows.size();
	}

	public TableRow getRow(int index) {
		return rows.get(index);
	}

	public List<TableRow> getRows() {
		return rows;
	}

	public void addRow(TableRow row) {
		addRow(rows.size(), row);
	}

	public void addRow(int index, TableRow row) {
		row.rowModel = this;
		if (row.getColCount() < colCount)
			row.getCellItem(colCount - 1);
		if (row.getColCount() > colCount)
			setColCount(row.getColCount());
		rows.add(index, row);
		pages = null;
	}

	public void removeRow(int index) {
		rows.remove(index).rowModel = null;
		pages = null;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
		pages = null;
	}

	void invalidatePages() {
		pages = null;
	}

	/** Lays rows onto pages by height; a row with a page break starts a new page. */
	public void updatePages() {
		pages = new int[rows.size()];
		int page = 0;
		int used = 0;
		for (int i = 0; i < rows.size(); i++) {
			TableRow row = rows.get(i);
			int h = row.getHeight();
			if (used > 0 && (row.isPageBreak() || used + h > pageHeight)) {
				page++;
				used = 0;
			}
			used += h;
			pages[i] = page;
		}
		pageCount = page + 1;
	}

	private void ensurePages() {
		if (pages == null || pages.length != rows.size())
			updatePages();
	}

	/** The 1-based number of the page that shows the cell. */
	public int getPageNumber(int row, int column) {
		ensurePages();
		if (row < 0 || row >= pages.length)
			return 1;
		return pages[row] + 1;
	}

	public int getPageCount() {
		ensurePages();
		return pageCount;
	}
}
