package weldalin.firesafety.steamveil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;

import org.junit.jupiter.api.Test;

/**
 * The job "Противопожарные паровые завесы" (SteamVeilTask): a collector round a zone of 20 m and
 * 4 m high behind a 2 m fence, steam of 1 MPa and 0.2 m3/kg, worked by hand.
 */
class SteamVeilTaskTest {

	@Test
	void collectorIsComputedAndStored() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE + "SteamVeilTask", "SteamVeilTask");
		SteamVeilCalc c = FireJobs.newCalc(view);
		c.setP1(1e6);
		c.setV1(0.2);
		c.setH(4);
		c.setP(20);
		c.seth(2);
		// X = 0.25 * 4 = 1 м; L = 20 + 8 * 1 = 28 м; шаг 2 / 2 = 1 м, отверстий 28 / 1 + 1 = 29
		assertEquals(1, c.getX(), 1e-9);
		assertEquals(28, c.getLkol(), 1e-9);
		assertEquals(29, c.getn(), 1e-9);
		// k = 1.3: sqrt(2 * 4.333 * 5e6 * 0.101325^(2/1.3 - 0.101325^(2.3/1.3))) as the code writes it
		assertEquals(1154.0765, c.getro0W0(), 1e-4);

		c.setTitle("Завеса колонны");
		SteamVeilCalc again = FireJobs.saveAndFind(view, c);
		assertEquals("Завеса колонны", again.getTitle());
		assertEquals(1e6, again.getP1(), 1e-9);
		assertEquals(29, again.getn(), 1e-9);
		assertEquals(1154.0765, again.getro0W0(), 1e-4);
	}
}
