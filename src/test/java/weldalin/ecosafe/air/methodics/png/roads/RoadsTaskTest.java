/*
 * Runs the roads job for one road, one regional category III layer and one repair work, and checks
 * the CO2 that its table factor gives.
 */
package weldalin.ecosafe.air.methodics.png.roads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Строительство и содержание автомобильных дорог" (RoadsTask). */
class RoadsTaskTest {

	@Test
	void regionalRoadRepair() throws Exception {
		PngJobs job = PngJobs.open("RoadsTask", 323);
		Roads r = job.methodics();
		DopInfo road = new DopInfo();
		DopInfo layer = new DopInfo();
		layer.setInd1(1); // дорога регионального значения
		layer.setInd2(2); // категория III
		DopInfo work = new DopInfo();
		work.setInd1(1); // ремонт
		// getEF receives the layer and the work, so both indices are set before this call. Setting
		// them afterwards would leave the factor looked up for other values.
		work.setEF(r.getEF(layer, work)); // таблица 19.1: 128
		work.setM(2.5);
		// The work goes inside the layer and the layer inside the road before the road is listed.
		// The expected 320 rests on this nesting.
		layer.getChilds().add(work);
		road.getChilds().add(layer);
		r.getRoadsList().add(road);
		// E = sum(L·EF) = 2.5·128
		job.calcSaveAndCheck((Roads calculated) -> assertEquals(320.0, emission(calculated, Roads.CODE_CO2), 1e-9));
	}
}
