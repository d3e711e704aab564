/*
 * Stores source 2 of the project inventory (year 0) as not subject to norms, opens the NotNormTask
 * card for that year, and checks that its last table lists just that source by name.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.TestShell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job NotNormTask: the sources kept as not subject to norms are listed by the panel. */
class NotNormTaskTest {

	@Test
	void storedNotNormSourceIsListed() throws Exception {
		InventoryController ic = InventoryData.controller();
		Inventory inv = InventoryData.enter(ic, 0);
		// Source 2 is the only one marked, so exactly one row is expected; its name, "Склад угля",
		// is what the other tests also show for source 2.
		ic.setNotNormSources(InventoryData.NU, InventoryData.REGION, List.of(inv.getSource(2)));

		Component panel = (Component) InventoryJobs.view(InventoryJobs.YEAR0 + "NotNormTask", 0, -1).getPanel();
		List<JTable> tables = TestShell.all(panel, JTable.class);
		// The sources are read from the panel's last table, where column 1 holds the name.
		JTable sources = tables.get(tables.size() - 1);
		assertEquals(1, sources.getRowCount());
		assertEquals("Склад угля", sources.getValueAt(0, 1));
	}
}
