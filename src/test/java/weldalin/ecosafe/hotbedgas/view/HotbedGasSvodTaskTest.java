package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.HotbedGasSvod;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodData;
import weldalin.ecosafe.hotbedgas.SvodNode;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasSvodControllerDAO;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JMenuItem;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

import org.junit.jupiter.api.Test;

/**
 * The job "сводная форма информации о выбросах парниковых газов" (HotbedGasSvodTask): natural
 * gas burnt with its gases' conversion factors, stored, read again and printed in the form of
 * Постановление N 707.
 */
class HotbedGasSvodTaskTest {

	@Test
	void summaryIsComputedSavedAndPrinted() throws Exception {
		HotbedGasSvodControllerDAO c = (HotbedGasSvodControllerDAO) HgJobs.task(HgJobs.CONTEXT + "HotbedGasSvodTask").getController();
		HotbedGasSvod svod = c.loadHotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (svod == null)
			svod = new HotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		c.initHotbedGasSvod(svod); // the form's rows, as a new summary starts
		SvodNode gas = node(svod, 2); // сжигание природного газа: CO2, CH4, N2O
		HotbedGasSvodData used = new HotbedGasSvodData();
		used.setValue(1000); // тыс. м3
		gas.addData(used);
		gas.calcPokValue();
		gas.setK(PG_ZV.PG_CO2.getCode(), 1.59);
		gas.setK(PG_ZV.PG_CH4.getCode(), 0.0001);
		gas.setK(PG_ZV.PG_N2O.getCode(), 0.00001);
		// 1000 · (1.59 + 0.0001·25 + 0.00001·298) = 1590 + 2.5 + 2.98
		assertEquals(1595.48, gas.getSumMassECO2(), 1e-9);
		assertTrue(c.saveHotbedGasSvod(svod));

		SvodNode again = node(c.loadHotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION), 2);
		assertEquals(1000, again.getPokValue(), 1e-9);
		assertEquals(1595.48, again.getSumMassECO2(), 1e-9);

		// the task opened on the stored summary
		TaskView view = HgJobs.view(HgJobs.CONTEXT + "HotbedGasSvodTask");
		assertEquals("weldalin.tasks.HotbedGasSvodTask", view.getClass().getName());
		HotbedGasSvodPane pane = (HotbedGasSvodPane) view.getPanel();
		for (Component item : pane.getPrintPopupMenu().getComponents())
			((JMenuItem) item).doClick();
		JReportModel sheet = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				sheet = ((ReportEditor) f).getReportBook().getReportModel(0);
				f.dispose();
			}
		assertTrue(sheet != null, "the form is shown");
		boolean found = false;
		for (int r = 0; r < sheet.getRowCount(); r++)
			if ("Сжигание природного газа".equals(sheet.getReportCell(r, 1).getText())
					&& sheet.getReportCell(r, 4).getText().contains("CO<sub>2</sub>")) {
				assertEquals(1590, ((Number) sheet.getReportCell(r, 7).getValue()).doubleValue(), 1e-9);
				assertEquals(1595.48, ((Number) sheet.getReportCell(r, 8).getValue()).doubleValue(), 1e-9);
				found = true;
			}
		assertTrue(found, "the form has the CO2 row of natural gas");
	}

	private static SvodNode node(HotbedGasSvod svod, int index) {
		return svod.getGroupNodes().stream().filter(n -> n.getIndex() == index).findFirst().get();
	}
}
