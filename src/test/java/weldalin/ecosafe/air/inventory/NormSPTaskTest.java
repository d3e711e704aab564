package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import weldalin.TestShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.view.NormSPTaskPane;

/** The job NormSPTask: norms of the PDV term formed from the project inventory, by source. */
class NormSPTaskTest {

	@Test
	void normsAreFormedFromTheProjectInventory() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, 0);
		ic.setYearPdv(InventoryData.NU, 2024);
		TaskView view = InventoryJobs.view(InventoryJobs.YEAR0 + "NormSPTask", 0, -1);
		Component pane = (Component) view.getPanel();
		AbstractButton form = InventoryJobs.find(pane, AbstractButton.class).stream()
				.filter(b -> "form_norm".equals(b.getActionCommand())).findFirst().get();

		SwingUtilities.invokeAndWait(form::doClick);
		TestShell.settle();
		assertTrue(TestShell.DIALOGS.contains("Формирование закончено."), TestShell.DIALOGS.toString());
		List<JTable> tables = InventoryJobs.find(pane, JTable.class);
		JTable sources = tables.get(0), norms = tables.get(1);
		assertEquals(2, sources.getRowCount());
		assertEquals(2, norms.getRowCount());
		assertEquals(301, norms.getValueAt(0, 0));
		assertEquals(12.5, ((Number) norms.getValueAt(0, 4)).doubleValue(), 1e-9);
		// saved by NormSPDao, read by NormSP4Dao (NORMSPTABLE has the columns of both): 4 norms a year of the term
		assertTrue(((NormSPTaskPane) pane).save());
		assertEquals(4 * 9, ic.getNormSP4List(InventoryData.NU, InventoryData.REGION).size());
	}
}
