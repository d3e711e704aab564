// Stand-in for the jdbreport library's ArrayDataSet: a data set whose rows are the elements of an array.
package jdbreport.source;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayDataSet extends ListDataSet {

	private final Object[] array;

	public ArrayDataSet(String id, Object[] array) {
		super(id);
		this.array = array;
	}

	protected List<?> loadRows() {
		return array == null ? Collections.emptyList() : Arrays.asList(array);
	}
}
