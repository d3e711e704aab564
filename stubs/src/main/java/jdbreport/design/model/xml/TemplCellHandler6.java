// Stand-in for the jdbreport library's TemplCellHandler6: reads a template cell of files before version 7.
package jdbreport.design.model.xml;

import and.util.xml.XMLParser;

import jdbreport.design.model.CellObject;
import jdbreport.model.Cell;
import jdbreport.model.io.xml.CellHandler;
import jdbreport.model.io.xml.DefaultReaderHandler;

import org.xml.sax.Attributes;

public class TemplCellHandler6 implements XMLParser {

	private final DefaultReaderHandler reportHandler;
	protected Cell cell;
	protected CellObject cellObject;
	protected boolean inExtProp;
	private boolean hasChildren;

	public TemplCellHandler6(DefaultReaderHandler reportHandler) {
		this.reportHandler = reportHandler;
	}

	public TemplCellHandler6(DefaultReaderHandler reportHandler, Cell cell) {
		this(reportHandler);
		this.cell = cell;
		if (cell instanceof CellObject)
			cellObject = (CellObject) cell;
	}

	public DefaultReaderHandler getDefaultReportHandler() {
		return reportHandler;
	}

	public boolean startElement(String name, Attributes attributes) {
		if (CellHandler.CELL.equals(name)) {
			CellHandler.readAttributes(cell, attributes);
			return true;
		}
		hasChildren = true;
		if (TemplCellHandler.EXT_PROP.equals(name)) {
			inExtProp = true;
			return true;
		}
		return inExtProp && TemplCellHandler.isExtProperty(name);
	}

	public void endElement(String name, StringBuffer value) {
		if (CellHandler.CELL.equals(name)) {
			String text = hasChildren ? value.toString().trim() : value.toString();
			cell.setValue(text.length() == 0 ? null : text);
		} else if (TemplCellHandler.EXT_PROP.equals(name))
			inExtProp = false;
		else if (inExtProp)
			TemplCellHandler.readExtProperty(cellObject, name, value.toString().trim());
	}
}
