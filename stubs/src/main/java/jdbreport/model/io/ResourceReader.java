// Stand-in for the jdbreport library's ResourceReader: reads a resource (an image) that a report file names.
package jdbreport.model.io;

public interface ResourceReader {

	/** The resource stored under the name (an image, or its bytes), or null when there is none. */
	Object read(String name) throws LoadReportException;
}
