// Stand-in for the jdbreport library's ReportWriter: writes a report book to a stream, writer or file.
package jdbreport.model.io;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import jdbreport.model.ReportBook;

public interface ReportWriter extends ResourceWriter {

	void save(OutputStream out, ReportBook reportBook) throws SaveReportException;

	void save(Writer writer, ReportBook reportBook) throws SaveReportException;

	void save(File file, ReportBook reportBook) throws SaveReportException;
}
