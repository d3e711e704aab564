package weldalin.ecosafe.air.methodics.png_indirect.thermal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.Fuel;

import weldalin.ecosafe.air.methodics.png.PngJobs;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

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
		typeGeneration(job, "2000");
		job.calcSaveAndCheck(ThermalTaskTest::check, "Выработка тепловой энергии в энергосистеме HG, Гкал|2000.000|",
				"Коэффициент выбросов EF, кг CO2/Гкал|135.000|", "380|Углерод диоксид|67.5|");
	}

	/** EF = sum(FC·EF_топл)/HG = 270000/2000 = 135; E = HC·EF·10^-3 = 500·135/1000 */
	private static void check(Thermal t) {
		assertEquals(135.0, t.getEf().doubleValue(), 1e-9);
		assertEquals(67.5, emission(t, Thermal.CODE_CO2), 1e-9);
	}

	/** The generation HG typed into its field of the regional method, as a user types it. */
	private static void typeGeneration(PngJobs job, String value) {
		for (Component c : TestShell.all(job.panel(), Component.class))
			if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains("Выработка тепловой энергии")) {
				List<Component> row = Arrays.asList(c.getParent().getComponents());
				for (Component f : row.subList(row.indexOf(c), row.size()))
					if (f instanceof JTextField) {
						((JTextField) f).setText(value);
						for (KeyListener l : f.getKeyListeners())
							l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
						return;
					}
			}
		throw new AssertionError("no HG field");
	}

	@Test
	void generatingObjects() throws Exception {
		PngJobs job = PngJobs.open(PngJobs.INDIRECT + "ThermalTask", 327);
		Thermal t = job.methodics();
		t.setMethod(Thermal.Metod.индивидуальный);
		t.addNewObject();
		DopInfo object = t.getObjectList().get(0);
		object.setM(1000); // отпуск HO, Гкал
		object.setF(400); // потребление HC, Гкал
		Fuel fuel = new Fuel();
		fuel.setFc(100);
		fuel.setEfCO2(2700);
		t.getFuelList(object.getIndex()).add(fuel);
		job.calcAndSave();
		// EF = sum(FC·EF_топл)/HO = 270000/1000 = 270; E = HC·EF·10^-3 = 400·270/1000
		assertEquals(108.0, emission(t, Thermal.CODE_CO2), 1e-9);
	}
}
