package weldalin.jdbreport.design.model.xml;

import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;

/**
 * Тип файла шаблона (.jdbr), читаемого и записываемого с признаком Dash (см. AiTemplateBook).
 */
public class DbrFileType extends jdbreport.design.model.xml.DbrFileType {

	/**
	 * Both overrides return this package's DbrReader and DbrWriter instead of the library's own.
	 */
	public ReportReader getReader() {
		return new DbrReader();
	}

	public ReportWriter getWriter() {
		return new DbrWriter();
	}
}
