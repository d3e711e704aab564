// Stand-in for the jdbreport library's Cell: one cell of a report sheet (value, style id, spans).
package jdbreport.model;

import java.io.Serializable;

public class Cell implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private Object value;
	private Object styleId;
	/** Extra rows / columns that this cell covers (0 = a single cell). */
	private int rowSpan;
	private int colSpan;
	/** The cell that covers this one, set by the sheet when spans are laid out. */
	transient Cell owner;
	/** The row that holds the cell. */
	transient TableRow row;

	public Cell() {
	}

	public Object getValue() {
		return value;
	}

	/** A value whose class is registered (see {@link CellValue}) is kept wrapped. */
	public void setValue(Object value) {
		this.value = CellValue.wrap(value);
		changed(false);
	}

	/** The text shown for the value. */
	public String getText() {
		return toText(value);
	}

	public static String toText(Object value) {
		if (value == null)
			return "";
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
		}
		return value.toString();
	}

	public Object getStyleId() {
		return styleId;
	}

	public void setStyleId(Object styleId) {
		this.styleId = styleId;
		changed(false);
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = Math.max(0, rowSpan);
		changed(true);
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = Math.max(0, colSpan);
		changed(true);
	}

	public boolean isSpan() {
		return rowSpan > 0 || colSpan > 0;
	}

	/** True when another cell's span covers this one. */
	public boolean isChild() {
		JReportModel m = getModel();
		if (m != null)
			m.updateSpans();
		return owner != null && owner != this;
	}

	/** The cell that covers this one, or this cell itself. */
	public Cell getOwner() {
		JReportModel m = getModel();
		if (m != null)
			m.updateSpans();
		return owner != null ? owner : this;
	}

	public TableRow getRow() {
		return row;
	}

	JReportModel getModel() {
		return row != null && row.rowModel != null ? row.rowModel.getReportModel() : null;
	}

	private void changed(boolean spans) {
		JReportModel m = getModel();
		if (m != null)
			m.cellChanged(spans);
	}

	/** A copy of value, style and spans, not placed in any row. */
	public Cell copy() {
		try {
			Cell c = (Cell) clone();
			c.owner = null;
			c.row = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies value, style and spans from another cell. */
	public void assign(Cell cell) {
		this.value = cell.value;
		this.styleId = cell.styleId;
		this.rowSpan = cell.rowSpan;
		this.colSpan = cell.colSpan;
		changed(true);
	}

	public String toString() {
		return getText();
	}
}
