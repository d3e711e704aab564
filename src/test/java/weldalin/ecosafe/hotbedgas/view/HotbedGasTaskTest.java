package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import java.awt.Frame;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

import org.junit.jupiter.api.Test;

/**
 * The job "Парниковые газы" (HotbedGasTask): coal burnt, cement clinker made and brewery waste
 * water, stored, opened in the task's pane and printed.
 */
class HotbedGasTaskTest {

	@Test
	void inventoryIsComputedSavedAndPrinted() throws Exception {
		HotbedGasController c = (HotbedGasController) HgJobs.task(HgJobs.CONTEXT + "HotbedGasTask").getController();
		HotbedGas hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (!hg.isNew())
			c.deleteHotbedGas(hg);
		hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		hg.add(11, c.createSource(11, 1)); // каменный уголь
		hg.getList(11).get(0).setQuantity(1000);
		hg.add(21, c.createSource(21, 1)); // цементный клинкер
		hg.getList(21).get(0).setQuantity(2000);
		hg.add(63, c.createSource(63, 2)); // пиво и солод
		hg.getList(63).get(0).setQuantity(100);
		c.save(hg);

		HotbedGas again = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		// 1000 т · 0.98 · 25.8 ГДж/т = 25284 ГДж; CO2 = 25284 · 25.8 · 44/12 / 1000
		assertEquals(2391.8664, again.getList(11).get(0).getCO2(), 1e-9);
		assertEquals(0.0253, again.getList(11).get(0).getCH4(), 1e-9); // 25284 · 0.001 / 1000
		assertEquals(0.0379, again.getList(11).get(0).getN2O(), 1e-9); // 25284 · 0.0015 / 1000
		assertEquals(2403.7931, again.getList(11).get(0).getSum(), 1e-9); // + 0.0253·25 + 0.0379·298
		assertEquals(1040, again.getList(21).get(0).getSum(), 1e-9); // 2000 · 0.52
		assertEquals(0.4111, again.getList(63).get(0).getCH4(), 1e-9); // 100 · 6.3 · 2.9 · 0.25 · 0.9 / 1000

		// the task opened on the stored inventory
		TaskView view = HgJobs.view(HgJobs.CONTEXT + "HotbedGasTask");
		assertEquals("weldalin.tasks.HotbedGasTask", view.getClass().getName());
		HotbedGasPane pane = (HotbedGasPane) view.getPanel();
		pane.printReport();
		JReportModel sheet = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				sheet = ((ReportEditor) f).getReportBook().getReportModel(0);
				f.dispose();
			}
		assertTrue(sheet != null, "the report is shown");
		assertEquals(2391.8664, value(sheet, "A.1.Производство энергии", 1), 1e-9);
		assertEquals(1040, value(sheet, "2. Промышленные процессы:", 1), 1e-9);
		// 2403.7931 + 1040 + 0.4111·25
		assertEquals(3454.0706, value(sheet, "Сумма выбросов и поглощения, всего", 7), 1e-6);
	}

	/** The number in column col of the first row whose first cell reads title. */
	private static double value(JReportModel sheet, String title, int col) {
		for (int r = 0; r < sheet.getRowCount(); r++)
			if (title.equals(sheet.getReportCell(r, 0).getText()))
				return ((Number) sheet.getReportCell(r, col).getValue()).doubleValue();
		throw new AssertionError("no row " + title);
	}
}
