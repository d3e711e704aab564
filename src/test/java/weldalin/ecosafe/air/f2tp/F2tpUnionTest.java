package weldalin.ecosafe.air.f2tp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;

import weldalin.common.NatureUser;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.air.f2tp.view.F2tpPanel;
import weldalin.ecosafe.air.f2tp.view.F2tpUnionPanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryJobs;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDeclController;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.PaymentSrcPollutantDetails;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionDetails;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.air.reports.NegativImpact;
import weldalin.ecosafe.air.reports.view.NegativReportView;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NuCBTreePane;
import weldalin.jdbreport.view.ReportEditor;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Screens over the enterprises of the region: F2tpTask for an enterprise with subdivisions (the
 * combined panel, its form summed from the subdivisions' forms) and NegativReportTask (the report
 * on the negative impact, 2.1 and 7.1.3.1.1).
 */
class F2tpUnionTest {

	@Test
	void regionScreensOpen() throws Exception {
		F2tpJobs.natureUser("F2TP005", "F2TP006");
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", "F2TP006");
		TaskView negativ = F2tpJobs.view("weldalin.ecosafe/ProductionControl.context/Air.context/NegativReportTask", "F2TP006");
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(view.getPanel() instanceof F2tpUnionPanel);
			assertTrue(negativ.getPanel() instanceof NegativReportView);
		});
		// report 2.1 of the tree: the emissions of the chosen enterprises printed
		NegativImpact report = new NegativImpact();
		report.setShell(negativ.getTaskShell());
		report.setParam(negativ.getTaskParams());
		ReportEditor editor = TestShell.edt(() -> report.getReport(report.getReportData(List.of("F2TP006")), false));
		String text = InventoryJobs.text(editor.getReportBook());
		assertTrue(text.contains("2.1|Выбросы вредных (загрязняющих) веществ в атмосферный воздух|"), text);
		editor.dispose();
	}

	/**
	 * NegativReportTask: the permission button with a subdivision chosen in the report's tree of
	 * enterprises lists the subdivision's permission.
	 */
	@Test
	void permissionButtonListsTheChosenSubdivisionsPermissions() throws Exception {
		F2tpJobs.natureUser("F2TP060");
		NatureUser sub = F2tpJobs.natureUser("F2TP061", "F2TP060");
		PermissionController pc = (PermissionController) TestShell.service(PermissionController.class.getName());
		if (pc.getPermissionList(new TaskParams(F2tpJobs.REGION, F2tpJobs.YEAR, 0, "F2TP061")).isEmpty()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			PermissionDetails p = new PermissionDetails();
			p.setNatureUser(sub);
			p.setRegion(((RegionController) TestShell.service(RegionController.class.getName())).getRegion(F2tpJobs.REGION));
			p.setNumber("61-0001");
			p.setDate(f.parse("2022-12-01"));
			p.setStartDate(f.parse("2023-01-01"));
			p.setEndDate(f.parse("2023-12-31"));
			pc.update(p);
		}
		TaskView negativ = F2tpJobs.view("weldalin.ecosafe/ProductionControl.context/Air.context/NegativReportTask", "F2TP060");
		TestShell.edt(() -> {
			Container view = (Container) negativ.getPanel();
			JTree tree = TestShell.all(view, NuCBTreePane.class).get(0).getTreeNu();
			tree.expandRow(0);
			for (int r = 0; r < tree.getRowCount(); r++)
				if ("Предприятие F2TP061".equals(tree.getPathForRow(r).getLastPathComponent().toString()))
					tree.setSelectionRow(r);
			TestShell.button(view, "permission").doClick();
			return null;
		});
		TestShell.settle();
		String shown = TestShell.edt(() -> {
			for (Window w : Window.getWindows())
				for (PermissionListPanel list : TestShell.all(w, PermissionListPanel.class)) {
					JTable t = TestShell.all(list, JTable.class).get(0);
					String rows = "";
					for (int r = 0; r < t.getRowCount(); r++)
						for (int c = 0; c < t.getColumnCount(); c++)
							rows += t.getValueAt(r, c) + "|";
					w.dispose();
					return rows;
				}
			return null;
		});
		assertTrue(shown.contains("|61-0001|"), shown);
	}

	/**
	 * "Сформировать по подразделениям" with every enterprise ticked ("Отметить все"), the enterprise
	 * itself among them: the subdivision's form is summed once (row 101 = 2 + 1.5 + 3 of F2TP011),
	 * also where the subdivision comes first in the tree's list (SelectController.getNuNodeList).
	 */
	@Test
	void unionFormSumsEachFormOnce() throws Exception {
		F2tpJobs.natureUser("F2TP010");
		F2tpJobs.natureUser("F2TP011", "F2TP010");
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, "F2TP010");
		F2tpJobs.enter("F2TP011", 1.0);
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", "F2TP010");
		F2tpPanel panel = TestShell.edt(() -> {
			Container union = (Container) view.getPanel();
			TestShell.all(union, JButton.class).stream().filter(b -> "Отметить все".equals(b.getToolTipText())).findFirst().get().doClick();
			F2tpPanel p = TestShell.all(union, F2tpPanel.class).get(0);
			p.actionPerformed(new ActionEvent(p, 0, "sum_childs"));
			return p;
		});
		TestShell.settle();
		assertTrue(TestShell.DIALOGS.contains("Формирование успешно завершено"), TestShell.DIALOGS.toString());
		assertEquals(6.5, panel.getF2tp().getR1Details(101).getC2(), 1e-9);
	}

	/**
	 * The union form saved and opened again stays editable: "Сформировать по подразделениям" sums
	 * the subdivision's form retyped on its screen again and "Сохранить" saves it; row 101 =
	 * 2 + 1.5 + 3, then 4 + 1.5 + 3.
	 */
	@Test
	void savedUnionFormIsSummedAgain() throws Exception {
		F2tpJobs.natureUser("F2TP020");
		F2tpJobs.natureUser("F2TP021", "F2TP020");
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, "F2TP020");
		for (double r102 : new double[] { 2.0, 4.0 }) {
			F2tpJobs.type("F2TP021", r102, 1.5, 3.0);
			TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", "F2TP020");
			TestShell.edt(() -> {
				Container union = (Container) view.getPanel();
				TestShell.all(union, JButton.class).stream().filter(b -> "Отметить все".equals(b.getToolTipText())).findFirst().get().doClick();
				F2tpPanel p = TestShell.all(union, F2tpPanel.class).get(0);
				F2tpJobs.item(p, "Сформировать по подразделениям").doClick();
				F2tpJobs.item(p, "Сохранить").doClick();
				return null;
			});
			assertEquals(r102 + 4.5, F2tpJobs.controller().getForm2tp(F2tpJobs.YEAR, F2tpJobs.REGION, "F2TP020").getR1Details(101).getC2(), 1e-9);
		}
	}

	/**
	 * "Сформировать из инвентаризации" on the union screen with every enterprise ticked, each
	 * subdivision looked at first: the sulphur dioxide (0330) of both subdivisions' inventories goes
	 * into row 104, 1 + 2, and their stacks into row 301 of section 3.
	 */
	@Test
	void unionFormFromInventorySumsEachSubdivision() throws Exception {
		List<NatureUser> nus = List.of(F2tpJobs.natureUser("F2TP041", "F2TP040"), F2tpJobs.natureUser("F2TP042", "F2TP040"),
				F2tpJobs.natureUser("F2TP040"));
		F2tpJobs.controller().delete(F2tpJobs.YEAR, F2tpJobs.REGION, "F2TP040");
		inventory("F2TP041", 1.0);
		inventory("F2TP042", 2.0);
		TaskView view = F2tpJobs.view(F2tpJobs.FOLDER + "F2tpTask", "F2TP040");
		F2tpPanel panel = TestShell.edt(() -> {
			Container union = (Container) view.getPanel();
			// the user looks at each subdivision in the tree, then comes back to the enterprise
			for (NatureUser nu : nus)
				((F2tpUnionPanel) union).natureUserChange(new NatureUserEvent(union, nu));
			TestShell.all(union, JButton.class).stream().filter(b -> "Отметить все".equals(b.getToolTipText())).findFirst().get().doClick();
			F2tpPanel p = TestShell.all(union, F2tpPanel.class).get(0);
			p.actionPerformed(new ActionEvent(p, 0, "from_inventory"));
			return p;
		});
		TestShell.settle();
		assertTrue(TestShell.DIALOGS.contains("Формирование успешно завершено"), TestShell.DIALOGS.toString());
		assertEquals(3.0, panel.getF2tp().getR1Details(104).getC2(), 1e-9);
		// section 3: the sources of both subdivisions counted
		assertEquals(2, (int) panel.getF2tp().getR3Details(301).getC1());
	}

	/**
	 * NegativReportTask, "Годовые данные" of report 2.1 for an enterprise ticked in its tree
	 * ("Отметить все"), whose permission (without norms) holds for the first half of the year only:
	 * the 10 t of sulphur dioxide are over the limit for the whole year, the half that no permission
	 * covers included.
	 */
	@Test
	void yearReportCountsTheYearNoPermissionCoversAsOverLimit() throws Exception {
		NatureUser nu = F2tpJobs.natureUser("F2TP070");
		inventory("F2TP070", 10.0);
		PermissionController pc = (PermissionController) TestShell.service(PermissionController.class.getName());
		if (pc.getPermissionList(new TaskParams(F2tpJobs.REGION, F2tpJobs.YEAR, 0, "F2TP070")).isEmpty()) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			PermissionDetails p = new PermissionDetails();
			p.setNatureUser(nu);
			p.setRegion(((RegionController) TestShell.service(RegionController.class.getName())).getRegion(F2tpJobs.REGION));
			p.setNumber("70-0001");
			p.setDate(f.parse("2022-12-01"));
			p.setStartDate(f.parse("2023-01-01"));
			p.setEndDate(f.parse("2023-06-30"));
			pc.update(p);
		}
		Container view = negativ("F2TP070");
		JTable table = TestShell.edt(() -> {
			TestShell.all(view, JButton.class).stream().filter(b -> "Отметить все".equals(b.getToolTipText())).findFirst().get().doClick();
			return leaf(view, "Годовые данные");
		});
		assertEquals(10.0, (Double) TestShell.edt(() -> row(table, "2.1.1.3")[3]), 1e-9);
	}

	/**
	 * NegativReportTask, "Годовые данные по плате по отдельным веществам" chosen with no enterprise
	 * ticked, then again after "Отметить все" (and another leaf): the enterprise's payment adds the
	 * rows of its substance to the open tab's table, and every row shows.
	 */
	@Test
	void reportTabReloadedWithMoreRowsShowsEachRow() throws Exception {
		F2tpJobs.natureUser("F2TP080");
		PaymentController pc = (PaymentController) TestShell.service(PaymentDeclController.class.getName());
		if (pc.getPaymentList(new TaskParams(F2tpJobs.REGION, F2tpJobs.YEAR, 0, "F2TP080")).isEmpty()) {
			PaymentDetails p = new PaymentDetails();
			p.setNuCode("F2TP080");
			p.setRegion(F2tpJobs.REGION);
			p.setYear(F2tpJobs.YEAR);
			p.setPeriod(0);
			p.setPollutants(new ArrayList<PaymentPollutant>(List.of(new PaymentSrcPollutantDetails(301, 1, "Азота диоксид", 0, "Азота диоксид"))));
			pc.update(p);
		}
		Container view = negativ("F2TP080");
		String zv = "Годовые данные по плате по отдельным веществам";
		JTable table = TestShell.edt(() -> leaf(view, zv));
		TestShell.settle();
		int rows = table.getRowCount();
		TestShell.edt(() -> {
			TestShell.all(view, JButton.class).stream().filter(b -> "Отметить все".equals(b.getToolTipText())).findFirst().get().doClick();
			leaf(view, "Годовые данные");
			return leaf(view, zv);
		});
		TestShell.settle();
		assertEquals(rows + 2, (int) TestShell.edt(() -> table.getRowCount()));
		// rows of no height do not show
		assertEquals(0, (long) TestShell.edt(() -> IntStream.range(0, table.getRowCount()).filter(r -> table.getRowHeight(r) == 0).count()));
	}

	/** NegativReportTask opened for the enterprise: its screen. */
	private static Container negativ(String nuCode) throws Exception {
		TaskView negativ = F2tpJobs.view("weldalin.ecosafe/ProductionControl.context/Air.context/NegativReportTask", nuCode);
		return TestShell.edt(() -> (Container) negativ.getPanel());
	}

	/** The leaf of that text chosen in the screen's tree of reports: the table of its tab. */
	private static JTable leaf(Container view, String leaf) {
		JTree tree = TestShell.all(view, JTree.class).stream().filter(t -> "Отчеты".equals(t.getModel().getRoot().toString())).findFirst().get();
		for (int r = 0; r < tree.getRowCount(); r++)
			tree.expandRow(r);
		for (int r = 0; r < tree.getRowCount(); r++)
			if (leaf.equals(tree.getPathForRow(r).getLastPathComponent().toString()))
				tree.setSelectionRow(r);
		return TestShell.all(view, JTable.class).stream().filter(t -> t.isShowing() && t.getColumnCount() == 8).findFirst().get();
	}

	/** The cells of the table's row of that number. */
	private static Object[] row(JTable table, String number) {
		for (int r = 0; r < table.getRowCount(); r++)
			if (("<html> " + number + "</html>").equals(table.getValueAt(r, 0))) {
				Object[] cells = new Object[table.getColumnCount()];
				for (int c = 0; c < cells.length; c++)
					cells[c] = table.getValueAt(r, c);
				return cells;
			}
		return null;
	}

	/** The year's inventory of the nature user (the base one and the year's report): one stack with sulphur dioxide, so2 t/y. */
	private static void inventory(String nuCode, double so2) throws Exception {
		InventoryController ic = (InventoryController) TestShell.service(InventoryController.class.getName());
		for (int period : new int[] { -1, 0 }) {
			Inventory inv = ic.getInventory(F2tpJobs.YEAR, period, nuCode, F2tpJobs.REGION);
			while (inv.getSources().size() > 0)
				inv.deleteSource(0);
			ic.update(inv);
			inv = ic.getInventory(F2tpJobs.YEAR, period, nuCode, F2tpJobs.REGION);
			EmissionSource s = inv.addSource();
			s.setNumber(1);
			s.setName("Труба котельной");
			s.setKind(EmissionSource.Kind.точечный);
			s.setHours(8760);
			s.setPollutants(Arrays.asList(new PollutantESDetails(330, "Сера диоксид", 0.1, so2)));
			ic.update(inv);
		}
	}
}
