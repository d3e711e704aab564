/*
 * Report file reader whose only change from its parent is supplying a TemplateXMLReader as its XML
 * reader.
 */
package weldalin.jdbreport.design.model.xml;

import jdbreport.model.io.ReportReader;

public class DbrReader extends jdbreport.design.model.xml.DbrReader {

	protected ReportReader createXMLReader() {
		return new TemplateXMLReader(this);
	}

}
