// Stand-in for the jdbreport library's TableRow: the cells of one sheet row and its height.
package jdbreport.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableRow implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_HEIGHT = 20;

	private final List<Cell> cells = new ArrayList<>();
	private int height = DEFAULT_HEIGHT;
	private boolean pageBreak;
	transient TableRowModel rowModel;

	public TableRow(int colcount) {
		for (int i = 0; i < colcount; i++)
			addCell();
	}

	/** The cell class of this kind of row. */
	protected Cell createDefaultCell() {
		return new Cell();
	}

	public Cell getCellItem(int index) {
		while (index >= cells.size())
			addCell();
		return cells.get(index);
	}

	/** Puts a fresh cell at the index, replacing the one there. */
	public Cell createCell(int index) {
		getCellItem(index);
		Cell cell = createDefaultCell();
		cell.row = this;
		cells.set(index, cell);
		return cell;
	}

	public void setCell(int index, Cell cell) {
		getCellItem(index);
		cell.row = this;
		cells.set(index, cell);
	}

	void addCell() {
		Cell cell = createDefaultCell();
		cell.row = this;
		cells.add(cell);
	}

	void insertCells(int index, int count) {
		for (int i = 0; i < count; i++) {
			Cell cell = createDefaultCell();
			cell.row = this;
			cells.add(Math.min(index, cells.size()), cell);
		}
	}

	void removeCell(int index) {
		if (index < cells.size())
			cells.remove(index);
	}

	public int getColCount() {
		return cells.size();
	}

	public List<Cell> getCells() {
		return cells;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isPageBreak() {
		return pageBreak;
	}

	public void setPageBreak(boolean pageBreak) {
		this.pageBreak = pageBreak;
	}

	public TableRowModel getRowModel() {
		return rowModel;
	}
}
