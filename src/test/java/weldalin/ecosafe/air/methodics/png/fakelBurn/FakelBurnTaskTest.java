package weldalin.ecosafe.air.methodics.png.fakelBurn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static weldalin.ecosafe.air.methodics.png.PngJobs.emission;

import weldalin.TestShell;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicsXMLHandler;
import weldalin.ecosafe.air.methodics.png.PngJobs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.xml.parsers.SAXParserFactory;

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
		TestShell.button(job.panel(), "calcPolls").doClick(); // "Рассчитать"
		check(f);
		job.calcAndSave();
		job.assertPrinted("Метан|CH4|90|", "380|Углерод диоксид|2616|", "410|Метан|13|");
		FakelBurn r = job.reopen();
		assertEquals(5.0, r.getPngList().get(row(png, "C5H12")).getAmount(), 1e-9);
		check(r);
	}

	/** A file with a fakelBurn element brings its amount and density, by the import button and by the list parser. */
	@Test
	void importedFileGivesItsValues() throws Exception {
		PngJobs job = PngJobs.open("FakelBurnTask", 329);
		File file = File.createTempFile("fakelBurn", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><methodics-air><fakelBurn amount=\"250\" density=\"0.8\"/></methodics-air>".getBytes("UTF-8"));
		press(job, "import", file); // "Импорт", the file chosen in its dialog
		FakelBurn f = job.methodics();
		assertEquals(250.0, f.getAmount(), 1e-9);
		assertEquals(0.8, f.getDensity(), 1e-9);
		List<IMethodics> list = new ArrayList<IMethodics>();
		SAXParserFactory.newInstance().newSAXParser().parse(file, new MethodicsXMLHandler(job.controller(), list));
		assertEquals(250.0, ((FakelBurn) list.get(0)).getAmount(), 1e-9);
		assertEquals(0.8, ((FakelBurn) list.get(0)).getDensity(), 1e-9);

		// the file of the export button, whose element is named by the class, reads back too
		press(job, "export", file);
		list.clear();
		SAXParserFactory.newInstance().newSAXParser().parse(file, new MethodicsXMLHandler(job.controller(), list));
		assertEquals(250.0, ((FakelBurn) list.get(0)).getAmount(), 1e-9);
	}

	/** Presses the panel's button and chooses the file in the dialog that it opens. */
	private static void press(PngJobs job, String command, File file) throws Exception {
		TestShell.choosing(file, () -> {
			TestShell.button(job.panel(), command).doClick();
			return null;
		});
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

	private static int row(JTable table, String formula) {
		for (int r = 0; r < table.getRowCount(); r++)
			if (formula.equals(table.getValueAt(r, 1)))
				return r;
		throw new AssertionError("no " + formula);
	}
}
