// Stand-in for the jdbreport library's JReportModel: one sheet of a report (rows of cells, columns, styles, pages).
package jdbreport.model;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JReportModel extends AbstractTableModel implements ReportModel {
	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_COLUMN_WIDTH = 64;

	private TableRowModel rowModel;
	private final DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
	private Map<Object, CellStyle> styleList;
	private String reportCaption;
	private boolean canUpdatePages = true;
	private boolean spansDirty = true;
	private boolean dirty;
	private boolean landscape;

	public JReportModel() {
		this(new HashMap<Object, CellStyle>());
	}

	public JReportModel(Map<Object, CellStyle> styleList) {
		this.styleList = styleList != null ? styleList : new HashMap<Object, CellStyle>();
	}

	protected TableRowModel createRowModel() {
		return new TableRowModel(this);
	}

	public TableRowModel getRowModel() {
		if (rowModel == null)
			rowModel = createRowModel();
		return rowModel;
	}

	public Map<Object, CellStyle> getStyleList() {
		return styleList;
	}

	void setStyleList(Map<Object, CellStyle> styleList) {
		this.styleList = styleList;
	}

	/** The style that the id names, or the default style. */
	public CellStyle getStyle(Object styleId) {
		CellStyle style = styleId == null ? null : styleList.get(styleId);
		return style != null ? style : CellStyle.getDefaultStyle();
	}

	public String getReportCaption() {
		return reportCaption;
	}

	public void setReportCaption(String caption) {
		this.reportCaption = caption;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	// ---- columns

	public TableColumnModel getColumnModel() {
		return columnModel;
	}

	public int getColumnCount() {
		return columnModel.getColumnCount();
	}

	public int getColumnWidth(int column) {
		return columnModel.getColumn(column).getWidth();
	}

	public void setColumnWidth(int column, int width) {
		TableColumn tc = columnModel.getColumn(column);
		tc.setPreferredWidth(width);
		tc.setWidth(width);
	}

	/** Appends columns at the right. */
	public void addColumns(int count) {
		addColumns(count, -1);
	}

	/** Inserts columns before the index (-1 appends). */
	public void addColumns(int count, int index) {
		int old = getColumnCount();
		if (index < 0 || index > old)
			index = old;
		for (int i = 0; i < count; i++) {
			TableColumn tc = new TableColumn(old + i, DEFAULT_COLUMN_WIDTH);
			tc.setWidth(DEFAULT_COLUMN_WIDTH);
			columnModel.addColumn(tc);
		}
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setModelIndex(i);
		if (index == old)
			getRowModel().setColCount(old + count);
		else
			getRowModel().insertColumns(index, count);
		cellChanged(true);
		fireTableStructureChanged();
	}

	public void setColumnCount(int count) {
		if (count > getColumnCount())
			addColumns(count - getColumnCount());
		else {
			while (getColumnCount() > count)
				columnModel.removeColumn(columnModel.getColumn(getColumnCount() - 1));
			getRowModel().setColCount(count);
			cellChanged(true);
			fireTableStructureChanged();
		}
	}

	// ---- rows

	public int getRowCount() {
		return getRowModel().getRowCount();
	}

	/** Inserts empty rows before the index (-1 appends). */
	public void addRows(int count, int index) {
		TableRowModel rm = getRowModel();
		if (index < 0 || index > rm.getRowCount())
			index = rm.getRowCount();
		for (int i = 0; i < count; i++)
			rm.addRow(index + i, rm.createTableRow());
		cellChanged(true);
		fireTableDataChanged();
	}

	public void addRow(TableRow row) {
		getRowModel().addRow(row);
		cellChanged(true);
	}

	public void removeRows(int count, int index) {
		for (int i = 0; i < count && index < getRowCount(); i++)
			getRowModel().removeRow(index);
		cellChanged(true);
		fireTableDataChanged();
	}

	public int getRowHeight(int row) {
		return getRowModel().getRow(row).getHeight();
	}

	public void setRowHeight(int row, int height) {
		getRowModel().getRow(row).setHeight(height);
		getRowModel().invalidatePages();
	}

	// ---- cells

	public Cell getReportCell(int row, int column) {
		return getRowModel().getRow(row).getCellItem(column);
	}

	/** Puts a new empty cell at the place and returns it. */
	public Cell createReportCell(int row, int column) {
		Cell cell = getRowModel().getRow(row).createCell(column);
		cellChanged(true);
		return cell;
	}

	public Object getValueAt(int row, int column) {
		return getReportCell(row, column).getValue();
	}

	public boolean isCellEditable(int row, int column) {
		return !getReportCell(row, column).isChild();
	}

	public void setValueAt(Object value, int row, int column) {
		Cell cell = getReportCell(row, column);
		Object old = cell.getValue();
		if (value instanceof String && (old instanceof Number)) {
			try {
				value = Double.valueOf(((String) value).trim().replace(',', '.'));
			} catch (NumberFormatException ignore) {
			}
		}
		cell.setValue(value);
		fireTableCellUpdated(row, column);
	}

	public Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}

	public String getColumnName(int column) {
		StringBuilder sb = new StringBuilder();
		int c = column;
		do {
			sb.insert(0, (char) ('A' + c % 26));
			c = c / 26 - 1;
		} while (c >= 0);
		return sb.toString();
	}

	/** The text of a cell as shown and written: numbers and dates after the cell style's format. */
	public String getCellText(Cell cell) {
		Object value = cell.getValue();
		if (value == null)
			return "";
		CellStyle style = getStyle(cell.getStyleId());
		if (value instanceof Number && style.getFormat() != null && style.getFormat().length() > 0) {
			try {
				DecimalFormat df = new DecimalFormat(style.getFormat(), new DecimalFormatSymbols(new Locale("ru")));
				return df.format(value);
			} catch (IllegalArgumentException ignore) {
			}
		}
		if (value instanceof Date) {
			String f = style.getFormat() != null && style.getFormat().length() > 0 ? style.getFormat() : "dd.MM.yyyy";
			try {
				return new SimpleDateFormat(f).format((Date) value);
			} catch (IllegalArgumentException ignore) {
			}
		}
		return cell.getText();
	}

	// ---- spans

	void cellChanged(boolean spans) {
		dirty = true;
		if (spans) {
			spansDirty = true;
			if (rowModel != null)
				rowModel.invalidatePages();
		}
	}

	/** Marks the cells that spans cover with their owner. */
	public void updateSpans() {
		if (!spansDirty)
			return;
		spansDirty = false;
		TableRowModel rm = getRowModel();
		int rows = rm.getRowCount();
		for (int r = 0; r < rows; r++)
			for (Cell c : rm.getRow(r).getCells())
				c.owner = null;
		for (int r = 0; r < rows; r++) {
			TableRow row = rm.getRow(r);
			for (int c = 0; c < row.getColCount(); c++) {
				Cell cell = row.getCells().get(c);
				if (cell.owner != null || !cell.isSpan())
					continue;
				int r2 = Math.min(rows - 1, r + cell.getRowSpan());
				for (int i = r; i <= r2; i++) {
					TableRow ri = rm.getRow(i);
					int c2 = Math.min(ri.getColCount() - 1, c + cell.getColSpan());
					for (int j = c; j <= c2; j++) {
						if (i == r && j == c)
							continue;
						ri.getCells().get(j).owner = cell;
					}
				}
			}
		}
	}

	// ---- pages

	public boolean isCanUpdatePages() {
		return canUpdatePages;
	}

	/** While false, page layout is not rebuilt on changes; true rebuilds it now. */
	public void setCanUpdatePages(boolean canUpdatePages) {
		this.canUpdatePages = canUpdatePages;
		if (canUpdatePages) {
			updateSpans();
			getRowModel().updatePages();
			fireTableDataChanged();
		}
	}

	/**
	 * Sets each row's height to fit the lines of its texts in their fonts (spans share the height),
	 * then lays the rows onto pages again. The owner only lends font metrics when it is a component.
	 */
	public void updateRowAndPageHeight(Object owner) {
		updateSpans();
		java.awt.Component comp = owner instanceof java.awt.Component ? (java.awt.Component) owner : new Canvas();
		TableRowModel rm = getRowModel();
		for (int r = 0; r < rm.getRowCount(); r++) {
			TableRow row = rm.getRow(r);
			int height = row.getHeight();
			for (int c = 0; c < row.getColCount(); c++) {
				Cell cell = row.getCells().get(c);
				if (cell.isChild() || cell.getRowSpan() > 0)
					continue;
				CellStyle style = getStyle(cell.getStyleId());
				Font font = style.getFont();
				FontMetrics fm = comp.getFontMetrics(font);
				int width = 0;
				for (int j = c; j <= Math.min(getColumnCount() - 1, c + cell.getColSpan()); j++)
					width += getColumnWidth(j);
				int lines = countLines(getCellText(cell), fm, style.isWrapLine() ? Math.max(10, width - 4) : Integer.MAX_VALUE);
				height = Math.max(height, lines * fm.getHeight() + 4);
			}
			row.setHeight(height);
		}
		rm.updatePages();
		fireTableDataChanged();
	}

	static int countLines(String text, FontMetrics fm, int width) {
		int lines = 0;
		for (String line : text.split("\n", -1)) {
			long w = fm.stringWidth(line);
			lines += (int) Math.max(1, (w + width - 1) / Math.max(1, width));
		}
		return Math.max(1, lines);
	}

	// ---- state

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
