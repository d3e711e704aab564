package weldalin.ecosafe.failure.sto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestShell;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.sto.view.J3CalcPanel;
import weldalin.map.MapJobs;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * The job "Фугасы" (StoG3Task, СТО Газпром, приложение Ж): the air blast of a gas pipeline burst,
 * and its rules worked by hand for k = 1.31, P0 = 7.5 МПа, ρ = 50 кг/м3, R0 = 0.7 м, L = 100 м.
 */
class J3CalcTest {

	/**
	 * Gas in the cavity π/4·d²·ρ·L = π/4·1.96·50·100 = 7697 kg; Er = π·R0²·(P0 − Pa)/(k − 1)·L =
	 * π·0.49·7398700/0.31·100 = 3 674 004 441 J; mТНТ = 1.9·ls·Er/QТНТ = 1.9·0.65·Er/4 240 000 =
	 * 1070.1 kg (dense soil, ls = 0.8: 1317.1 kg); the overpressure curve starts at the first 10 m
	 * step past R/∛mТНТ = 0.25: at 20 m, ΔP = 0.084/r + 0.27/r² + 0.7/r³ = 0.207 with r = 20/10.23.
	 */
	@Test
	void burstOfAPipeIsComputedStoredAndOpenedAgain() throws Exception {
		NatureUser nu = MapJobs.natureUser();
		J3Controller controller = (J3Controller) TestShell.service(J3Controller.class.getName());
		J3Calc c = (J3Calc) controller.createNewCalc(MapJobs.NU);
		c.setTitle("Разрыв газопровода");
		c.setK(1.31);
		c.setP0(7.5e6);
		c.setDens(50);
		c.setR0(0.7);
		c.setLength(100);
		TaskShell shell = MapJobs.shell(MapJobs.NU, MapJobs.YEAR, -1);
		// computed by the panel
		TestShell.edt(() -> new J3CalcPanel(c, nu, true, shell));
		// The gas mass is kept in whole kilograms: π/4·1.96·50·100 = 7696.9 is stored as 7697.
		assertEquals(7697, c.getGasWeight(), 1e-9);
		// Er is kept in whole joules, so it is compared as a long.
		assertEquals(3674004441L, c.getEr());
		// mТНТ is kept to one decimal.
		assertEquals(1070.1, c.getMtnt(), 1e-9);
		Point2D first = c.getPoints().get(0);
		assertEquals(20, first.getX(), 1e-9);
		assertEquals(0.207, first.getY(), 1e-9);
		Point2D last = c.getPoints().get(c.getPoints().size() - 1);
		// The curve runs until ΔP has fallen to 0.001.
		assertEquals(0.001, last.getY(), 1e-9);
		controller.update(c, MapJobs.NU);

		J3Calc again = controller.find(MapJobs.NU, c.getId());
		assertEquals("Разрыв газопровода", again.getTitle());
		assertEquals(7.5e6, again.getP0(), 1e-6);
		assertEquals(0.7, again.getR0(), 1e-9);
		// Ground was never set, so the stored default is loosely, the ls = 0.65 of the hand sum.
		assertEquals(Ground.loosely, again.getGround());
		// calc() on the loaded record must give the same numbers as the panel did from the same
		// inputs.
		again.calc();
		assertEquals(7697, again.getGasWeight(), 1e-9);
		assertEquals(1070.1, again.getMtnt(), 1e-9);
		again.setGround(Ground.dense);
		again.calc();
		// ls 0.8 instead of 0.65: 1070.1·0.8/0.65 ≈ 1317.0; the unrounded mass gives 1317.1.
		assertEquals(1317.1, again.getMtnt(), 1e-9);
	}
}
