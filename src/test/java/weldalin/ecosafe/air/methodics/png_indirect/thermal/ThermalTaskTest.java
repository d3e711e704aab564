package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Косвенные выбросы от потребления тепловой энергии" (ThermalTask). */
class ThermalTaskTest {

	@Test
	void regionalFactor() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		t.setMethod(Thermal.Metod.региональный);
		Fuel fuel = new Fuel();
		fuel.setFc(100);
		fuel.setEfCO2(2.0);
		t.getFuelList(0).add(fuel);
		t.setHc(500);
		job.calcAndSave();
		check(t);
		job.assertPrinted("Коэффициент выбросов EF, кг CO2/Гкал|0.400|", "380|Углерод диоксид|0.2|");
		check(job.reopen());
	}

	/** EF = sum(FC·EF_топл)/HC = 200/500 = 0.4; E = HC·EF·10^-3 = 500·0.4/1000 */
	private static void check(Thermal t) {
		assertEquals(0.4, t.getEf().doubleValue(), 1e-9);
		assertEquals(0.2, emission(t, Thermal.CODE_CO2), 1e-9);
	}
}
