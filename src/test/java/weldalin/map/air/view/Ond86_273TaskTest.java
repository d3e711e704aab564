package weldalin.map.air.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskView;
import weldalin.map.MapJobs;

import org.junit.jupiter.api.Test;

/**
 * The job "Расчет рассеивания по ОНД-86, Приказ МПР N 273" (Ond86_273Task): the inventory of
 * MAPTEST calculated on the map as in Ond86TaskTest, with the same Cm, Xm and maximum.
 */
class Ond86_273TaskTest {

	private static final String JNDI = "weldalin.ecosafe/Air.context/MapTask.context/Ond86_273Task";

	@Test
	void dispersionOfNo2OnTheMapIsCalculated() throws Exception {
		MapJobs.inventory();
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.Ond86_273Task", view.getClass().getName());
		assertTrue(view.getTitle().endsWith("N 273"));
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		Ond86TaskTest.calculate(panel, 301);
		Ond86TaskTest.checkResult(panel.getMapPanel());
		MapJobs.close(panel);
	}
}
