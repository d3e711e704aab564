package weldalin.ecosafe.air.methodics.png.N2O;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import org.junit.jupiter.api.Test;

/** The job "Производство азотной кислоты, капролактама, глиоксаля и глиоксиловой кислоты" (N2OTask). */
class N2OTaskTest {

	@Test
	void nitricAcidTableFactor() throws Exception {
		PngJobs job = PngJobs.open("N2OTask", 317);
		N2O n = job.methodics();
		n.setPrType(2);
		n.setProdIndex(0); // азотная кислота
		// The factor comes from the pair of product and technology; a change to either picks
		// another table value.
		n.setProdTech(2); // атмосферное давление: 5 кг N2O/т (таблица 11.1)
		n.setVol(2000);
		job.calcSaveAndCheck(N2OTaskTest::check);
	}

	/** E = P·EF·10^-3 = 2000·5/1000 */
	private static void check(N2O n) {
		// 5 kg/t is the table value for nitric acid at atmospheric pressure.
		assertEquals(5.0, n.getEF().doubleValue(), 1e-9);
		assertEquals(10.0, emission(n, N2O.CODE_N2O), 1e-9);
	}
}
