package weldalin.ecosafe.air.methodics.png.wastewater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The job "Очистка и сброс сточных вод" (WasteWaterTask). */
class WasteWaterTaskTest {

	@Test
	void domesticWaters() throws Exception {
		PngJobs job = PngJobs.open("WasteWaterTask", 328);
		WasteWaterO w = job.methodics();
		w.addWater(); // BOD 60 г/чел·сут, I 1
		DopInfo water = w.getWatersList().get(0);
		List<DopInfo> groups = w.getGroupList(water);
		// addWater gives the two groups; 1000 of 4000 people makes U = 0.25 with T1 = 1, and the
		// other 0.75 goes with T2 = 0.5.
		groups.get(0).setP(1000); // сельское население
		groups.get(1).setP(3000); // городское
		DopInfo system = new DopInfo();
		system.setIndex(1);
		system.setK(0.6); // B0
		system.setF(0.5); // MCF
		system.setT1(1);
		system.setT2(0.5);
		water.getChilds().add(system);
		// The rows must appear verbatim in the printed report, HTML tags included, with four
		// decimals.
		job.calcSaveAndCheck(WasteWaterTaskTest::check, "1|<html>Общая масса органических веществ в сточных водах</html>|<html>TOW</html>|<html>кг БПК/год</html>|<html>87600.0000</html>|",
				"2|<html>Суммарный выброс СН<sub>4</sub></html>|<html>Выбросы CH<sub>4</sub></html>|<html>кг CH<sub>4</sub>/год</html>|<html>16425.0000</html>|");
	}

	/**
	 * TOW = P·BOD·0.001·365·I = 4000·60·0.365 = 87600 кг; EF = B0·MCF = 0.3;
	 * CH4 = [sum(U_i·T_ij·EF_j)]·(TOW - S) - R = (0.25·1 + 0.75·0.5)·0.3·87600 = 16425 кг = 16.425 т
	 */
	private static void check(WasteWaterO w) {
		assertEquals(16425.0, w.getECH4D(), 1e-9);
		assertEquals(16.425, emission(w, WasteWaterO.CODE_CH4), 1e-9);
	}
}
