package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Косвенные выбросы от потребления тепловой энергии" (ThermalTask). */
class ThermalTaskTest {

	@Test
	void regionalFactor() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		Fuel fuel = new Fuel();
		fuel.setFc(100); // т у.т.
		fuel.setEfCO2(2700); // кг CO2/т у.т.
		t.getFuelList(0).add(fuel);
		t.setHc(500);
		PngJobs.type(job.panel(), "Выработка тепловой энергии", "2000");
		job.calcSaveAndCheck(ThermalTaskTest::check, "Выработка тепловой энергии в энергосистеме HG, Гкал|2000.000|",
				"Коэффициент выбросов EF, кг CO2/Гкал|135.000|", "380|Углерод диоксид|67.5|");
	}

	/** EF = sum(FC·EF_топл)/HG = 270000/2000 = 135; E = HC·EF·10^-3 = 500·135/1000 */
	private static void check(Thermal t) {
		assertEquals(135.0, t.getEf().doubleValue(), 1e-9);
		assertEquals(67.5, emission(t, Thermal.CODE_CO2), 1e-9);
	}

	@Test
	void generatingObjects() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		t.setMethod(Thermal.Metod.индивидуальный);
		t.addNewObject();
		DopInfo object = t.getObjectList().get(0);
		Fuel fuel = new Fuel();
		fuel.setFc(2.0);
		fuel.setEfCO2(100);
		t.getFuelList(object.getIndex()).add(fuel);
		PngJobs.calc(job.panel()); // the panel turns to the method's table of objects
		JTable objects = TestShell.all(job.panel(), JTable.class).stream()
				.filter(x -> x.getModel().getClass().getSimpleName().equals("ObjectListTableModel")).findFirst().get();
		TestShell.edt(() -> {
			objects.setValueAt(1000.0, 0, 1); // отпуск HO, Гкал, as its cell editor sets it
			objects.setValueAt(400.0, 0, 2); // потребление HC, Гкал
			return null;
		});
		job.calcAndSave();
		// EF = sum(FC·EF_топл)/HO = 200/1000 = 0.2; E = HC·EF·10^-3 = 400·0.2/1000
		assertEquals(0.08, emission(t, Thermal.CODE_CO2), 1e-9);
	}
}
