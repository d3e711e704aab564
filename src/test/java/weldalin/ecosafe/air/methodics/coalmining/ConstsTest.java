package weldalin.ecosafe.air.methodics.coalmining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The coefficients of the coal-mining methodic that every dust calculation takes, at the values that no job test takes. */
class ConstsTest {

	@Test
	void wetnessWindHeightAndBlowing() {
		// K1 is taken at a wetness in %, K2 at a wind speed in m/s, as the job tests give them; K1
		// falls to 0 at 25 %.
		assertEquals(0.0, Consts.getK1(25));
		assertEquals(1.0, Consts.getK2(1));
		assertEquals(1.4, Consts.getK2(6)); // over 5 m/s, up to 7 m/s
		assertEquals(2.5, Consts.getK3(12));
		assertEquals(1.8, Consts.getKob(80, 16));
	}
}
