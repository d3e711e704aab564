// Stand-in for the jdbreport library's CellParser: reads one cell element, and writes a cell as one.
package jdbreport.model.io.xml;

import java.io.PrintWriter;

import and.util.xml.XMLParser;

import jdbreport.model.Cell;
import jdbreport.model.io.SaveReportException;

public interface CellParser extends XMLParser {

	void save(PrintWriter out, Cell cell) throws SaveReportException;
}
