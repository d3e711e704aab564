// Stand-in for the jdbreport library's ResourceWriter: stores a resource (an image) beside a report file.
package jdbreport.model.io;

public interface ResourceWriter {

	/** Stores the resource under the file name and returns the name to put in the report. */
	String write(String fileName, Object resource) throws SaveReportException;
}
