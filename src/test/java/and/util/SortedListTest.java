package and.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class SortedListTest {

	static class Row implements Comparable<Row> {
		final int rank;
		final String name;

		Row(int rank, String name) {
			this.rank = rank;
			this.name = name;
		}

		@Override
		public int compareTo(Row o) {
			return rank - o.rank;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Test
	void keepsNaturalOrderAndAddsEqualsAfterEachOther() {
		List<Row> list = new SortedList<Row>();
		list.add(new Row(3, "c"));
		list.add(new Row(1, "a1"));
		list.add(0, new Row(2, "b"));
		list.addAll(Arrays.asList(new Row(1, "a2"), new Row(0, "z")));
		assertEquals("[z, a1, a2, b, c]", list.toString());
	}

	@Test
	void keepsComparatorOrder() {
		List<String> list = new SortedList<String>(Comparator.reverseOrder());
		list.addAll(Arrays.asList("b", "c", "a"));
		assertEquals("[c, b, a]", list.toString());
	}
}
