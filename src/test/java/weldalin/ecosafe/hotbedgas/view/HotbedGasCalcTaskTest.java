package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.AggregationState;
import weldalin.ecosafe.air.methodics.png.PngJobs;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.PNGCalc;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JMenuItem;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

import org.junit.jupiter.api.Test;

/**
 * The job "Парниковые газы. Приказ МПР ... 371" (HotbedGasCalcTask): a stationary combustion
 * calculation is taken into the nature user's greenhouse-gas calculation, stored, read again and
 * printed in the summary form.
 */
class HotbedGasCalcTaskTest {

	private static final String TASK = HgJobs.CONTEXT + "HotbedGasCalcTask";

	@Test
	void combustionIsTakenSummedAndPrinted() throws Exception {
		PngJobs job = PngJobs.open("CombustionTask", 311);
		Combustion comb = job.methodics();
		comb.setCalcMode(Combustion.CM_MANUAL);
		comb.getFuel().setAggregationState(AggregationState.getState(2));
		comb.getFuel().setFc(100);
		comb.getFuel().setWC(0.75);
		job.calcAndSave(); // E = FC·W_C·3.664 = 274.8 т CO2

		TaskView view = HgJobs.view(TASK);
		assertEquals("weldalin.tasks.HotbedGasCalcTask", view.getClass().getName());
		HotbedGasCalcPane pane = (HotbedGasCalcPane) view.getPanel();
		HotbedGasCalc calc = pane.getHotbedGasCalc();
		// a record holds one calculation of a methodics: an earlier one is replaced
		calc.getPNGCalcList().stream().filter(p -> p.getMetInd() == 63).findFirst().ifPresent(calc::delMet);
		PNGCalc line = new PNGCalc();
		line.setMet((AbstractPNGMethodicsTask) calc.getMetMap().get(63), comb.getID());
		calc.addPNGCalc(line);
		calc.setDirty(); // as the pane does when a calculation is taken in
		assertTrue(pane.save());

		HotbedGasCalc again = ((HotbedGasCalcPane) HgJobs.view(TASK).getPanel()).getHotbedGasCalc();
		PNGCalc back = again.getPNGCalcList().stream().filter(p -> p.getMetId() == comb.getID()).findFirst().get();
		assertEquals(274.8, back.getZV(PG_ZV.PG_CO2.getCode()), 1e-9);

		for (Component item : pane.getPrintPopupMenu().getComponents())
			if (item instanceof JMenuItem && ((JMenuItem) item).getText().contains("по объединению"))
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
			if (back.getNu().getName().equals(sheet.getReportCell(r, 0).getText())) {
				assertEquals(274.8, ((Number) sheet.getReportCell(r, 3).getValue()).doubleValue(), 1e-9);
				found = true;
			}
		assertTrue(found, "the form has the combustion of the nature user");
	}
}
