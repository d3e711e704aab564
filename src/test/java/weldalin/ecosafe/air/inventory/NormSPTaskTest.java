package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.view.FactorEmissDlg;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;

/**
 * The job NormSPTask: norms of the PDV term formed from the project inventory, by source; its
 * emission factors by year (FactorEmissDlg, NormSPPane): a factor of 1.0 changes nothing and is not
 * stored, and a year's factor is found by its year alone.
 */
class NormSPTaskTest {

	@Test
	void normsAreFormedFromTheProjectInventory() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		ic.setYearPdv(InventoryData.NU, 2024);
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR0 + "NormSPTask", 0, -1);
		Component pane = (Component) view.getPanel();
		AbstractButton form = TestShell.button(pane, "form_norm");

		int before = TestShell.DIALOGS.size();
		SwingUtilities.invokeAndWait(form::doClick);
		TestShell.settle();
		List<String> shown = TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size());
		assertTrue(shown.contains("Формирование закончено."), shown.toString());
		List<JTable> tables = TestShell.all(pane, JTable.class);
		JTable sources = tables.get(0), norms = tables.get(1);
		assertEquals(2, sources.getRowCount());
		assertEquals(2, norms.getRowCount());
		assertEquals(301, norms.getValueAt(0, 0));
		assertEquals(12.5, ((Number) norms.getValueAt(0, 4)).doubleValue(), 1e-9);
		// saved by NormSPDao, read by NormSP4Dao (NORMSPTABLE has the columns of both): 4 norms a year of the term
		assertTrue(((NormSPTaskPane) pane).save());
		assertEquals(4 * 9, ic.getNormSP4List(InventoryData.NU, InventoryData.REGION).size());
	}

	@Test
	void onlyFactorsOtherThanOneAreStoredAndFoundByYear() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		ic.setFactorEmissList(InventoryData.NU,
				List.of(new FactorEmiss(2025, 1.0), new FactorEmiss(2026, 0.8)),
				List.of(new FactorEmissSource(2026, 0.5, 1), new FactorEmissSource(2027, 1.0, 2)));

		List<FactorEmiss> factors = ic.getFactorEmissList(InventoryData.NU);
		assertEquals(1, factors.size());
		assertEquals(0, factors.indexOf(new FactorEmiss(2026, 1.0)));
		assertEquals(0.8, factors.get(0).getFactor(), 1e-9);

		List<FactorEmissSource> bySource = ic.getFactorEmissSourceList(InventoryData.NU);
		assertEquals(1, bySource.size());
		assertEquals(0, bySource.indexOf(new FactorEmissSource(2026, 0.0, 1)));
		assertEquals(-1, bySource.indexOf(new FactorEmissSource(2026, 0.5, 2)));
	}

	/**
	 * A factor typed into the dialog of the job's kf command, the dialog then closed by its close
	 * box: the question about the changes is asked as the Exit button asks it, and Yes stores it.
	 */
	@Test
	void factorEditedAndClosedByTheCloseBoxIsSavedOnYes() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		ic.setYearPdv(InventoryData.NU, 2024);
		ic.setFactorEmissList(InventoryData.NU, List.of(), List.of());
		Component pane = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "NormSPTask", 0, -1).getPanel();
		AbstractButton kf = TestShell.button(pane, "kf_norm");
		SwingUtilities.invokeLater(kf::doClick);
		FactorEmissDlg dlg = TestShell.window(FactorEmissDlg.class);
		JTable table = TestShell.all(dlg, JTable.class).get(0);
		int year = (Integer) table.getValueAt(0, 0);

		int before = TestShell.DIALOGS.size();
		TestShell.edt(() -> {
			table.setValueAt(0.9, 0, 1);
			dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		TestShell.settle();
		List<String> shown = TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size());
		assertTrue(shown.contains("Данные изменены. Сохранить изменения?"), shown.toString());
		List<FactorEmiss> factors = ic.getFactorEmissList(InventoryData.NU);
		assertEquals(1, factors.size());
		assertEquals(year, factors.get(0).getYear());
		assertEquals(0.9, factors.get(0).getFactor(), 1e-9);
	}
}
