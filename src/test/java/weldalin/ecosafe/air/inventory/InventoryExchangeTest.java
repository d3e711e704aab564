/*
 * Enters the shared two-source inventory, reads it back to check stored fields and per-pollutant
 * totals, then sends it out through the export job and back in through the import job.
 * InventoryJobs.exchange writes the file first, then runs the change callback, then imports, so
 * the callback alters the stored data only after the file exists. Matching values afterwards show
 * that the import restored what was exported. Finally a third source without pollutants is added
 * to check the source counts.
 */
package weldalin.ecosafe.air.inventory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import weldalin.common.TaskParams;
import weldalin.common.view.ExportPanel;
import weldalin.common.view.ImportFilePanel;

/**
 * The inventory kept by InventoryControllerBean (what is entered is read back, with its totals), and
 * the jobs InventoryExportTask and InventoryImportTask: it goes out to a file and comes back.
 */
class InventoryExchangeTest {

	private static final String EXPORT = "weldalin.ecosafe.exports.context/Air.context/InventoryExportTask";
	private static final String IMPORT = "weldalin.ecosafe.imports.context/InventoryImportTask";

	@Test
	void enteredInventoryIsStoredTotalledAndImportedBackEqual() throws Exception {
		InventoryController ic = InventoryData.controller();
		InventoryData.enter(ic, InventoryData.YEAR);
		Inventory before = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		assertEquals(2, before.getSources().size());
		EmissionSource s1 = before.getSource(1), s2 = before.getSource(2);
		assertEquals("Труба котельной", s1.getName());
		assertEquals(30f, s1.getHeight());
		assertEquals(EmissionSource.Kind.неорганизов, s2.getKind());
		assertEquals(2, s1.getPollutants().size());
		assertEquals(12.5, s1.getPollutant(301).getEmissionY(), 1e-9);
		assertEquals(7.25, s2.getPollutant(337).getEmissionY(), 1e-9);
		// Totals come ordered by pollutant code. For 301 both sources add up: 12.5 + 0.5 = 13.0
		// t/y and 0.5 + 0.1 = 0.6 g/s. Codes 330 (3.0) and 337 (7.25) each come from one source.
		List<PollutantES> sum = new ArrayList<>(before.getSumPollutantList());
		assertEquals(3, sum.size());
		assertEquals(301, sum.get(0).getCode());
		assertEquals(13.0, sum.get(0).getEmissionY(), 1e-9);
		assertEquals(0.6, sum.get(0).getEmissionS(), 1e-9);
		assertEquals(3.0, sum.get(1).getEmissionY(), 1e-9);
		assertEquals(7.25, sum.get(2).getEmissionY(), 1e-9);

		// Each job's view must open as its exchange panel before its controller is driven
		// directly.
		assertTrue(InventoryJobs.view(EXPORT, InventoryData.YEAR, -1).getPanel() instanceof ExportPanel);
		assertTrue(InventoryJobs.view(IMPORT, InventoryData.YEAR, -1).getPanel() instanceof ImportFilePanel);
		InventoryJobs.exchange(EXPORT, IMPORT,
				new TaskParams(new String[] { InventoryData.REGION }, true, InventoryData.YEAR, -1, InventoryData.NU), () -> {
					// the inventory is changed after the export: a source is dropped, an emission altered
					Inventory inv = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
					// The emission of 99 and the dropped source 2 exist only in the database, not
					// in the file. setDirty marks source 1 so that update writes its change.
					inv.getSource(1).getPollutant(301).setEmissionY(99);
					inv.getSource(1).setDirty();
					inv.deleteSource(inv.getSource(2));
					ic.update(inv);
					return null;
				});

		Inventory after = ic.getInventory(InventoryData.YEAR, -1, InventoryData.NU, InventoryData.REGION);
		// Source 2, deleted after the export, must be back, so every source is compared field by
		// field with the copy read before.
		assertEquals(before.getSources().size(), after.getSources().size());
		for (EmissionSource es : before.getSources()) {
			EmissionSource back = after.getSource(es.getNumber());
			assertEquals(es.getName(), back.getName());
			assertEquals(es.getKind(), back.getKind());
			assertEquals(es.getHeight(), back.getHeight());
			assertEquals(es.getX1(), back.getX1());
			assertEquals(es.getPollutants().size(), back.getPollutants().size());
			for (PollutantES p : es.getPollutants()) {
				assertEquals(p.getEmissionY(), back.getPollutant(p.getCode()).getEmissionY(), 1e-9);
				assertEquals(p.getEmissionS(), back.getPollutant(p.getCode()).getEmissionS(), 1e-9);
			}
		}

		// the greenhouse-gas header counts the sources, and those with pollutants (B0304)
		after.addSource().setNumber(3);
		// Source 3 has no pollutants, so the counts are 3 sources in all and 2 with pollutants.
		ic.update(after);
		assertArrayEquals(new int[] { 3, 2 }, ic.getEmissionSourceCount(InventoryData.NU, InventoryData.YEAR));
	}
}
