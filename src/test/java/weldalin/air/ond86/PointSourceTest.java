package weldalin.air.ond86;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.map.MapJobs;
import weldalin.map.air.view.Ond86Panel;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * OND-86 maxima of one source (п. 2.1-2.5, 4.1): Cm, Xm, Um by hand, with the map of the job
 * Ond86Task as the calculator: A = 140 and the air 23.6 °C of the summer of region 45, F = 1, η = 1.
 */
class PointSourceTest {

	private static Ond86Panel panel;

	@BeforeAll
	static void openTheMap() throws Exception {
		MapJobs.inventory();
		panel = (Ond86Panel) MapJobs.show(MapJobs.view("weldalin.ecosafe/Air.context/MapTask.context/Ond86Task", MapJobs.YEAR, -1));
	}

	@AfterAll
	static void closeTheMap() throws Exception {
		MapJobs.close(panel);
	}

	private static PointSource source(float height, float diameter, float rate, float temperature, double gs) {
		EmissionSourceDetails es = new EmissionSourceDetails(1, "Источник");
		es.setKind(EmissionSource.Kind.точечный);
		es.setHeight(height);
		es.setDiameter(diameter);
		es.setRate(rate);
		es.setTemperature(temperature);
		PointSource ps = new PointSource(panel.getMapPanel(), "NU", es, gs, 1f, new Point2D.Double(0, 0));
		ps.calc1();
		ps.calcUmXm();
		return ps;
	}

	/**
	 * Hot stack H = 30, D = 1.2, w0 = 4.863 (V1 = 5.5), ΔT = 96, M = 20 g/s: f = 1000·w0²·D/(H²·ΔT)
	 * = 0.3285, m = 1/(0.67 + 0.1√f + 0.34∛f) = 1.0396, vm = 0.65∛(V1·ΔT/H) = 1.6908, n = 0.532vm²
	 * − 2.13vm + 3.13 = 1.0495, Cm = A·M·F·m·n·η/(H²∛(V1·ΔT)) = 0.4200; d = 4.95vm(1 + 0.28∛f) =
	 * 9.986, Xm = (5 − F)/4·d·H = 299.6; Um = vm.
	 */
	@Test
	void hotStack() {
		PointSource ps = source(30, 1.2f, 4.863f, 120, 20);
		assertEquals(0.4200, ps.getCm(), 0.0005);
		assertEquals(299.6, ps.getXm(), 0.05);
		assertEquals(1.691, ps.getUm(), 0.001);
	}

	/**
	 * Cold vent H = 15, D = 0.5, w0 = 5.093, 20 °C (ΔT < 0 counts as 0), M = 1 g/s: vm' =
	 * 1.3·w0·D/H = 0.2207 < 0.5, so Cm = A·M·F·m'·η/H^(7/3) with m' = 0.9: 126/555.0 = 0.2270; Xm =
	 * 5.7·H = 85.5, Um = 0.5.
	 */
	@Test
	void coldVentWithLowExitSpeed() {
		PointSource ps = source(15, 0.5f, 5.093f, 20, 1);
		assertEquals(0.2270, ps.getCm(), 0.0005);
		assertEquals(85.5, ps.getXm(), 0.05);
		assertEquals(0.5, ps.getUm(), 1e-6);
	}

	/** Cold stack with vm' ≥ 0.5 (п. 2.4): Cm = A·M·F·n·η·D/(8·V1·H^(4/3)), n from vm'. */
	@Test
	void coldStackWithFastExit() {
		// H = 20, D = 1, w0 = 10: V1 = 7.854, vm' = 1.3·10·1/20 = 0.65, n = 0.532·0.4225 − 2.13·0.65
		// + 3.13 = 1.9702, Cm = 140·5·1.9702·1/20^(4/3)·1/(8·7.854) = 1379.1/54.288/62.832 = 0.4043;
		// Xm = 11.4·vm'·H = 148.2, Um = vm' = 0.65
		PointSource ps = source(20, 1f, 10f, 20, 5);
		assertEquals(0.4043, ps.getCm(), 0.0005);
		assertEquals(148.2, ps.getXm(), 0.05);
		assertEquals(0.65, ps.getUm(), 1e-5);
	}
}
