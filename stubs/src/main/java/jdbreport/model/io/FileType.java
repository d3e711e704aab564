// Stand-in for the jdbreport library's FileType: a report file format with its reader and writer.
package jdbreport.model.io;

public interface FileType extends Comparable<FileType> {

	String[] getExtensions();

	String getDescription();

	/** Null when the format is only written. */
	ReportReader getReader();

	/** Null when the format is only read. */
	ReportWriter getWriter();

	String getContentType();

	/** Position among the formats offered in file dialogs. */
	int getOrder();
}
