// Stand-in for the jdbreport library's IterableDataSet: a data set whose rows are the objects of a collection.
package jdbreport.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IterableDataSet extends ListDataSet {

	private final Iterable<?> iterable;

	public IterableDataSet(String id, Iterable<?> iterable) {
		super(id);
		this.iterable = iterable;
	}

	protected List<?> loadRows() {
		if (iterable == null)
			return Collections.emptyList();
		List<Object> list = new ArrayList<>();
		for (Object o : iterable)
			list.add(o);
		return list;
	}
}
