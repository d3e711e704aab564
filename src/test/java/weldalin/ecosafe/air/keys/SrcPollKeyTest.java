package weldalin.ecosafe.air.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** The key of the payment and permission tables: one row per source and pollutant, ordered by both. */
class SrcPollKeyTest {

	@Test
	void rowsAreKeyedAndOrderedBySourceThenPollutant() {
		Map<SrcPollKey, String> rows = new TreeMap<>();
		rows.put(new SrcPollKey(2, 301), "a");
		rows.put(new SrcPollKey(1, 337), "b");
		rows.put(new SrcPollKey(1, 301), "c");
		rows.put(new SrcPollKey(2, 301), "d");
		assertEquals(List.of("c", "b", "d"), List.copyOf(rows.values()));
		assertEquals(new SrcPollKey(1, 337), new SrcPollKey(1, 337));
		assertEquals(new SrcPollKey(1, 337).hashCode(), new SrcPollKey(1, 337).hashCode());
	}
}
