// Stand-in for the jdbreport library's sheet reader of report files: columns, rows and cells of one sheet element.
package jdbreport.model.io.xml;

import java.util.HashSet;
import java.util.Set;

import and.util.xml.XMLParser;

import jdbreport.model.Cell;
import jdbreport.model.JReportModel;
import jdbreport.model.TableRow;
import jdbreport.model.io.ResourceReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * {@code <sheet name=".."><columns><column width="80"/></columns><row height="20"><cell>..</cell></row></sheet>}.
 * Cells fill a row from the left; a place that a span of an earlier cell covers is skipped, and
 * {@code col="n"} puts a cell at column n (from 0).
 */
public class ReportSheetParser implements XMLParser {

	private final DefaultReaderHandler reportHandler;
	private final ResourceReader resourceReader;
	protected JReportModel model;
	protected TableRow row;
	private int rowIndex = -1;
	private int column;
	private final Set<Long> covered = new HashSet<>();

	public ReportSheetParser(DefaultReaderHandler reportHandler, ResourceReader resourceReader) {
		this.reportHandler = reportHandler;
		this.resourceReader = resourceReader;
	}

	public DefaultReaderHandler getDefaultReportHandler() {
		return reportHandler;
	}

	public ResourceReader getResourceReader() {
		return resourceReader;
	}

	/** The reader of one cell element. */
	protected XMLParser createCellHandler(Cell cell) {
		return new CellHandler(reportHandler, cell, resourceReader);
	}

	/** Reads the attributes of a row element that this kind of sheet knows besides height. */
	protected void readRowAttributes(TableRow row, Attributes attributes) {
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		switch (name) {
		case "sheet":
			model = reportHandler.getReportBook().add();
			String caption = attributes.getValue("name");
			if (caption != null)
				model.setReportCaption(caption);
			model.setLandscape("true".equals(attributes.getValue("landscape")));
			model.setCanUpdatePages(false);
			return true;
		case "columns":
			return true;
		case "column": {
			model.addColumns(1);
			int w = CellHandler.toInt(attributes.getValue("width"), JReportModel.DEFAULT_COLUMN_WIDTH);
			model.setColumnWidth(model.getColumnCount() - 1, w);
			return true;
		}
		case "row": {
			row = model.getRowModel().createTableRow();
			row.setHeight(CellHandler.toInt(attributes.getValue("height"), TableRow.DEFAULT_HEIGHT));
			row.setPageBreak("true".equals(attributes.getValue("pagebreak")));
			readRowAttributes(row, attributes);
			model.addRow(row);
			rowIndex++;
			column = 0;
			return true;
		}
		case "cell": {
			if (row == null)
				return false;
			String col = attributes.getValue("col");
			if (col != null)
				column = CellHandler.toInt(col, column);
			while (covered.contains(key(rowIndex, column)))
				column++;
			if (column >= model.getColumnCount())
				model.addColumns(column + 1 - model.getColumnCount());
			Cell cell = row.createCell(column);
			reportHandler.pushParser(createCellHandler(cell), name, attributes);
			if (column + cell.getColSpan() >= model.getColumnCount())
				model.addColumns(column + cell.getColSpan() + 1 - model.getColumnCount());
			for (int r = 0; r <= cell.getRowSpan(); r++)
				for (int c = 0; c <= cell.getColSpan(); c++)
					covered.add(key(rowIndex + r, column + c));
			column += cell.getColSpan() + 1;
			return true;
		}
		default:
			return false;
		}
	}

	private static Long key(int row, int col) {
		return ((long) row << 20) | col;
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		if ("sheet".equals(name) && model != null) {
			model.setCanUpdatePages(true);
			model.setDirty(false);
		}
	}
}
