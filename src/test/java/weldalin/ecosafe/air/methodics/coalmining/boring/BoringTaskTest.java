/*
 * Runs the drilling-rig job through the shared job harness. One test fills a rig by code and
 * checks its dust after calculate, save and reload. The other clicks the panel's add and delete
 * buttons on the event thread. It checks that a row chosen after an earlier deletion can still be
 * deleted.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;

import weldalin.ecosafe.air.methodics.view.MethodicsJobs;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The job "Буровые станки" (BoringTask). */
class BoringTaskTest {

	@Test
	void drillingRigsInAleurolite() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "BoringTask", 3);
		BoringController c = job.controller();
		Boring boring = job.methodics();
		boring.setMineral(c.getMineralController().find(2)); // f = 4-6
		boring.setWetness(4); // k = K1(4%) = 1.2
		Machinetool mt = new Machinetool();
		mt.setKind(c.getMachineTypeController().find(1)); // 25 m/h at f = 4-6; q = 0.13 kg/m with dry suppression
		mt.setCount(2);
		mt.setCountHour(1);
		mt.setDustSupr(Machinetool.DustSuppression.YSP);
		mt.setHourYear(2000);
		// The rig goes straight into the list the calculation reads, without passing through the
		// table.
		boring.getMachinetoolList().add(mt);
		// The expected summary line holds the dust substance's code, name, G and then M, the same
		// values that check asserts.
		job.calcSaveAndCheck(BoringTaskTest::check, "2909|Пыль неорганическая (SiO2<20%)|1.083|15.6|");
	}

	/** Three rows added, the first one deleted, then the last one chosen: it can be deleted as well. */
	@Test
	void rowsDeletedOneAfterAnother() throws Exception {
		MethodicsJobs job = new MethodicsJobs(MethodicsJobs.COALMINING + "BoringTask", 3);
		Boring boring = job.methodics();
		TestShell.edt(() -> {
			AbstractButton add = TestShell.button(job.panel(), "add_item");
			AbstractButton del = TestShell.button(job.panel(), "del_item");
			add.doClick();
			add.doClick();
			add.doClick();
			// The rigs table is picked from the panel's tables as the one whose first column holds
			// MachineType.
			JTable tools = TestShell.all(job.panel(), JTable.class).stream()
					.filter(t -> t.getColumnClass(0) == MachineType.class).findFirst().get();
			tools.setRowSelectionInterval(0, 0);
			del.doClick(); // "Удалить запись ?" - "Да"
			// After the first deletion two rows are left, so index 1 is now the last row.
			tools.setRowSelectionInterval(1, 1);
			assertTrue(del.isEnabled());
			del.doClick();
			return null;
		});
		// Three rows were added and two deleted, which leaves one.
		assertEquals(1, boring.getMachinetoolList().size());
	}

	/** M = V·q·T·k/1000·n = 25·0.13·2000·1.2/1000·2; G = V·q·k/3.6·n(h) = 25·0.13·1.2/3.6. */
	private static void check(Boring b) {
		assertEquals(15.6, b.getPollutant(2909).getEmissionY(), 1e-9);
		assertEquals(1.083, b.getPollutant(2909).getEmissionS(), 1e-9);
	}
}
