// Stand-in for the jdbreport library's DbrReader: reads a template file (.jdbr); pictures it names are read beside it.
package jdbreport.design.model.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ResourceReader;

public class DbrReader implements ReportReader, ResourceReader {

	private URL base;

	/** The reader of the template's XML. */
	protected ReportReader createXMLReader() {
		return new TemplateBookReader(this);
	}

	public void load(InputStream in, ReportBook reportBook) throws LoadReportException {
		createXMLReader().load(in, reportBook);
	}

	public void load(URL url, ReportBook reportBook) throws LoadReportException {
		base = url;
		ReportReader.super.load(url, reportBook);
	}

	/** A picture file named relative to the template. */
	public Object read(String name) throws LoadReportException {
		if (base == null || name == null || name.length() == 0)
			return null;
		try {
			return ImageIO.read(new URL(base, name));
		} catch (IOException e) {
			throw new LoadReportException("Не удается прочитать " + name, e);
		}
	}
}
