// Stand-in for the jdbreport library's TemplCellHandler: reads and writes a template cell, its text and its extProp block.
package jdbreport.design.model.xml;

import java.io.PrintWriter;

import jdbreport.design.model.CellObject;
import jdbreport.model.Cell;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.io.xml.CellHandler;
import jdbreport.model.io.xml.DefaultReaderHandler;
import jdbreport.model.io.xml.ReportBookParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * {@code <cell style="2">${polls.mass}<extProp><Type>2</Type><FunctionName>f</FunctionName>
 * <TotalFunction>sum</TotalFunction><NotRepeate>true</NotRepeate></extProp></cell>}; the block is
 * left out when all of these have their defaults.
 */
public class TemplCellHandler extends CellHandler {

	static final String EXT_PROP = "extProp";
	static final String TYPE = "Type";
	static final String FUNCTION = "FunctionName";
	static final String TOTAL = "TotalFunction";
	static final String NOT_REPEATE = "NotRepeate";

	/** True between the start and end of the cell's extProp element. */
	protected boolean inExtProp;
	/** The template properties of the cell being read (null when the cell has none). */
	protected CellObject cellObject;

	/** For writing cells. */
	public TemplCellHandler(DefaultReaderHandler reportHandler, ResourceWriter resWriter) {
		super(reportHandler, resWriter);
	}

	/** For reading one cell. */
	public TemplCellHandler(DefaultReaderHandler reportHandler, Cell cell, ResourceReader resourceReader) {
		super(reportHandler, cell, resourceReader);
		if (cell instanceof CellObject)
			cellObject = (CellObject) cell;
	}

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		if (EXT_PROP.equals(name)) {
			inExtProp = true;
			hasChildren = true;
			return true;
		}
		boolean result = super.startElement(name, attributes);
		if (!result && inExtProp)
			return isExtProperty(name);
		return result;
	}

	static boolean isExtProperty(String name) {
		return TYPE.equals(name) || FUNCTION.equals(name) || TOTAL.equals(name) || NOT_REPEATE.equals(name);
	}

	public void endElement(String name, StringBuffer value) {
		if (EXT_PROP.equals(name))
			inExtProp = false;
		else if (inExtProp)
			readExtProperty(cellObject, name, value.toString().trim());
		else
			super.endElement(name, value);
	}

	/** Sets the property that the element names; false for an unknown element. */
	static boolean readExtProperty(CellObject co, String name, String value) {
		if (co == null || !isExtProperty(name))
			return false;
		switch (name) {
		case TYPE:
			try {
				co.setType(Integer.parseInt(value));
			} catch (NumberFormatException e) {
				co.setType(CellObject.TYPE_DEFAULT);
			}
			break;
		case FUNCTION:
			co.setFunctionName(value);
			break;
		case TOTAL:
			co.setTotalFunction(totalOf(value));
			break;
		default:
			co.setNotRepeate(Boolean.parseBoolean(value));
		}
		return true;
	}

	static int totalOf(String value) {
		for (int i = 1; i < CellObject.TOTAL_NAMES.length; i++)
			if (CellObject.TOTAL_NAMES[i].equalsIgnoreCase(value))
				return i;
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return CellObject.TOTAL_NONE;
		}
	}

	// ---- writing

	protected void writeExtra(PrintWriter out, Cell cell) throws SaveReportException {
		if (cell instanceof CellObject)
			writeCellObject(out, (CellObject) cell);
	}

	/** Writes the extProp block of a template cell, unless every property has its default. */
	protected void writeCellObject(PrintWriter out, CellObject cell) {
		if (cell.getType() <= 1 && cell.getFunctionName() == null && cell.getTotalFunction() == 0
				&& !cell.isNotRepeate()) {
			return;
		}
		out.println("<extProp>");
		writeExtProperty(out, cell);
		out.println("</extProp>");
	}

	/** Writes the properties of the extProp block that differ from their defaults. */
	protected void writeExtProperty(PrintWriter out, CellObject cell) {
		if (cell.getType() > CellObject.TYPE_TEXT)
			out.println("<" + TYPE + ">" + cell.getType() + "</" + TYPE + ">");
		if (cell.getFunctionName() != null)
			out.println("<" + FUNCTION + ">" + ReportBookParser.escape(cell.getFunctionName()) + "</" + FUNCTION + ">");
		if (cell.getTotalFunction() > 0 && cell.getTotalFunction() < CellObject.TOTAL_NAMES.length)
			out.println("<" + TOTAL + ">" + CellObject.TOTAL_NAMES[cell.getTotalFunction()] + "</" + TOTAL + ">");
		if (cell.isNotRepeate())
			out.println("<" + NOT_REPEATE + ">true</" + NOT_REPEATE + ">");
	}
}
