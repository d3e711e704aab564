/*
 * Tests the nitric-acid case of the N2O job. A new calculation for source 317 is given production
 * type 2, technology index 2 and volume 2000, then calculated and saved through PngJobs. One test
 * checks the factor and the emission. The other reopens the saved calculation from its stored
 * header and reads the technology back from the panel.
 */
package weldalin.ecosafe.air.methodics.png.N2O;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsJobs;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskView;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** The job "Производство азотной кислоты, капролактама, глиоксаля и глиоксиловой кислоты" (N2OTask). */
class N2OTaskTest {

	@Test
	void nitricAcidTableFactor() throws Exception {
		// The name has no slash, so PngJobs opens it under the DIRECT context.
		PngJobs job = PngJobs.open("N2OTask", 317);
		N2O n = job.methodics();
		n.setPrType(2);
		n.setProdIndex(0); // азотная кислота
		n.setProdTech(2); // атмосферное давление: 5 кг N2O/т (таблица 11.1)
		n.setVol(2000);
		job.calcSaveAndCheck(N2OTaskTest::check);
	}

	/** The stored calculation, opened again, shows its technology (the third) in the technology box. */
	@Test
	void storedTechnologyIsShown() throws Exception {
		PngJobs job = PngJobs.open("N2OTask", 317);
		N2O n = job.methodics();
		n.setPrType(2);
		n.setProdTech(2);
		n.setVol(2000);
		job.calcAndSave();
		// The panel is opened on the header that calcAndSave stored, looked up by the
		// calculation's ID, so the box shows the stored technology.
		MethodicsTaskPanel panel = MethodicsJobs.open((MethodicsTaskView) MethodicsJobs.view(PngJobs.DIRECT + "N2OTask"),
				job.<IMethodicsDAO>controller().findMethodicsHeader(n.getID()));
		JFrame window = PngJobs.window(panel);
		// The technology box is the first combo box whose first item is an N2O.TechKoef, and its
		// index must match setProdTech(2).
		JComboBox<?> tech = TestShell.edt(() -> TestShell.all(panel, JComboBox.class).stream()
				.filter(b -> b.getItemCount() > 0 && b.getItemAt(0) instanceof N2O.TechKoef).findFirst().get());
		assertEquals(2, tech.getSelectedIndex());
		window.dispose();
	}

	/** E = P·EF·10^-3 = 2000·5/1000 */
	private static void check(N2O n) {
		assertEquals(5.0, n.getEF().doubleValue(), 1e-9);
		assertEquals(10.0, emission(n, N2O.CODE_N2O), 1e-9);
	}
}
