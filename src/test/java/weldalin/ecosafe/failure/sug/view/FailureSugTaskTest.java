package weldalin.ecosafe.failure.sug.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.ecosafe.failure.sug.EnvParams;
import weldalin.ecosafe.failure.sug.InstantCalcTest;
import weldalin.ecosafe.failure.sug.map.GasLayer;
import weldalin.map.MapJobs;
import weldalin.map.omGraphics.MCircle;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The job "Авария с выбросом СУГ" (FailureSugTask): an instant release of 50 t of propane, wind
 * 1 m/s to the east, the cloud drawn every 10 s up to 60 s on the map, saved with the variant and
 * opened again.
 */
class FailureSugTaskTest {

	private static final String JNDI = "weldalin.ecosafe/Failure.context/Year.context/Calc.context/FailureSugTask";

	@Test
	void cloudOfAnInstantReleaseIsDrawnAndKept() throws Exception {
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.FailureSugTask", view.getClass().getName());
		FailureTaskPanel panel = (FailureTaskPanel) MapJobs.show(view);
		FailureMapPanel map = panel.getMapPanel();
		MapJobs.edt(() -> {
			EnvParams env = new EnvParams();
			// An angle of π/2 is the wind to the east.
			env.setWindAngle(Math.PI / 2);
			env.setMaxTime(60);
			env.setTimeStep(10);
			map.setEnvParams(env);
			// 50 t (50 000 kg) on the propane card.
			map.setGasParams(InstantCalcTest.propane(50000));
			// Tab 1 is selected before the "Рассчитать" button is looked up and clicked.
			MapJobs.find(map, JTabbedPane.class, null).setSelectedIndex(1);
			MapJobs.find(map, JButton.class, "Рассчитать").doClick();
		});
		// Waits for the work the click started before the layer is read.
		MapJobs.settle();
		GasLayer layer = (GasLayer) map.getMapHandler().get(GasLayer.class);
		// the contour of the НКПВ at each drawing step while the cloud is richer than it
		assertTrue(layer.getList().size() >= 2);
		assertEquals("10 c", ((MCircle) layer.getList().get(0)).getName());
		// The calculation runs to maxTime, 60 s.
		assertEquals(60.0, layer.getGasCalc().getTime(), 1e-9);
		MapJobs.edt(() -> assertTrue(panel.save()));
		MapJobs.close(panel);

		// opened again: the stored cloud is back (hidden until turned on)
		FailureTaskPanel panel2 = (FailureTaskPanel) MapJobs.show(MapJobs.view(JNDI, MapJobs.YEAR, -1));
		GasLayer restored = (GasLayer) panel2.getMapPanel().getMapHandler().get(GasLayer.class);
		assertEquals(60.0, restored.getGasCalc().getTime(), 1e-9);
		// The gas card comes back with the cloud, mass included.
		assertEquals(50000, restored.getGasCalc().getGasParams().getMass(), 1e-9);
		MapJobs.close(panel2);
	}
}
