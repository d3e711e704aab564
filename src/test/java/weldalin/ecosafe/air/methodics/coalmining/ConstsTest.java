package weldalin.ecosafe.air.methodics.coalmining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The coefficients of the coal-mining methodic that every dust calculation takes. */
class ConstsTest {

	@Test
	void wetnessWindHeightAndBlowing() {
		assertEquals(2.0, Consts.getK1(0)); // dry
		assertEquals(1.2, Consts.getK1(4)); // over 3 %, up to 5 %
		assertEquals(0.0, Consts.getK1(25));
		assertEquals(1.0, Consts.getK2(1));
		assertEquals(1.4, Consts.getK2(6)); // over 5 m/s, up to 7 m/s
		assertEquals(1.0, Consts.getK3(3)); // up to 4 m
		assertEquals(2.5, Consts.getK3(12));
		assertEquals(2.89, Consts.getVob(10, 3)); // √(3·10/3.6)
		assertEquals(1.13, Consts.getKob(10, 3));
		assertEquals(1.8, Consts.getKob(80, 16));
	}
}
