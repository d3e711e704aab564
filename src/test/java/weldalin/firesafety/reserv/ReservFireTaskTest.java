package weldalin.firesafety.reserv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.common.TaskView;
import weldalin.firesafety.FireJobs;
import weldalin.firesafety.reserv.view.ReservFireCalcPanel;

import jdbreport.model.JReportModel;

import org.junit.jupiter.api.Test;

/**
 * The job "Пожары нефти и нефтепродуктов в резервуарах" (ReservFireTask): a burning tank of 20 m
 * and a neighbouring tank of 10 m, worked by hand.
 */
class ReservFireTaskTest {

	static void tanks(ReservFireCalc c) {
		Reservoir fire = new Reservoir();
		fire.setMark("РВС-5000");
		fire.setDiam(20);
		fire.setHeight(12);
		c.getFireReservs().add(fire);
		Reservoir near = new Reservoir();
		near.setMark("РВС-700");
		near.setDiam(10);
		near.setHeight(9);
		c.getNeighboringReservs().add(near);
		c.setDevicePower(10);
	}

	@Test
	void forcesAreComputedSavedAndPrinted() throws Exception {
		TaskView view = FireJobs.view(FireJobs.FIRE + "ReservFireTask", "ReservFireTask");
		ReservFireCalc c = FireJobs.newCalc(view);
		tanks(c);
		c.calc();
		// раствор 0.07 * 314.16 м2 = 21.99 л/с; 21.99 / 10 -> 3 генератора, 30 л/с
		assertEquals(21.99, c.getFoamCount(), 1e-9);
		assertEquals(3, c.getDeviceCount());
		// пенообразователь 30 * 6 % = 1.8 л/с, 1.8 * 900 / 1000 = 1.62 м3, втрое 4.86 м3
		assertEquals(1.62, c.getQpoSum(), 1e-9);
		assertEquals(4.86, c.getQpoSum3(), 1e-9);
		// охлаждение горящего 62.83 * 0.8 = 50.26 л/с -> 3 ствола; соседнего 0.5 * 31.42 * 0.3 = 4.71 -> 1
		assertEquals(50.26, c.getQcooling(), 1e-9);
		assertEquals(4.71, c.getQcoolingOther(), 1e-9);
		// вода 28.2 + 60 + 20 + 27 = 135.2 л/с
		assertEquals(135.2, c.getWaterAll(), 1e-9);

		ReservFireCalc again = FireJobs.saveAndFind(view, c);
		assertEquals(1, again.getNeighboringReservs().size());
		again.calc();
		assertEquals(135.2, again.getWaterAll(), 1e-9);

		ReservFireCalcPanel panel = FireJobs.edt(() -> new ReservFireCalcPanel(again, true, FireJobs.shell()));
		JReportModel sheet = FireJobs.print(panel);
		assertEquals("135.2", FireJobs.value(sheet, "Общий расход воды, л/с"));
		assertEquals("РВС-5000", sheet.getReportCell(findRow(sheet, "Горящий резервуар (марка)") + 1, 0).getText());
	}

	static int findRow(JReportModel sheet, String title) {
		for (int r = 0; r < sheet.getRowCount(); r++)
			if (title.equals(sheet.getReportCell(r, 0).getText()))
				return r;
		throw new AssertionError("no row " + title);
	}
}
