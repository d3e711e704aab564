// Stand-in for the jdbreport library's ObjectDataSet: a data set of one row, the fields of one object (all empty for null).
package jdbreport.source;

import java.util.Collections;
import java.util.List;

public class ObjectDataSet extends ListDataSet {

	private final Object object;

	public ObjectDataSet(String id, Object object) {
		super(id);
		this.object = object;
	}

	protected List<?> loadRows() {
		return Collections.singletonList(object);
	}
}
