// Stand-in for the jdbreport library's reader of its own report files (.jrpt, XML).
package jdbreport.model.io.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportReader;

import org.xml.sax.SAXException;

public class JReportXMLReader implements ReportReader {

	public void load(InputStream in, ReportBook reportBook) throws LoadReportException {
		JReportHandler handler = new JReportHandler(reportBook);
		handler.setRootParser(new ReportBookParser(handler, null));
		parse(in, handler);
	}

	public static void parse(InputStream in, DefaultReaderHandler handler) throws LoadReportException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new LoadReportException("Ошибка чтения отчета: " + e.getMessage(), e);
		}
	}
}
