package weldalin.failure.ond86;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.ToxicFailureController;
import weldalin.failure.FailureJobs;
import weldalin.map.MapJobs;
import weldalin.map.air.view.Ond86MapPanel;
import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.PointSource;
import weldalin.ecosafe.air.inventory.EmissionSource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The job "Расчет аварии по ОНД-86" (FailureOnd86Task) as the shell opens it (function 3800 with
 * the failure's POS): the sources of the inventory of MAPTEST carried over into the failure,
 * calculated on the map and saved with the failure's variant.
 */
class FailureOnd86TaskTest {

	@Test
	void failureSourcesAreCalculatedOnTheMap() throws Exception {
		// The inventory is prepared first so "add_all_source" has sources to carry over.
		MapJobs.inventory();
		long id = FailureJobs.failure(3800);
		TaskView view = FailureJobs.open("weldalin.ecosafe/Failure.context/Year.context/Calc.context/FailureOnd86Task", id);
		assertEquals("weldalin.tasks.FailureOnd86Task", view.getClass().getName());
		FailureOnd86TaskPanel panel = (FailureOnd86TaskPanel) MapJobs.show(view);
		assertEquals(1034, ((ToxicFailureController) TestShell.service(ToxicFailureController.class.getName())).find(id).getKind());
		// The calculation variant is numbered by the failure's id.
		assertEquals(id, panel.getCalcVariant().getNumber());
		MapJobs.edt(() -> panel.actionPerformed(new ActionEvent(panel, 0, "add_all_source")));
		MapJobs.settle();
		// All three sources of the inventory are carried over.
		assertEquals(3, panel.getInventory().getSources().size());
		Ond86MapPanel map = panel.getMapPanel();
		// the release of the failure: the stack's and the vent's NO2 carried over from MapJobs' inventory
		MapJobs.edt(() -> {
			for (EmissionSource es : panel.getInventory().getSources())
				es.setCalcKind(EmissionSource.CalcKind.CALC_MINUS_BACK);
			map.updatePollutants();
		});
		JTabbedPane tabs = MapJobs.find(panel, JTabbedPane.class, null);
		MapJobs.edt(() -> tabs.setSelectedIndex(0));
		// Each tab switch is let to settle before the next.
		MapJobs.settle();
		MapJobs.edt(() -> tabs.setSelectedIndex(2));
		MapJobs.settle();
		MapJobs.edt(() -> {
			// Only pollutant 301 is calculated.
			map.setSelected(new ArrayList<Integer>(Arrays.asList(301)));
			MapJobs.find(map, JButton.class, "Рассчитать").doClick();
		});
		MapJobs.settle();
		// the stack and the vent as in Ond86TaskTest (worked by hand in PointSourceTest)
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		assertEquals(301, map.getResultPollutants(ca).get(0).getCode());
		for (PointSource ps : map.getResultSources(new AreaPollutant(ca.getNumber(), 301)))
			assertEquals(ps.getNumber() == 1 ? 0.420 : 0.227, ps.getCm(), 0.001, "source " + ps.getNumber());
		// save runs on the event thread and must report success.
		MapJobs.edt(() -> assertTrue(panel.save()));
		MapJobs.close(panel);
	}
}
