package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.AbstractTaskView;
import weldalin.common.RegionsList;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.InventoryJobs;
import weldalin.ecosafe.air.reports.PrintController;
import weldalin.tasks.PrintRegionTaskView;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The report folders: AirReportTask (the air reports of a region printed from the forms 2-TP, table
 * 3.1 and the region's summary form among them), the folders that list the form 2-TP jobs,
 * ReportAirFolderTask.
 */
class F2tpReportsTest {

	private static final String AIR_REPORT = "weldalin.ecosafe/Air.context/AirReport";

	/** The tasks under a folder, all levels, in the order of the tree. */
	private static List<TaskController> all(TaskController folder) throws Exception {
		List<TaskController> list = new ArrayList<TaskController>();
		if (folder.getSubTasks() != null)
			for (TaskController t : folder.getSubTasks()) {
				list.add(t);
				list.addAll(all(t));
			}
		return list;
	}

	private static void once(String text, String row) {
		// The row must be present, with its first and last positions equal, so it occurs exactly
		// once.
		assertTrue(text.indexOf(row) >= 0 && text.indexOf(row) == text.lastIndexOf(row), text);
	}

	/**
	 * The first report in tree order with the title is taken, so titles must not repeat under
	 * AirReport.
	 */
	private static PrintController print(String title) throws Exception {
		for (TaskController t : all(F2tpJobs.task(AIR_REPORT)))
			if (t instanceof PrintController && title.equals(t.getTitle()))
				return (PrintController) t;
		throw new AssertionError("no report " + title);
	}

	@Test
	void airReportsOfRegionPrintTheForms() throws Exception {
		F2tpController c = F2tpJobs.controller();
		RegionsList regions = c.getRegionController().createRegionList(new String[] { F2tpJobs.REGION }, true);
		// The region's forms are deleted first, so every sum below covers only the two forms
		// entered here.
		for (F2tpDetails f : c.getForm2tp(F2tpJobs.YEAR, regions))
			c.delete(f);
		F2tpJobs.enter("F2TP003", 1.0);
		F2tpJobs.enter("F2TP004", 2.0);
		TaskParams region = new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, null);

		// the summary form: sections added up, section 1 totals recalculated, section 2 merged by pollutant;
		// rows 104 and 106: 1.5 + 3.0 per unit, row 102: 2.0 per unit; units 1 + 2
		F2tpDetails sum = c.getSumByRegion(F2tpJobs.YEAR, regions);
		// Row 103 is 4.5 × 3 = 13.5, and row 101 adds 2.0 × 3 for 19.5.
		assertEquals(13.5, sum.getR1Details(103).getC2(), 1e-9);
		assertEquals(19.5, sum.getR1Details(101).getC2(), 1e-9);
		// Row 301: c2 is 3 + 6 = 9, and c4, not scaled, is 4 + 4 = 8.
		assertEquals(9.0, sum.getR2Details(301).getC2(), 1e-9);
		assertEquals(8.0, sum.getR2Details(301).getC4(), 1e-9);
		assertEquals(8, (int) sum.getR3Details(301).getC1());
		assertEquals(2, c.getFormPresence(F2tpJobs.YEAR, new String[] { F2tpJobs.REGION }, 1).size());
		String text = InventoryJobs.text(c.printReport(F2tpController.F2TP_FORM, region));
		assertTrue(text.contains("|101|19.5|"), text);

		PrintController byReg = print("Основные ЗВ, выбрасываемые по районам");
		assertTrue(AbstractTaskView.getTaskView(byReg) instanceof PrintRegionTaskView);
		// rows 101, 102, 104, 105, 106 of the two forms added up
		text = InventoryJobs.text(byReg.printReport(region));
		// The cells are rows 101, 102, 104, 105 and 106: 19.5, 2 × 3 = 6, 1.5 × 3 = 4.5, 0, and 3
		// × 3 = 9.
		assertTrue(text.contains("Курганская обл.|19.5|6|4.5|0|9|"), text);

		text = InventoryJobs.text(print("Перечень предприятий, предоставивших отчетность по форме 2-тп (воздух)").printReport(region));
		// Row 101 per form: 6.5 × 2 = 13 for F2TP004 and 6.5 for F2TP003.
		assertTrue(text.contains("|Предприятие F2TP004|7001000004||35.30.14||13|"), text);
		assertTrue(text.contains("|Предприятие F2TP003|7001000003||35.30.14||6.5|"), text);

		text = InventoryJobs.text(print("Выбросы в атмосферу специфических загрязняющих веществ").printReport(region));
		// 9 is 3 + 6 of pollutant 301 over the two forms.
		assertTrue(text.contains("|301|Азота диоксид|2|9|"), text);

		// table 3.1 by enterprises and by region: the totals 101 (= 102 + 103) and 103 once each
		text = InventoryJobs.text(print("По предприятиям").printReport(region));
		once(text, "Предприятие F2TP004 Всего (стр. 102+103)|101|");
		once(text, "Предприятие F2TP004  газообразные и жидкие (стр.104+109)|103|");
		assertTrue(text.contains("(стр. 102+103)|101|0|13|"), text);
		once(InventoryJobs.text(print("По региону").printReport(region)), "Всего (стр. 102+103)|101|2|19.5|");
	}

	/** The value printed in the line that starts with row, under the heading. */
	private static String under(String text, String heading, String row) {
		List<String> lines = List.of(text.split("\n"));
		String head = lines.stream().filter(l -> l.contains("|" + heading + "|")).findFirst().orElseThrow(() -> new AssertionError(text));
		String line = lines.stream().filter(l -> l.startsWith(row)).findFirst().orElseThrow(() -> new AssertionError(text));
		// The heading's column index is looked up in its own line, then that index is read in the
		// row's line. The split with -1 keeps empty cells, so the indices stay aligned.
		return line.split("\\|", -1)[List.of(head.split("\\|", -1)).indexOf(heading)];
	}

	/**
	 * "Таблица 3.1" opened from the tree for the region whose one form was typed on its screen (rows
	 * 102, 104, 106: 200, 150, 300 t without cleaning; row 104 also 10 t into cleaning, 9 t of them
	 * caught, 4 t utilized, PDV 500 t), and the form of the year before (row 104: 100 t). Its section
	 * 2 holds only the fixed rows with no values. Thousands of tonnes: row 104 emits 0.151 (150 + the
	 * 1 t not caught), 0.1 last year; row 101 0.651 of 0.66 outgoing, 1.36% caught. The group of
	 * activity and the region's total are printed under their names. "По региону" prints tonnes.
	 */
	@Test
	void table31OfFormTypedOnScreen() throws Exception {
		F2tpController c = F2tpJobs.controller();
		// Both years are cleared, because the table also prints last year's emission.
		for (int year : new int[] { F2tpJobs.YEAR - 1, F2tpJobs.YEAR })
			for (F2tpDetails f : c.getForm2tp(year, c.getRegionController().createRegionList(new String[] { F2tpJobs.REGION }, true)))
				c.delete(f);
		F2tpJobs.type("F2TP007", F2tpJobs.YEAR - 1, new double[] { 3, 3, 100 });
		// On row 104, columns 5, 6, 7 and 9 take the 10 t into cleaning, 9 t caught, 4 t utilized
		// and the PDV of 500 t.
		F2tpJobs.type("F2TP007", F2tpJobs.YEAR, new double[] { 1, 3, 200 }, new double[] { 3, 3, 150 }, new double[] { 3, 5, 10 },
				new double[] { 3, 6, 9 }, new double[] { 3, 7, 4 }, new double[] { 3, 9, 500 }, new double[] { 5, 3, 300 });
		PrintController table31 = print("Таблица 3.1");
		TestShell.edt(() -> {
			// With no enterprise chosen, the table covers the whole region.
			TestShell.shell().selectRegion(F2tpJobs.REGION); // the region, no enterprise
			TestShell.shell().createView(table31).showView();
			return null;
		});
		String text = TestShell.printed();
		// The outgoing total is (200 + 150 + 10 + 300) / 1000 = 0.66. Emitted is 0.66 − 0.009 =
		// 0.651, then 0.651 − 0.1 = 0.551, and 0.009 / 0.66 = 1.36%.
		assertTrue(text.contains(" транспортных средств Всего (стр. 102+103)|101|1|0.66|0.009|0.004|0.651|0.1|0.551|1.36|0|0|\n"), text);
		String r104 = "Курганская обл. диоксид серы|104|";
		assertEquals("0.009", under(text, "Из поступивших на очистку уловлено и обезврежено всего", r104));
		assertEquals("0.004", under(text, "из них утилизировано", r104));
		assertEquals("0.151", under(text, "Всего выброшено в атмосферу ЗВ за отчетный год", r104));
		assertEquals("0.1", under(text, "Всего выброшено в атмосферу ЗВ за прошлый год", r104));
		// Row 104 has 150 + 10 = 160 t outgoing, of which 9 t are caught: 5.625%, printed as 5.62.
		assertEquals("5.62", under(text, "Уловлено и обезврежено, % от отходящих", r104));
		assertEquals("0.5", under(text, "Установленный норматив: ПДВ", r104));
		assertEquals("0.66", under(text, "Всего отходящих ЗВ (выброшено и уловлено)", "Курганская обл. Всего (стр. 102+103)|101|"));
		assertTrue(text.contains(F2tpJobs.YEAR + " г., тыс. т|"), text);
		// by region the same form in tonnes
		text = InventoryJobs.text(print("По региону").printReport(new TaskParams(new String[] { F2tpJobs.REGION }, true, F2tpJobs.YEAR, 0, null)));
		// These are the same figures in tonnes: 660, 9, 4, 651, 100, 551.
		assertTrue(text.contains(F2tpJobs.YEAR + " г., т|") && text.contains("Всего (стр. 102+103)|101|1|660|9|4|651|100|551|1.36|0|0|"), text);
	}

	@Test
	void foldersListTheirJobs() throws Exception {
		List<String> names = new ArrayList<String>();
		for (TaskController t : F2tpJobs.task("weldalin.ecosafe/Air.context/Year.context/F2tpFolder").getSubTasks())
			names.add(t.getTaskName());
		assertTrue(names.containsAll(List.of("F2tpTask", "F2tpOktmoTask", "F2tpGiasTask", "F2tpGiasOktmoTask")), names.toString());
		// The folder under EcologReportFolder must list as many jobs as the Air folder does.
		assertEquals(names.size(),
				F2tpJobs.task("weldalin.ecosafe/EcologReportFolder.context/F2tpFolder").getSubTasks().size());
		assertEquals("ReportAirFolderTask",
				F2tpJobs.task("weldalin.ecosafe/EcologReportFolder.context/ReportAirFolder").getTaskName());
		assertNotNull(F2tpJobs.task("weldalin.ecosafe/EcologReportFolder.context/AirReport1").getSubTasks());
	}
}
