package weldalin.ecosafe.air.methodics.png.storeTO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import weldalin.TestShell;
import weldalin.common.view.ClassifierPane;
import weldalin.ecosafe.air.methodics.png.PngJobs;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The job "Захоронение твердых отходов" (StoreTOTask). */
class StoreTOTaskTest {

	@Test
	void landfillDecay() throws Exception {
		PngJobs job = PngJobs.open("StoreTOTask", 324);
		landfill(job.methodics());
		job.calcSaveAndCheck(StoreTOTaskTest::check);
	}

	/**
	 * With the mass of each year ("по массе внесенного отхода за каждый год") the report shows for
	 * each year the DDOCm decomposed in 2021: of 2020 75·(1 - e^-0.05) = 75·0.049, of 2021 none.
	 */
	@Test
	void decomposedMassPrintedPerYear() throws Exception {
		PngJobs job = PngJobs.open("StoreTOTask", 324);
		landfill(job.methodics()).setP(1);
		job.calcAndSave();
		String row = "|<html>Масса органического углерода (DDOCm), размещенного в %d году разложившегося в текущем году</html>"
				+ "|<html>DDOCm decomp<sub>T</sub></html>|<html>Гг</html>|<html>%s</html>|";
		job.assertPrinted("1.1.1" + String.format(row, 2020, "3.6750"), "1.1.2" + String.format(row, 2021, "0.0000"));
	}

	/** Deleting the first of two objects shows the wastes of the one that takes its row. */
	@Test
	void deletedObjectLeavesItsWastes() throws Exception {
		PngJobs job = PngJobs.open("StoreTOTask", 324);
		StoreTO s = job.methodics();
		landfill(s);
		s.addORO();
		s.getOROList().get(1).getChilds().add(new DopInfo());
		s.getOROList().get(1).getChilds().add(new DopInfo());
		JFrame window = job.window();
		JTable objects = TestShell.edt(() -> table(job, "OROTableModel"));
		TestShell.edt(() -> {
			objects.setRowSelectionInterval(0, 0);
			// "Удаление" of the objects' table; "Удалить запись ?" answered yes
			TestShell.all(SwingUtilities.getAncestorOfClass(JPanel.class, objects), AbstractButton.class).stream().filter(b -> "Удаление".equals(b.getText())).findFirst().get().doClick();
			return null;
		});
		assertEquals(2, table(job, "WasteListTableModel").getRowCount());
		window.dispose();
	}

	/** The waste's classifier button, its chooser closed without a choice, leaves the waste as it was. */
	@Test
	void wasteChooserClosedWithoutAChoice() throws Exception {
		PngJobs job = PngJobs.open("StoreTOTask", 324);
		landfill(job.methodics());
		JFrame window = job.window();
		TestShell.edt(() -> {
			table(job, "OROTableModel").setRowSelectionInterval(0, 0);
			return null;
		});
		Thread close = new Thread(() -> {
			for (int i = 0; i < 50; i++) {
				for (Window w : Window.getWindows())
					if (w.isShowing() && TestShell.all(w, ClassifierPane.class).stream().anyMatch(p -> p.isShowing())) {
						SwingUtilities.invokeLater(w::dispose);
						return;
					}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		close.start();
		TestShell.edt(() -> {
			JLabel waste = TestShell.all(job.panel(), JLabel.class).stream().filter(l -> "Содержание отхода".equals(l.getText())).findFirst().get();
			TestShell.all(waste.getParent(), AbstractButton.class).get(0).doClick(); // the chooser shows modally
			return null;
		});
		close.join();
		assertEquals(0.15, job.<StoreTO>methodics().getOROList().get(0).getChilds().get(0).getVD(), 1e-9);
		window.dispose();
	}

	private static JTable table(PngJobs job, String model) {
		return TestShell.all(job.panel(), JTable.class).stream().filter(x -> x.getModel().getClass().getSimpleName().equals(model)).findFirst().get();
	}

	/** An object with a waste of 2020 and 2021; the object. */
	private static DopInfo landfill(StoreTO s) {
		s.setYear(2021);
		s.addORO(); // управляемый анаэробный: MCF 1, OX 0
		DopInfo oro = s.getOROList().get(0);
		DopInfo waste = new DopInfo();
		waste.setInd1(0); // однокомпонентный
		waste.setV(0.15); // DOC
		waste.setK(0.05); // k
		waste.setF(0.4);
		waste.getChilds().add(year(2020));
		waste.getChilds().add(year(2021));
		oro.getChilds().add(waste);
		return oro;
	}

	private static DopInfo year(int y) {
		DopInfo d = new DopInfo();
		d.setNum(y);
		d.setM(1000);
		d.setK(0.5); // DOCf
		return d;
	}

	/**
	 * Разложившийся в 2021 г. DDOC = M·DOC·DOCf·MCF·(1 - e^-k) = 75·(1 - e^-0.05) (e^-k с точностью
	 * расчета: 0.951), CH4 = DDOC·F = 75·0.049·0.4 = 1.47 т (результат в кг)
	 */
	private static void check(StoreTO s) {
		assertEquals(75 * (1 - Math.exp(-0.05)) * 0.4, s.getECH4D(), 0.01);
		assertEquals(1470.0, emission(s, StoreTO.CODE_CH4), 1e-6);
	}
}
