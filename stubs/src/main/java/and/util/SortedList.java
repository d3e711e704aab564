// Stand-in for the and library's SortedList: a list kept in order.
package and.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list that keeps its elements in order (by their natural order or a comparator); an element
 * goes after the elements equal to it.
 */
public class SortedList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private Comparator<? super E> comparator;

	public SortedList() {
	}

	public SortedList(Comparator<? super E> comparator) {
		this.comparator = comparator;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int compare(E a, E b) {
		if (comparator != null) {
			return comparator.compare(a, b);
		}
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return ((Comparable) a).compareTo(b);
	}

	/** Index after the last element not greater than e. */
	private int insertionPoint(E e) {
		int lo = 0;
		int hi = size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (compare(get(mid), e) <= 0) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	/** Inserts the element at its place in the order. */
	@Override
	public boolean add(E e) {
		if (comparator == null && e != null && !(e instanceof Comparable)) {
			return super.add(e);
		}
		super.add(insertionPoint(e), e);
		return true;
	}

	/** The index is ignored: the element goes to its place in the order. */
	@Override
	public void add(int index, E e) {
		add(e);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		for (E e : c) {
			add(e);
		}
		return !c.isEmpty();
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		return addAll(c);
	}
}
