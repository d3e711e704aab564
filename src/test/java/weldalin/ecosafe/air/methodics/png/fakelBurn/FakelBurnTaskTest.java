package weldalin.ecosafe.air.methodics.png.fakelBurn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.png.PngJobs;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Сжигание попутного нефтяного газа" (FakelBurnTask). */
class FakelBurnTaskTest {

	@Test
	void burntGas() throws Exception {
		PngJobs job = PngJobs.open("FakelBurnTask", 329);
		FakelBurn f = job.methodics();
		// the composition typed into the panel's table of the gas book (метан, бутан, пентан)
		JTable png = TestShell.all(job.panel(), JTable.class).stream()
				.filter(t -> t.getColumnCount() > 1 && "Формула".equals(t.getColumnName(1))).findFirst().get();
		png.setValueAt(90.0, row(png, "CH4"), 2);
		png.setValueAt(5.0, row(png, "C4H10"), 2);
		png.setValueAt(5.0, row(png, "C5H12"), 2);
		f.setAmount(1000); // сожжено, тыс.м3
		// The panel calculates before the save, so check tests the panel's own calculation and the
		// stored one separately.
		TestShell.button(job.panel(), "calcPolls").doClick(); // "Рассчитать"
		check(f);
		job.calcAndSave();
		// The printed results are whole numbers: 2616 and 13.
		job.assertPrinted("Метан|CH4|90|", "380|Углерод диоксид|2616|", "410|Метан|13|");
		FakelBurn r = job.reopen();
		// The row index of the panel's table is used on the reopened list, so both have to keep
		// the same order.
		assertEquals(5.0, r.getPngList().get(row(png, "C5H12")).getAmount(), 1e-9);
		check(r);
	}

	/**
	 * As the flare methodic Fakel, with CF = 0.02 of oil fields and 3 decimals:
	 * EF_CO2 = (90·1 + 5·4 + 5·5)·(1 - 0.02)·1.977/100 = 2.616 т/тыс.м3, E = 1000·2.616;
	 * EF_CH4 = 90·0.02·0.717/100 = 0.013 т/тыс.м3, E = 1000·0.013
	 */
	private static void check(FakelBurn f) {
		assertEquals(2616.0, emission(f, FakelBurn.CODE_CO2), 1e-9);
		assertEquals(13.0, emission(f, FakelBurn.CODE_CH4), 1e-9);
	}

	/**
	 * Finds the row by the formula in column 1; fails if the book has no such gas.
	 */
	private static int row(JTable table, String formula) {
		for (int r = 0; r < table.getRowCount(); r++)
			if (formula.equals(table.getValueAt(r, 1)))
				return r;
		throw new AssertionError("no " + formula);
	}
}
