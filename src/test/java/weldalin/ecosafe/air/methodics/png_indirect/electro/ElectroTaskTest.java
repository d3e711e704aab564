package weldalin.ecosafe.air.methodics.png_indirect.electro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Косвенные выбросы от потребления электрической энергии" (ElectroTask). */
class ElectroTaskTest {

	@Test
	void regionalFactor() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ElectroTask", 326);
		Electro e = job.methodics();
		e.setMethod(Electro.REGION_METHOD);
		Fuel fuel = new Fuel();
		fuel.setFc(100);
		fuel.setEfCO2(2.0);
		e.getFuelList(0).add(fuel);
		e.setEGk(400);
		e.setEc(1000);
		// The report rows are checked as printed: EF with three decimals, and the row of code 380
		// with the total 0.5.
		job.calcSaveAndCheck(ElectroTaskTest::check, "Коэффициент выбросов EF, т CO2/МВт·ч|0.500|", "380|Углерод диоксид|0.5|");
	}

	/** A contract with its factor given and a remainder row added, not filled yet: the row adds nothing (its EF 0/0 made the total NaN). */
	@Test
	void remainderNotFilledYetAddsNothing() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ElectroTask", 326);
		Electro e = job.methodics();
		e.setMethod(Electro.MARKET_METHOD);
		e.addNewContract();
		e.getContractList().get(0).setF(1000); // МВт·ч
		e.getContractList().get(0).setEF(0.5); // т CO2/МВт·ч
		e.addNewRemind();
		// The contract is saved without the check and the print, since only the total is checked
		// here.
		job.calcAndSave();
		assertEquals(0.5, emission(e, Electro.CODE_CO2), 1e-9); // 1000·0.5/1000
	}

	/** EF = sum(FC·EF_топл)/EG = 100·2/400 = 0.5; E = EC·EF·10^-3 = 1000·0.5/1000 */
	private static void check(Electro e) {
		assertEquals(0.5, e.getEf().doubleValue(), 1e-9);
		assertEquals(0.5, emission(e, Electro.CODE_CO2), 1e-9);
	}
}
