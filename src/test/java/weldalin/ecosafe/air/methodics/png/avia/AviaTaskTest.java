package weldalin.ecosafe.air.methodics.png.avia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.TestShell;
import weldalin.common.view.ReferenceViewPanel;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The job "Гражданская авиация" (AviaTask). */
class AviaTaskTest {

	@Test
	void fuelByMass() throws Exception {
		PngJobs job = PngJobs.open("AviaTask", 303);
		Avia a = job.methodics();
		a.getCompList().add(PngJobs.row("Керосин", 20, 3.15, 0, 0));
		a.getCompList().add(PngJobs.row("Бензин", 2, 3.1, 0, 0));
		job.calcSaveAndCheck(AviaTaskTest::check);
	}

	/** The fuel dialog of "Расчет топлива" gives its fuel back on OK; it returned null before OK was pressed. */
	@Test
	void fuelDialogGivesItsFuelOnOk() throws Exception {
		PngJobs job = PngJobs.open("AviaTask", 303);
		Fuel fuel = new Fuel();
		Timer ok = new Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof FuelDialog && w.isShowing())
					TestShell.all(w, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		ok.start();
		try {
			assertSame(fuel, TestShell.edt(() -> FuelDialog.getFuelDialog(job.panel(), fuel)));
		} finally {
			ok.stop();
		}
	}

	/** The aviation fuel book in a reference view paints its CO2 factors, which the view holds as text. */
	@Test
	void fuelBookPaintsItsFactors() throws Exception {
		String ef = TestShell.edt(() -> {
			ReferenceViewPanel book = new ReferenceViewPanel(Classifiers.getClassifierAviaFuel(), Classifiers.getAviaFuelData());
			JTable table = TestShell.all(book, JTable.class).get(0);
			int column = table.convertColumnIndexToView(1); // "Коэффициет выбросов СО2"
			int row = table.convertRowIndexToView(0); // авиационный керосин
			return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText();
		});
		assertEquals("3.15", ef);
	}

	/** E = sum(M·EF) = 20·3.15 + 2·3.1 */
	private static void check(Avia a) {
		assertEquals(69.2, emission(a, Avia.CODE_CO2), 1e-9);
	}
}
