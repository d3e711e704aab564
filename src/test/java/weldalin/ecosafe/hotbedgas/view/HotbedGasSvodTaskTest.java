package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.common.data.PG_ZV;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.HotbedGasSvod;
import weldalin.ecosafe.hotbedgas.HotbedGasSvodData;
import weldalin.ecosafe.hotbedgas.SvodNode;
import weldalin.ecosafe.hotbedgas.dao.HotbedGasSvodControllerDAO;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The job "сводная форма информации о выбросах парниковых газов" (HotbedGasSvodTask): natural
 * gas burnt with its gases' conversion factors, stored, read again and printed in the form of
 * Постановление N 707.
 */
class HotbedGasSvodTaskTest {

	@Test
	void summaryIsComputedSavedAndPrinted() throws Exception {
		HotbedGasSvodControllerDAO c = (HotbedGasSvodControllerDAO) HgJobs.task(HgJobs.CONTEXT + "HotbedGasSvodTask").getController();
		HotbedGasSvod svod = c.loadHotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		// A summary that was never stored loads as null and is created here.
		if (svod == null)
			svod = new HotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		// Called on a stored summary too, so every run adds its data to the same rows.
		c.initHotbedGasSvod(svod); // the form's rows, as a new summary starts
		// сжигание природного газа: CO2, CH4, N2O
		SvodNode gas = svod.getGroupNodes().stream().filter(n -> n.getIndex() == 2).findFirst().get();
		HotbedGasSvodData used = new HotbedGasSvodData();
		used.setValue(1000); // тыс. м3
		gas.addData(used);
		gas.calcPokValue();
		gas.setK(PG_ZV.PG_CO2.getCode(), 1.59);
		gas.setK(PG_ZV.PG_CH4.getCode(), 0.0001);
		// The CO2, CH4 and N2O factors apply to the 1000 тыс. м3 burnt.
		gas.setK(PG_ZV.PG_N2O.getCode(), 0.00001);
		assertTrue(c.saveHotbedGasSvod(svod));

		// the task opened on the stored summary
		TaskView view = HgJobs.view(HgJobs.CONTEXT + "HotbedGasSvodTask");
		assertEquals("weldalin.tasks.HotbedGasSvodTask", view.getClass().getName());
		// Every item of the print menu is clicked; TestShell.printed() then gives the text they
		// produced.
		for (Component item : ((HotbedGasSvodPane) view.getPanel()).getPrintPopupMenu().getComponents())
			((JMenuItem) item).doClick();
		// the CO2 row: 1000 · 1.59; the source's total 1000 · (1.59 + 0.0001·25 + 0.00001·298) = 1590 + 2.5 + 2.98
		String printed = TestShell.printed();
		// Cells are separated by "|"; the newlines at both ends make the match a whole line.
		assertTrue(printed.contains("\nСжигание природного газа|Расход топлива, тыс. м3|1000|<html>CO<sub>2</sub></html>|1.59|1590|1590|1595.48|\n"), printed);
	}

	@Test
	void sourceRowDeletedInTheDetailTableLeavesTheGases() throws Exception {
		HotbedGasSvodControllerDAO c = (HotbedGasSvodControllerDAO) HgJobs.task(HgJobs.CONTEXT + "HotbedGasSvodTask").getController();
		HotbedGasSvod svod = c.loadHotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (svod == null)
			svod = new HotbedGasSvod(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		c.initHotbedGasSvod(svod);
		SvodNode gas = svod.getGroupNodes().stream().filter(n -> n.getIndex() == 2).findFirst().get();
		HotbedGasSvodData used = new HotbedGasSvodData();
		used.setValue(1000); // тыс. м3
		gas.addData(used);
		assertTrue(c.saveHotbedGasSvod(svod));

		// the line "сжигание природного газа" chosen in the tree, its only source row in the detail table, "Удалить источник ПГ"
		HotbedGasSvodPane pane = (HotbedGasSvodPane) HgJobs.view(HgJobs.CONTEXT + "HotbedGasSvodTask").getPanel();
		SvodNode line = TestShell.edt(() -> {
			// The tree of the first GroupTreeTable in the pane.
			JTree tree = TestShell.all(pane, HotbedGasSvodPane.GroupTreeTable.class).get(0).getTree();
			for (int r = 0; r < tree.getRowCount(); r++)
				tree.expandRow(r);
			// There is no upper bound, so the line must be in the tree.
			for (int r = 0;; r++) {
				Object node = tree.getPathForRow(r).getLastPathComponent();
				// The exact class is tested, so nodes of SvodNode subclasses are passed over.
				if (node.getClass() == SvodNode.class && ((SvodNode) node).getIndex() == 2) {
					tree.setSelectionRow(r);
					return (SvodNode) node;
				}
			}
		});
		TestShell.edt(() -> {
			// The detail table is found by the simple name of its model's class.
			TestShell.all(pane, JTable.class).stream().filter(t -> t.getModel().getClass().getSimpleName().equals("DetailTableModel"))
					.findFirst().get().setRowSelectionInterval(0, 0);
			return null;
		});
		AbstractButton delete = TestShell.all(pane, AbstractButton.class).stream().filter(b -> "Удалить источник ПГ".equals(b.getText())).findFirst().get();
		SwingUtilities.invokeLater(delete::doClick); // its question is answered "Да"
		TestShell.settle();
		// A second pass, so events queued during the first pass are also finished before the
		// checks.
		TestShell.settle();
		assertEquals(0, line.getDataList().size());
		assertEquals(3, line.getChildCount()); // CO2, CH4 and N2O stay
	}
}
