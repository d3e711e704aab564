// Stand-in for the jdbreport library's TemplateBookParser: reads and writes the root of a template file (.jdbr): styles, variables, functions, SQL sources and data sets, sheets.
package jdbreport.design.model.xml;

import java.io.PrintWriter;
import java.util.Map;

import and.util.xml.XMLParser;

import jdbreport.design.model.CellFunctionObject;
import jdbreport.design.model.TemplateBook;
import jdbreport.design.model.TemplateRow;
import jdbreport.model.ReportBook;
import jdbreport.model.TableRow;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.ResourceReader;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.io.xml.CellParser;
import jdbreport.model.io.xml.JReportHandler;
import jdbreport.model.io.xml.ReportBookParser;
import jdbreport.source.JdbcDataSet;
import jdbreport.source.JdbcReportSource;
import jdbreport.source.ReportDataSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Besides what a report file holds:
 * <pre>
 * &lt;vars&gt;&lt;var name="title"&gt;default value&lt;/var&gt;&lt;/vars&gt;
 * &lt;functions&gt;&lt;function name="f"&gt;${polls.mass} т&lt;/function&gt;&lt;/functions&gt;
 * &lt;source id="db"/&gt;   (its connection is given by the program; or driver, url, user, password)
 * &lt;dataset id="nu" source="db" master=".."&gt;select NAME from NU where KODP = :KODP&lt;/dataset&gt;
 * </pre>
 * and rows may name their data set: {@code <row dataset="polls">}.
 */
public class TemplateBookParser extends ReportBookParser {

	private String name;
	private Attributes dataSetAttributes;

	/** For writing. */
	public TemplateBookParser(ResourceWriter resourceWriter) {
		super(resourceWriter);
	}

	/** For reading. */
	public TemplateBookParser(JReportHandler reportHandler, ResourceReader resourceReader) {
		super(reportHandler, resourceReader);
	}

	public static ReportWriter createReportWriter(ResourceWriter resourceWriter) {
		return new TemplateBookParser(resourceWriter);
	}

	/** Sheets of files before version 7 are read by the older sheet reader. */
	protected XMLParser createSheetHandler() {
		if (getHandler().getVersion().compareTo("7") < 0)
			return new TemplateReportParser6(getDefaultReportHandler());
		return new TemplateReportParser(getDefaultReportHandler(), resourceReader);
	}

	protected CellParser createCellHandler() {
		return new TemplCellHandler(getDefaultReportHandler(), this);
	}

	private TemplateBook getTemplateBook() {
		ReportBook book = getReportBook();
		return book instanceof TemplateBook ? (TemplateBook) book : null;
	}

	// ---- reading

	public boolean startElement(String name, Attributes attributes) throws SAXException {
		switch (name) {
		case "vars":
		case "functions":
			return true;
		case "var":
		case "function":
			this.name = attributes.getValue("name");
			return true;
		case "source": {
			TemplateBook tb = getTemplateBook();
			if (tb != null) {
				JdbcReportSource s = new JdbcReportSource(attributes.getValue("id"));
				s.setDriver(attributes.getValue("driver"));
				s.setUrl(attributes.getValue("url"));
				s.setUser(attributes.getValue("user"));
				s.setPassword(attributes.getValue("password"));
				tb.getSourcesList().add(s);
			}
			return true;
		}
		case "dataset":
			dataSetAttributes = new org.xml.sax.helpers.AttributesImpl(attributes);
			return true;
		default:
			return super.startElement(name, attributes);
		}
	}

	public void endElement(String name, StringBuffer value) throws SAXException {
		TemplateBook tb = getTemplateBook();
		if (tb == null)
			return;
		switch (name) {
		case "var":
			if (this.name != null)
				tb.setVarValue(this.name, value.toString());
			break;
		case "function":
			if (this.name != null)
				tb.getFunctionsList().put(this.name, new CellFunctionObject(this.name, value.toString().trim()));
			break;
		case "dataset": {
			String id = dataSetAttributes.getValue("id");
			JdbcDataSet ds = new JdbcDataSet(id, tb.getSource(dataSetAttributes.getValue("source")),
					value.toString().trim());
			ds.setMasterId(dataSetAttributes.getValue("master"));
			tb.addReportDataSet(ds);
			break;
		}
		default:
			super.endElement(name, value);
		}
	}

	// ---- writing

	protected void writeBookContent(PrintWriter out, ReportBook reportBook) throws SaveReportException {
		if (!(reportBook instanceof TemplateBook))
			return;
		TemplateBook tb = (TemplateBook) reportBook;
		boolean any = false;
		for (Map.Entry<Object, Object> e : tb.getVars().entrySet()) {
			Object v = e.getValue();
			if (e.getKey() == null || !(v instanceof String || v instanceof Number || v instanceof Boolean))
				continue;
			if (!any)
				out.println("<vars>");
			any = true;
			out.println("<var name=\"" + escape(e.getKey().toString()) + "\">" + escape(v.toString()) + "</var>");
		}
		if (any)
			out.println("</vars>");
		if (!tb.getFunctionsList().isEmpty()) {
			out.println("<functions>");
			for (CellFunctionObject f : tb.getFunctionsList().values())
				out.println("<function name=\"" + escape(f.getName()) + "\">" + escape(f.getText()) + "</function>");
			out.println("</functions>");
		}
		for (JdbcReportSource s : tb.getSourcesList()) {
			StringBuilder sb = new StringBuilder("<source id=\"").append(escape(s.getId())).append('"');
			if (s.getDriver() != null)
				sb.append(" driver=\"").append(escape(s.getDriver())).append('"');
			if (s.getUrl() != null)
				sb.append(" url=\"").append(escape(s.getUrl())).append('"');
			if (s.getUser() != null)
				sb.append(" user=\"").append(escape(s.getUser())).append('"');
			out.println(sb.append("/>"));
		}
		for (ReportDataSet ds : tb.getDataSets().values()) {
			if (!(ds instanceof JdbcDataSet))
				continue;
			JdbcDataSet jds = (JdbcDataSet) ds;
			StringBuilder sb = new StringBuilder("<dataset id=\"").append(escape(ds.getId())).append('"');
			if (jds.getSource() != null && jds.getSource().getId() != null)
				sb.append(" source=\"").append(escape(jds.getSource().getId())).append('"');
			if (ds.getMasterId() != null)
				sb.append(" master=\"").append(escape(ds.getMasterId())).append('"');
			out.println(sb.append('>').append(escape(jds.getSql())).append("</dataset>"));
		}
	}

	protected String getRowAttributes(TableRow row) {
		if (row instanceof TemplateRow && ((TemplateRow) row).getDataSetId() != null)
			return " dataset=\"" + escape(((TemplateRow) row).getDataSetId()) + "\"";
		return "";
	}
}
