package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.ecosafe.air.f2tp.view.F2tpUnionPanel;
import weldalin.ecosafe.air.reports.NegativImpact;
import weldalin.ecosafe.air.reports.view.NegativReportView;
import weldalin.jdbreport.view.ReportEditor;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Screens over the enterprises of the region: F2tpTask for an enterprise with subdivisions (the
 * combined panel) and NegativReportTask (the report on the negative impact, 2.1 and 7.1.3.1.1).
 */
class F2tpUnionTest {

	@Test
	void regionScreensOpen() throws Exception {
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", "F2TP006");
		TaskView negativ = F2tpJobs.view("weldalin.ecosafe/ProductionControl.context/Air.context/NegativReportTask", "F2TP006");
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(view.getPanel() instanceof F2tpUnionPanel);
			assertTrue(negativ.getPanel() instanceof NegativReportView);
		});
		// report 2.1 of the tree: the emissions of the chosen enterprises printed
		NegativImpact report = new NegativImpact();
		report.setShell(negativ.getTaskShell());
		report.setParam(negativ.getTaskParams());
		ReportEditor[] editor = new ReportEditor[1];
		SwingUtilities.invokeAndWait(() -> editor[0] = report.getReport(report.getReportData(List.of("F2TP006")), false));
		String text = F2tpJobs.text(editor[0].getReportBook());
		assertTrue(text.contains("2.1|Выбросы вредных (загрязняющих) веществ в атмосферный воздух|"), text);
		editor[0].dispose();
	}
}
