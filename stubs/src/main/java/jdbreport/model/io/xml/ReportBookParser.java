// Stand-in for the jdbreport library's book reader/writer of report files: the root element, styles and sheets.
package jdbreport.model.io.xml;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import and.util.xml.XMLParser;

import jdbreport.model.Cell;
import jdbreport.model.CellStyle;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.TableRow;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.SaveReportException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <pre>
 * &lt;jdbreport version="7" caption=".."&gt;
 *   &lt;styles&gt;&lt;style id="1" font="Times New Roman" size="10" bold="true" italic="false"
 *      align="left|center|right" valign="top|center|bottom" border="true" wrap="true"
 *      background="#RRGGBB" color="#RRGGBB" format="0.00"/&gt;&lt;/styles&gt;
 *   &lt;sheet name=".."&gt; ... &lt;/sheet&gt;
 * &lt;/jdbreport&gt;
 * </pre>
 */
public class ReportBookParser implements XMLParser, ReportWriter {

	private JReportHandler reportHandler;
	protected ResourceReader resourceReader;
	protected ResourceWriter resourceWriter;

	/** For writing. */
	public ReportBookParser(ResourceWriter resourceWriter) {
		this.resourceWriter = resourceWriter;
	}

	/** For reading. */
	public ReportBookParser(JReportHandler reportHandler, ResourceReader resourceReader) {
		this.reportHandler = reportHandler;
		this.resourceReader = resourceReader;
	}

	public JReportHandler getHandler() {
		return reportHandler;
	}

	public DefaultReaderHandler getDefaultReportHandler() {
		return reportHandler;
	}

	public ReportBook getReportBook() {
		return reportHandler.getReportBook();
	}

	/** The reader of one sheet element. */
	protected XMLParser createSheetHandler() {
		return new ReportSheetParser(getDefaultReportHandler(), resourceReader);
	}

	/** The writer of cells. */
	protected CellParser createCellHandler() {
		return new CellHandler(getDefaultReportHandler(), resourceWriter);
	}

	// ---- reading

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		switch (name) {
		case "jdbreport":
			reportHandler.setVersion(attributes.getValue("version"));
			String caption = attributes.getValue("caption");
			if (caption != null)
				getReportBook().setReportCaption(caption);
			return true;
		case "styles":
			return true;
		case "style":
			readStyle(getReportBook(), attributes);
			return true;
		case "sheet":
			reportHandler.pushParser(createSheetHandler(), name, attributes);
			return true;
		default:
			return false;
		}
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
	}

	static void readStyle(ReportBook book, Attributes a) {
		String family = a.getValue("font");
		int style = Font.PLAIN;
		if ("true".equals(a.getValue("bold")))
			style |= Font.BOLD;
		if ("true".equals(a.getValue("italic")))
			style |= Font.ITALIC;
		CellStyle def = CellStyle.getDefaultStyle();
		CellStyle cs = new CellStyle(family != null ? family : def.getFamilyName(), style,
				CellHandler.toInt(a.getValue("size"), def.getSize()));
		String align = a.getValue("align");
		if ("center".equals(align))
			cs.setHorizontalAlignment(CellStyle.CENTER);
		else if ("right".equals(align))
			cs.setHorizontalAlignment(CellStyle.RIGHT);
		String valign = a.getValue("valign");
		if ("top".equals(valign))
			cs.setVerticalAlignment(CellStyle.TOP);
		else if ("bottom".equals(valign))
			cs.setVerticalAlignment(CellStyle.BOTTOM);
		cs.setBorder("true".equals(a.getValue("border")));
		cs.setWrapLine("true".equals(a.getValue("wrap")));
		if (a.getValue("background") != null)
			cs.setBackground(Color.decode(a.getValue("background")));
		if (a.getValue("color") != null)
			cs.setForeground(Color.decode(a.getValue("color")));
		cs.setFormat(a.getValue("format"));
		String id = a.getValue("id");
		if (id == null)
			book.addStyle(cs);
		else {
			cs.setId(id);
			book.getStyleList().put(id, cs);
		}
	}

	// ---- writing

	public void save(File file, ReportBook reportBook) throws SaveReportException {
		try (OutputStream out = new FileOutputStream(file)) {
			save(out, reportBook);
		} catch (IOException e) {
			throw new SaveReportException(e);
		}
	}

	public void save(OutputStream out, ReportBook reportBook) throws SaveReportException {
		Writer w = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		save(w, reportBook);
		try {
			w.flush();
		} catch (IOException e) {
			throw new SaveReportException(e);
		}
	}

	public void save(Writer writer, ReportBook reportBook) throws SaveReportException {
		PrintWriter out = new PrintWriter(writer);
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<jdbreport version=\"" + JReportHandler.CURRENT_VERSION + "\" caption=\""
				+ escape(reportBook.getReportCaption()) + "\">");
		writeStyles(out, reportBook);
		writeBookContent(out, reportBook);
		CellParser cellWriter = createCellHandler();
		for (JReportModel model : reportBook)
			writeSheet(out, model, cellWriter);
		out.println("</jdbreport>");
		out.flush();
		if (out.checkError())
			throw new SaveReportException("Ошибка записи отчета");
	}

	/** Writes what this kind of book holds besides styles and sheets. */
	protected void writeBookContent(PrintWriter out, ReportBook reportBook) throws SaveReportException {
	}

	/** Writes the attributes of a row element besides height (with a leading space). */
	protected String getRowAttributes(TableRow row) {
		return "";
	}

	protected void writeStyles(PrintWriter out, ReportBook book) {
		if (book.getStyleList().isEmpty())
			return;
		out.println("<styles>");
		for (Map.Entry<Object, CellStyle> e : book.getStyleList().entrySet()) {
			CellStyle s = e.getValue();
			StringBuilder sb = new StringBuilder("<style id=\"").append(escape(e.getKey().toString())).append('"');
			sb.append(" font=\"").append(escape(s.getFamilyName())).append("\" size=\"").append(s.getSize()).append('"');
			if (s.isBold())
				sb.append(" bold=\"true\"");
			if (s.isItalic())
				sb.append(" italic=\"true\"");
			if (s.getHorizontalAlignment() == CellStyle.CENTER)
				sb.append(" align=\"center\"");
			else if (s.getHorizontalAlignment() == CellStyle.RIGHT)
				sb.append(" align=\"right\"");
			if (s.getVerticalAlignment() == CellStyle.TOP)
				sb.append(" valign=\"top\"");
			else if (s.getVerticalAlignment() == CellStyle.BOTTOM)
				sb.append(" valign=\"bottom\"");
			if (s.isBorder())
				sb.append(" border=\"true\"");
			if (s.isWrapLine())
				sb.append(" wrap=\"true\"");
			if (s.getBackground() != null)
				sb.append(" background=\"").append(String.format("#%06x", s.getBackground().getRGB() & 0xffffff)).append('"');
			if (s.getForeground() != null)
				sb.append(" color=\"").append(String.format("#%06x", s.getForeground().getRGB() & 0xffffff)).append('"');
			if (s.getFormat() != null)
				sb.append(" format=\"").append(escape(s.getFormat())).append('"');
			out.println(sb.append("/>"));
		}
		out.println("</styles>");
	}

	protected void writeSheet(PrintWriter out, JReportModel model, CellParser cellWriter) throws SaveReportException {
		model.updateSpans();
		out.println("<sheet name=\"" + escape(model.getReportCaption()) + "\""
				+ (model.isLandscape() ? " landscape=\"true\"" : "") + ">");
		out.println("<columns>");
		for (int c = 0; c < model.getColumnCount(); c++)
			out.println("<column width=\"" + model.getColumnWidth(c) + "\"/>");
		out.println("</columns>");
		IdentityHashMap<Cell, Boolean> done = new IdentityHashMap<>();
		for (int r = 0; r < model.getRowCount(); r++) {
			TableRow row = model.getRowModel().getRow(r);
			out.println("<row height=\"" + row.getHeight() + "\"" + (row.isPageBreak() ? " pagebreak=\"true\"" : "")
					+ getRowAttributes(row) + ">");
			int last = row.getColCount() - 1;
			while (last >= 0 && isEmpty(row.getCells().get(last)))
				last--;
			for (int c = 0; c <= last; c++) {
				Cell cell = row.getCells().get(c);
				if (cell.isChild() || done.put(cell, Boolean.TRUE) != null)
					continue;
				cellWriter.save(out, cell);
			}
			out.println("</row>");
		}
		out.println("</sheet>");
	}

	/** A cell without value, style, span or anything else to write. */
	protected boolean isEmpty(Cell cell) {
		return !cell.isChild() && cell.getValue() == null && cell.getStyleId() == null && !cell.isSpan();
	}

	public String write(String fileName, Object resource) throws SaveReportException {
		return resourceWriter != null ? resourceWriter.write(fileName, resource) : fileName;
	}

	public static String escape(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default:
				if (ch < 0x20 && ch != '\n' && ch != '\t')
					continue;
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
