// Stand-in for the jdbreport library's ReportReader: loads a report book from a stream.
package jdbreport.model.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jdbreport.model.ReportBook;

public interface ReportReader {

	void load(InputStream in, ReportBook reportBook) throws LoadReportException;

	/** Reads from the place; readers that resolve resources relative to it override this. */
	default void load(URL url, ReportBook reportBook) throws LoadReportException {
		try (InputStream in = url.openStream()) {
			load(in, reportBook);
		} catch (IOException e) {
			throw new LoadReportException(e);
		}
	}
}
