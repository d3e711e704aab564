// Stand-in for the jdbreport library's IteratorDataSet: a data set whose rows an iterator gives (read once, kept for rereading).
package jdbreport.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IteratorDataSet extends ListDataSet {

	private final Iterator<?> iterator;
	private List<Object> read;

	public IteratorDataSet(String id, Iterator<?> iterator) {
		super(id);
		this.iterator = iterator;
	}

	protected List<?> loadRows() {
		if (read == null) {
			read = new ArrayList<>();
			if (iterator != null)
				while (iterator.hasNext())
					read.add(iterator.next());
		}
		return read;
	}
}
