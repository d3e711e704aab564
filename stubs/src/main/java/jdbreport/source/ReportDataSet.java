// Stand-in for the jdbreport library's ReportDataSet: a named run of rows whose fields a template's cells show.
package jdbreport.source;

import java.util.Collection;

import and.dbcomp.DataSetParams;

import jdbreport.model.ReportException;

/**
 * A data set is read as: {@code if (open()) do { ... getValue(..) ... } while (next());} and
 * read again after {@link #reopen()}. {@link #hasNext()} is true while a current row is there.
 */
public interface ReportDataSet {

	/** The name by which a template's cells refer to the data set. */
	String getId();

	/** Goes to the first row; false when there is none. */
	boolean open() throws ReportException;

	/** Reads the rows again from the start (with the current parameters); false when there is none. */
	boolean reopen() throws ReportException;

	/** Goes back to the first row; false when there is none. */
	boolean first();

	/** Goes to the next row; false past the last one. */
	boolean next() throws ReportException;

	/** True while the data set stands on a row. */
	boolean hasNext();

	/** The object of the current row (null for data sets whose rows are not objects). */
	Object getCurrentObject();

	/** The field of the current row. */
	Object getValue(String name) throws ReportException;

	Collection<String> getColumnNames() throws ReportException;

	/** Parameters of the query behind the data set, or null. */
	DataSetParams getParams();

	/** The id of the data set that this one details (its rows are read again for each master row). */
	String getMasterId();

	void setMasterId(String id);
}
