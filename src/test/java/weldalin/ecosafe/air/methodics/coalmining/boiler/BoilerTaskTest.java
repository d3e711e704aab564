package weldalin.ecosafe.air.methodics.coalmining.boiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.CalcException;
import weldalin.ecosafe.air.methodics.coalmining.boiler.view.CoalDatum;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import java.util.HashMap;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Котельные" (BoilerTask) and the rules of its two ways of calculation. */
class BoilerTaskTest {

	@Test
	void boilerOnATableCoal() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "BoilerTask", 1);
		BoilerController c = job.controller();
		Boiler b = job.methodics();
		b.setFirebox(c.getFireboxController().find(1));
		b.setFuel(c.getCoalController().find(1)); // Кузнецкий Д: qNOx 2.2, qSO2 7.6, qCO 33, qAsh 26.4, qCoke 2.6, qBenz 1.1e-5 kg/t
		b.setFuelYear(1000); // t/year
		b.setFuelHour(500); // kg/h
		b.setFractionGrain(0.8);
		b.setBoilerLoad(80); // Kd = 1.307
		job.calcSaveAndCheck(BoilerTaskTest::check, "2908|Пыль неорганическая (SiO2 20-70%)|0.733|5.28|");
	}

	/** M = q·B/1000 t/year, G = q·Bh/3600 g/s; ash and soot ·(1-0.8), benzapyrene ·Kd·(1-0.8·Z), Z = 0.8. */
	private static void check(Boiler b) {
		assertEquals(1.76, b.getPollutant(Boiler.CODE_NO2).getEmissionY(), 1e-9); // 2.2·1000/1000·0.8
		assertEquals(0.244, b.getPollutant(Boiler.CODE_NO2).getEmissionS(), 1e-9); // 2.2·500/3600·0.8
		assertEquals(0.286, b.getPollutant(Boiler.CODE_NO).getEmissionY(), 1e-9);
		assertEquals(0.040, b.getPollutant(Boiler.CODE_NO).getEmissionS(), 1e-9);
		assertEquals(7.6, b.getPollutant(Boiler.CODE_SO2).getEmissionY(), 1e-9);
		assertEquals(1.056, b.getPollutant(Boiler.CODE_SO2).getEmissionS(), 1e-9);
		assertEquals(33.0, b.getPollutant(Boiler.CODE_CO).getEmissionY(), 1e-9);
		assertEquals(4.583, b.getPollutant(Boiler.CODE_CO).getEmissionS(), 1e-9);
		assertEquals(5.28, b.getPollutant(2908).getEmissionY(), 1e-9);
		assertEquals(0.733, b.getPollutant(2908).getEmissionS(), 1e-9);
		assertEquals(0.52, b.getPollutant(Boiler.CODE_COKE).getEmissionY(), 1e-9);
		assertEquals(0.072, b.getPollutant(Boiler.CODE_COKE).getEmissionS(), 1e-9);
		assertEquals(5.1757e-6, b.getPollutant(Boiler.CODE_BENZ).getEmissionY(), 1e-15); // 1.1e-5·1000·1.307/1000·0.36, to 10 places
		assertEquals(7.188e-7, b.getPollutant(Boiler.CODE_BENZ).getEmissionS(), 1e-15); // 1.1e-5·500·1.307/3600·0.36
	}

	@Test
	void recirculationWetCollectorAndCarryChangeTheTableValues() throws Exception {
		HashMap<Integer, FireboxQi> qi = new HashMap<Integer, FireboxQi>();
		qi.put(1, new FireboxQi(1, 1, 2.0, 30, 40, 8, 6, 20, 2, 3, 1e-5, 2e-5));
		Coal coal = new Coal(1, CoalBase.CoalKind.coal, null, "Д", 22.8, 13.2, 0.4, qi);
		Boiler b = new Boiler(1);
		b.setPrecision(6);
		b.setFirebox(new Firebox(1, "Ручная"));
		b.setFuel(coal);
		b.setFuelYear(100);
		b.setFuelHour(3600);
		b.setReCirculation(16); // NOx ·(1 - 0.075·√16) = ·0.7
		b.setWetDustDetector(true); // SO2 ·0.98
		b.setReductionCarry(true); // CO and soot: the second values
		b.setFluidSlag(true); // SO2: the second value
		b.calc(new HashMap<Object, Object>());
		assertEquals(2.0 * 0.1 * 0.7 * 0.8, b.getPollutant(Boiler.CODE_NO2).getEmissionY(), 1e-9);
		assertEquals(6 * 0.1 * 0.98, b.getPollutant(Boiler.CODE_SO2).getEmissionY(), 1e-9);
		assertEquals(40.0, b.getPollutant(Boiler.CODE_CO).getEmissionS(), 1e-9);
		assertEquals(0.3, b.getPollutant(Boiler.CODE_COKE).getEmissionY(), 1e-9);

		b.setFirebox(new Firebox(2, "Без удельных выделений"));
		assertThrows(CalcException.class, () -> b.calc(new HashMap<Object, Object>()));
	}

	@Test
	void coalByItsPropertiesUsesTheCoefficients() throws Exception {
		CoalSimp coal = new CoalSimp(1);
		FireboxKf kf = new FireboxKf(1, 1);
		kf.setNOx(0.1);
		kf.setSO2(19, 18);
		kf.setCO(1.5, 2.0);
		kf.setAsh(2.0);
		kf.setCoke(0.12, 0.15);
		coal.addFireboxKf(kf);
		Boiler b = new Boiler(1);
		b.setPrecision(6);
		b.setNotStdCoal(true);
		b.setFirebox(new Firebox(1, "Ручная"));
		b.setFuel(coal);
		b.setQ(25); // MJ/kg
		b.setS(0.5); // %
		b.setA(10); // %
		b.setFuelYear(1000);
		b.setFuelHour(1000);
		b.calc(new HashMap<Object, Object>());
		// q = kf·Q (NOx, CO, soot), kf·S (SO2), kf·A (ash)
		assertEquals(0.1 * 25 * 0.8, b.getPollutant(Boiler.CODE_NO2).getEmissionY(), 1e-9);
		assertEquals(19 * 0.5, b.getPollutant(Boiler.CODE_SO2).getEmissionY(), 1e-9);
		assertEquals(1.5 * 25, b.getPollutant(Boiler.CODE_CO).getEmissionY(), 1e-9);
		assertEquals(2.0 * 10, b.getPollutant(2908).getEmissionY(), 1e-9);
		// benzapyrene: q = C·V/1000, C = 6.75e-5·Q + 1.575e-3 (firebox 1, steam boiler), V = 0.365·Q, Kd = 1
		double c = 6.75e-5 * 25 + 1.575e-3, v = 0.365 * 25;
		assertEquals(c * v / 1000 * (1 - 0 * 0.8), b.getPollutant(Boiler.CODE_BENZ).getEmissionY(), 1e-10);
	}

	/**
	 * The coal book of the job (CoalDatum): Aр and Qр of Кузнецкий Д typed with a decimal comma,
	 * 13,7 % and 22,9 MJ/kg, are stored as 13.7 and 22.9 when the book is closed.
	 */
	@Test
	void coalPropertiesTypedWithADecimalCommaAreStored() throws Exception {
		BoilerController c = (BoilerController) MethodicsJobs.view(MethodicsJobs.COALMINING + "BoilerTask").getController();
		Coal before = c.getCoalController().find(1);
		TestShell.edt(() -> {
			CoalDatum book = new CoalDatum(c);
			JTable coals = TestShell.all(book, JTable.class).get(0);
			for (int r = 0; r < coals.getRowCount(); r++)
				if ("Д".equals(coals.getValueAt(r, 2)))
					coals.setRowSelectionInterval(r, r);
			MethodicsJobs.type(book, "A<sup>p</sup>", "13,7");
			MethodicsJobs.type(book, "Q<sup>p</sup>", "22,9");
			book.setVisible(false); // closing the book saves the edited coal
			return null;
		});
		Coal back = c.getCoalController().find(1);
		assertEquals("13.7|22.9", back.getA() + "|" + back.getQ());
		back.setA(before.getA());
		back.setQ(before.getQ());
		c.getCoalController().update(back);
	}
}
