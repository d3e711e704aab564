package weldalin.air.ond86;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.map.MapJobs;
import weldalin.map.air.view.Ond86Panel;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * OND-86 maxima of one source (п. 2.1-2.5, 4.1) in the branch that the job Ond86Task's inventory
 * (checked in Ond86TaskTest) does not reach, with the map of the job as the calculator: A = 140 and
 * the air 23.6 °C of the summer of region 45, F = 1, η = 1.
 */
class PointSourceTest {

	/**
	 * Cold stack with vm' ≥ 0.5 (п. 2.4): Cm = A·M·F·n·η·D/(8·V1·H^(4/3)), n from vm'. H = 20, D = 1,
	 * w0 = 10: V1 = 7.854, vm' = 1.3·10·1/20 = 0.65, n = 0.532·0.4225 − 2.13·0.65 + 3.13 = 1.9702,
	 * Cm = 140·5·1.9702·1/20^(4/3)·1/(8·7.854) = 1379.1/54.288/62.832 = 0.4043; Xm = 11.4·vm'·H =
	 * 148.2, Um = vm' = 0.65.
	 */
	@Test
	void coldStackWithFastExit() throws Exception {
		MapJobs.inventory();
		Ond86Panel panel = (Ond86Panel) MapJobs.show(MapJobs.view("weldalin.ecosafe/Air.context/MapTask.context/Ond86Task", MapJobs.YEAR, -1));
		EmissionSourceDetails es = new EmissionSourceDetails(1, "Источник");
		es.setKind(EmissionSource.Kind.точечный);
		es.setHeight(20);
		es.setDiameter(1f);
		es.setRate(10f);
		es.setTemperature(20);
		PointSource ps = new PointSource(panel.getMapPanel(), "NU", es, 5, 1f, new Point2D.Double(0, 0));
		ps.calc1();
		ps.calcUmXm();
		MapJobs.close(panel);
		assertEquals(0.4043, ps.getCm(), 0.0005);
		assertEquals(148.2, ps.getXm(), 0.05);
		assertEquals(0.65, ps.getUm(), 1e-5);
	}
}
