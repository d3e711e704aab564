// Stand-in for the jdbreport library's JReportGrid: a JTable that shows a report sheet with its styles, merged cells and row heights.
package jdbreport.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jdbreport.model.Cell;
import jdbreport.model.CellStyle;
import jdbreport.model.CellValue;
import jdbreport.model.JReportModel;
import jdbreport.model.svg.SVGImage;

public class JReportGrid extends JTable {
	private static final long serialVersionUID = 1L;

	private static final Color GRID = new Color(225, 225, 225);

	private final TextReportRenderer textRenderer = new TextReportRenderer();

	public JReportGrid(JReportModel model) {
		super(model, model.getColumnModel());
		setAutoCreateColumnsFromModel(false);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
		setGridColor(GRID);
		setUI(new GridUI());
		setTableHeader(null);
		updateRowHeights();
	}

	public JReportModel getReportModel() {
		return (JReportModel) getModel();
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (getModel() instanceof JReportModel)
			updateRowHeights();
	}

	/** Takes the rows' heights from the sheet. */
	public void updateRowHeights() {
		JReportModel m = getReportModel();
		for (int r = 0; r < m.getRowCount(); r++) {
			int h = Math.max(1, m.getRowHeight(r));
			if (getRowHeight(r) != h)
				setRowHeight(r, h);
		}
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		Object value = getReportModel().getValueAt(row, column);
		if (value instanceof CellValue) {
			TableCellRenderer r = ((CellValue<?>) value).getRenderer();
			if (r != null)
				return r;
		}
		return textRenderer;
	}

	/** A merged cell covers the whole merged area; a covered cell gives its owner's area. */
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		JReportModel m = getModel() instanceof JReportModel ? getReportModel() : null;
		if (m == null || row < 0 || column < 0 || row >= m.getRowCount() || column >= m.getColumnCount())
			return super.getCellRect(row, column, includeSpacing);
		Cell cell = m.getReportCell(row, column);
		Point p = new Point(column, row);
		if (cell.isChild()) {
			p = ownerPosition(m, row, column);
			cell = m.getReportCell(p.y, p.x);
		}
		Rectangle r = super.getCellRect(p.y, p.x, includeSpacing);
		if (cell.isSpan()) {
			int r2 = Math.min(m.getRowCount() - 1, p.y + cell.getRowSpan());
			int c2 = Math.min(m.getColumnCount() - 1, p.x + cell.getColSpan());
			r = r.union(super.getCellRect(r2, c2, includeSpacing));
		}
		return r;
	}

	/** The place of the cell that covers (row, column). */
	static Point ownerPosition(JReportModel m, int row, int column) {
		Cell owner = m.getReportCell(row, column).getOwner();
		for (int r = row; r >= 0; r--)
			for (int c = column; c >= 0; c--)
				if (m.getReportCell(r, c) == owner)
					return new Point(c, r);
		return new Point(column, row);
	}

	/** Paints each cell once over its whole (merged) area, with its style's border. */
	class GridUI extends BasicTableUI {

		public void paint(Graphics g, JComponent c) {
			JReportModel m = getReportModel();
			m.updateSpans();
			Rectangle clip = g.getClipBounds();
			if (clip == null)
				clip = new Rectangle(0, 0, getWidth(), getHeight());
			int r0 = rowAtPoint(new Point(0, clip.y));
			int r1 = rowAtPoint(new Point(0, clip.y + clip.height - 1));
			int c0 = columnAtPoint(new Point(clip.x, 0));
			int c1 = columnAtPoint(new Point(clip.x + clip.width - 1, 0));
			if (m.getRowCount() == 0 || m.getColumnCount() == 0)
				return;
			if (r0 < 0)
				r0 = 0;
			if (r1 < 0)
				r1 = m.getRowCount() - 1;
			if (c0 < 0)
				c0 = 0;
			if (c1 < 0)
				c1 = m.getColumnCount() - 1;
			java.util.Set<Cell> done = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
			for (int r = r0; r <= r1; r++) {
				for (int col = c0; col <= c1; col++) {
					Cell cell = m.getReportCell(r, col);
					int row = r, column = col;
					if (cell.isChild()) {
						Point p = ownerPosition(m, r, col);
						row = p.y;
						column = p.x;
						cell = m.getReportCell(row, column);
					}
					if (!done.add(cell))
						continue;
					paintCell(g, m, cell, row, column);
				}
			}
			if (isEditing()) {
				Component editor = getEditorComponent();
				if (editor != null)
					editor.repaint();
			}
		}

		private void paintCell(Graphics g, JReportModel m, Cell cell, int row, int column) {
			Rectangle rect = getCellRect(row, column, true);
			CellStyle style = m.getStyle(cell.getStyleId());
			boolean print = isPaintingForPrint();
			if (!(isEditing() && getEditingRow() == row && getEditingColumn() == column)) {
				g.setColor(style.getBackground() != null ? style.getBackground() : Color.white);
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
				Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
				rendererPane.paintComponent(g, comp, table, rect.x, rect.y, rect.width - 1, rect.height - 1, true);
			}
			if (style.isBorder()) {
				g.setColor(Color.black);
				g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);
			} else if (!print) {
				g.setColor(getGridColor());
				g.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
				g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width - 1, rect.y + rect.height - 1);
			}
			if (!print && isCellSelected(row, column) && hasFocus()) {
				g.setColor(new Color(60, 110, 200));
				g.drawRect(rect.x - 1, rect.y - 1, rect.width, rect.height);
			}
		}
	}

	/** Shows a cell's text in its style's font, alignment and colours (lines broken at \n, and to the cell's width when the style wraps). */
	public static class TextReportRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		private static String html(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, null, false, false, row, column);
			setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
			String text;
			CellStyle style = CellStyle.getDefaultStyle();
			if (table instanceof JReportGrid && row >= 0 && column >= 0) {
				JReportModel m = ((JReportGrid) table).getReportModel();
				Cell cell = m.getReportCell(row, column);
				style = m.getStyle(cell.getStyleId());
				text = value instanceof CellValue ? value.toString() : m.getCellText(cell);
			} else
				text = value == null ? "" : value.toString();
			if (value instanceof SVGImage)
				text = "[рисунок SVG]";
			setFont(style.getFont());
			setForeground(style.getForeground() != null ? style.getForeground() : Color.black);
			Color bg = style.getBackground() != null ? style.getBackground() : Color.white;
			if (isSelected)
				bg = new Color(Math.max(0, bg.getRed() - 40), Math.max(0, bg.getGreen() - 25), bg.getBlue());
			setBackground(bg);
			setOpaque(true);
			switch (style.getHorizontalAlignment()) {
			case CellStyle.CENTER:
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			case CellStyle.RIGHT:
				setHorizontalAlignment(SwingConstants.RIGHT);
				break;
			default:
				setHorizontalAlignment(value instanceof Number && text.length() > 0 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			}
			setVerticalAlignment(style.getVerticalAlignment() == CellStyle.TOP ? SwingConstants.TOP
					: style.getVerticalAlignment() == CellStyle.BOTTOM ? SwingConstants.BOTTOM : SwingConstants.CENTER);
			int width = table instanceof JReportGrid && row >= 0 && column >= 0
					? table.getCellRect(row, column, false).width - 8 : Integer.MAX_VALUE;
			if (!text.regionMatches(true, 0, "<html>", 0, 6)
					&& (text.indexOf('\n') >= 0 || (style.isWrapLine() && getFontMetrics(getFont()).stringWidth(text) > width))) {
				String align = getHorizontalAlignment() == SwingConstants.CENTER ? "center"
						: getHorizontalAlignment() == SwingConstants.RIGHT ? "right" : "left";
				java.awt.FontMetrics fm = getFontMetrics(getFont());
				StringBuilder sb = new StringBuilder("<html><div align='").append(align).append("'>");
				boolean firstLine = true;
				for (String para : text.split("\n", -1)) {
					StringBuilder line = new StringBuilder();
					for (String word : para.split(" ")) {
						if (style.isWrapLine() && line.length() > 0 && fm.stringWidth(line + " " + word) > width) {
							sb.append(firstLine ? "" : "<br>").append(html(line.toString()));
							firstLine = false;
							line.setLength(0);
						}
						if (line.length() > 0)
							line.append(' ');
						line.append(word);
					}
					sb.append(firstLine ? "" : "<br>").append(html(line.toString()));
					firstLine = false;
				}
				text = sb.append("</div></html>").toString();
			}
			setText(text);
			return this;
		}
	}
}
