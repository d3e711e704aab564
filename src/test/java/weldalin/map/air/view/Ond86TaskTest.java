package weldalin.map.air.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.air.ond86.AreaPollutant;
import weldalin.air.ond86.CalcArea;
import weldalin.air.ond86.ControlPoint;
import weldalin.air.ond86.PointSource;
import weldalin.air.ond86.ResultPollutant;
import weldalin.air.ond86.SourceConc;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.map.MapJobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The job "Расчет рассеивания по ОНД-86" (Ond86Task): the inventory of MAPTEST (a hot stack and a
 * cold vent with NO2) calculated on the automatic area of the map, saved and opened again.
 */
class Ond86TaskTest {

	private static final String JNDI = "weldalin.ecosafe/Air.context/MapTask.context/Ond86Task";

	@Test
	void dispersionOfNo2OnTheMapIsCalculatedAndKept() throws Exception {
		MapJobs.inventory();
		TaskView view = MapJobs.view(JNDI, MapJobs.YEAR, -1);
		assertEquals("weldalin.tasks.Ond86Task", view.getClass().getName());
		Ond86Panel panel = (Ond86Panel) MapJobs.show(view);
		Ond86MapPanel map = panel.getMapPanel();
		JTabbedPane tabs = MapJobs.find(panel, JTabbedPane.class, null);
		// as the user: the inventory, then the map with NO2 checked, then "Рассчитать"
		MapJobs.edt(() -> tabs.setSelectedIndex(0));
		MapJobs.settle();
		MapJobs.edt(() -> tabs.setSelectedIndex(2));
		MapJobs.settle();
		MapJobs.edt(() -> {
			map.setSelected(new ArrayList<Integer>(Arrays.asList(301)));
			MapJobs.find(map, JButton.class, "Рассчитать").doClick();
		});
		checkResult(map);
		MapJobs.edt(() -> assertTrue(panel.save()));
		MapJobs.close(panel);

		// opened again: the result comes from the stored layers of the variant
		TaskView again = MapJobs.view(JNDI, MapJobs.YEAR, -1);
		Ond86Panel panel2 = (Ond86Panel) MapJobs.show(again);
		checkResult(panel2.getMapPanel());
		MapJobs.close(panel2);
	}

	/**
	 * Cm, Xm, Um of the two sources (worked by hand in PointSourceTest: 0.420 and 0.227 mg/m3) and
	 * the maximum on the area, where the two shares add up.
	 */
	static void checkResult(Ond86MapPanel map) {
		CalcArea ca = map.getResultPollutants().keySet().iterator().next();
		List<ResultPollutant> polls = map.getResultPollutants(ca);
		assertEquals(1, polls.size());
		assertEquals(301, polls.get(0).getCode());
		AreaPollutant ap = new AreaPollutant(ca.getNumber(), 301);
		List<PointSource> sources = map.getResultSources(ap);
		assertEquals(2, sources.size());
		PointSource stack = sources.get(0).getNumber() == 1 ? sources.get(0) : sources.get(1);
		PointSource vent = sources.get(0).getNumber() == 2 ? sources.get(0) : sources.get(1);
		assertEquals(0.420, stack.getCm(), 0.001);
		assertEquals(299.6, stack.getXm(), 0.05);
		assertEquals(0.227, vent.getCm(), 0.001);
		assertEquals(85.5, vent.getXm(), 0.05);
		List<ControlPoint> points = map.getControlPoints(ap);
		assertNotNull(points);
		ControlPoint max = null;
		for (ControlPoint cp : points) {
			if (cp.getKind() == PointKind.Max_Point && (max == null || cp.getConcPdk() > max.getConcPdk()))
				max = cp;
		}
		assertNotNull(max);
		// at the maximum of the area the shares of both sources add up (the stack alone gives at
		// most 2.1 ПДК, the vent 1.135)
		assertEquals(2, max.getSources().size());
		float sum = 0;
		for (SourceConc sc : max.getSources())
			sum += sc.getCpdk();
		assertEquals(max.getConcPdk(), sum, 0.011);
		assertTrue(max.getConcPdk() > 1.5f && max.getConcPdk() < 2.1f + 1.135f, "max " + max.getConcPdk());
		assertFalse(MapJobs.errors.stream().anyMatch(e -> !(e instanceof Throwable)), "messages " + MapJobs.errors);
	}
}
