// Stand-in for the jdbreport library's data sets over a list of objects: each object is a row, its fields are the row's fields.
package jdbreport.source;

import java.util.List;

import jdbreport.model.ReportException;

public abstract class ListDataSet extends AbstractDataSet {

	private List<?> rows;
	private int index = -1;

	protected ListDataSet(String id) {
		super(id);
	}

	/** The rows, taken again on each open and reopen. */
	protected abstract List<?> loadRows() throws ReportException;

	public boolean open() throws ReportException {
		rows = loadRows();
		index = 0;
		return hasNext();
	}

	public boolean reopen() throws ReportException {
		return open();
	}

	public boolean first() {
		if (rows == null) {
			try {
				return open();
			} catch (ReportException e) {
				return false;
			}
		}
		index = 0;
		return hasNext();
	}

	public boolean next() throws ReportException {
		if (rows == null || index >= rows.size())
			return false;
		index++;
		return hasNext();
	}

	public boolean hasNext() {
		return rows != null && index >= 0 && index < rows.size();
	}

	public Object getCurrentObject() {
		return hasNext() ? rows.get(index) : null;
	}

	public Object getValue(String name) throws ReportException {
		return getProperty(getCurrentObject(), name);
	}

	/** Index of the current row, from 0. */
	public int getRowIndex() {
		return index;
	}
}
