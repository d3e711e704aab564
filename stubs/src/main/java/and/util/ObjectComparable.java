// Stand-in for the and library's ObjectComparable: a map key that orders objects by a sort value; objects with equal sort values stay distinct keys.
package and.util;

public class ObjectComparable implements Comparable<ObjectComparable> {

	private final Object key;
	private final Object object;

	public ObjectComparable(Object key, Object object) {
		this.key = key;
		this.object = object;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compareTo(ObjectComparable o) {
		int r;
		if (key == null || o.key == null) {
			r = key == null ? (o.key == null ? 0 : -1) : 1;
		} else if (key instanceof Comparable && key.getClass().isInstance(o.key)) {
			r = ((Comparable) key).compareTo(o.key);
		} else {
			r = key.toString().compareTo(o.key.toString());
		}
		if (r == 0 && object != o.object) {
			r = Integer.compare(System.identityHashCode(object), System.identityHashCode(o.object));
		}
		return r;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectComparable && compareTo((ObjectComparable) o) == 0;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(object);
	}
}
