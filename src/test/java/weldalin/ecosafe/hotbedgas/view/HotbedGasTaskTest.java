/*
 * Tests of the greenhouse-gas folder and of the inventory task, driven through the HgJobs and
 * TestShell helpers against stored data. Each inventory test loads the record for HgJobs.NU_CODE,
 * YEAR and REGION and deletes it when it is not new, so that sources left by earlier runs cannot
 * change the sums. It then fills sources through the controller and saves, or drives the task's
 * pane on the event thread. Results are checked in the printed report text, in the model behind
 * the pane and in its dirty flag.
 */
package weldalin.ecosafe.hotbedgas.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.ecosafe.hotbedgas.Climate;
import weldalin.ecosafe.hotbedgas.HgJobs;
import weldalin.ecosafe.hotbedgas.Hg4BSource;
import weldalin.ecosafe.hotbedgas.HgSource;
import weldalin.ecosafe.hotbedgas.HotbedGas;
import weldalin.ecosafe.hotbedgas.HotbedGasController;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The folder "Парниковые газы" (HotbedGasFolderTask) and its job "Парниковые газы" (HotbedGasTask):
 * coal burnt, cement clinker made and brewery waste water, stored, opened in the task's pane and printed.
 */
class HotbedGasTaskTest {

	/** The folder in the air folder and its three jobs. */
	@Test
	void folderListsTheJobs() throws Exception {
		TaskController folder = HgJobs.task("weldalin.ecosafe/Air.context/HGFolder");
		assertTrue(ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Air.context").contains(folder));
		assertEquals("weldalin.tasks.HotbedGasFolderTask", HgJobs.view("weldalin.ecosafe/Air.context/HGFolder").getClass().getName());
		// Sorting the names keeps the check independent of the order in which getSubTasks returns
		// the jobs.
		List<String> names = folder.getSubTasks().stream().map(TaskController::getTaskName).sorted().collect(Collectors.toList());
		assertEquals(List.of("HotbedGasCalcTask", "HotbedGasSvodTask", "HotbedGasTask"), names);
	}

	@Test
	void inventoryIsComputedSavedAndPrinted() throws Exception {
		HotbedGasController c = (HotbedGasController) HgJobs.task(HgJobs.CONTEXT + "HotbedGasTask").getController();
		HotbedGas hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (!hg.isNew())
			c.deleteHotbedGas(hg);
		// Loaded again after the delete, so the sources below go into the record returned
		// afterwards.
		hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		// createSource takes a kind code and a second number; the new source lands at index 0 of
		// that kind's list, and its quantity is set on the next line.
		hg.add(11, c.createSource(11, 1)); // каменный уголь
		hg.getList(11).get(0).setQuantity(1000);
		hg.add(21, c.createSource(21, 1)); // цементный клинкер
		hg.getList(21).get(0).setQuantity(2000);
		hg.add(63, c.createSource(63, 2)); // пиво и солод
		hg.getList(63).get(0).setQuantity(100);
		c.save(hg);

		// the task opened on the stored inventory
		TaskView view = HgJobs.view(HgJobs.CONTEXT + "HotbedGasTask");
		assertEquals("weldalin.tasks.HotbedGasTask", view.getClass().getName());
		((HotbedGasPane) view.getPanel()).printReport();
		String printed = TestShell.printed();
		// coal: 1000 т · 0.98 · 25.8 ГДж/т = 25284 ГДж; CO2 = 25284 · 25.8 · 44/12 / 1000, CH4 = 25284 · 0.001 / 1000,
		// N2O = 25284 · 0.0015 / 1000, CO2-eq = CO2 + 0.0253·25 + 0.0379·298
		assertTrue(printed.contains("\nA.1.Производство энергии|2391.8664|0.0253|0.0379|0|0|0|2403.7931|0|\n"), printed);
		// The first figure, 1040, is the CO2 in tonnes; the sum row then adds 2391.8664 + 1040 =
		// 3431.8664.
		assertTrue(printed.contains("\n2. Промышленные процессы:|1040|"), printed); // 2000 · 0.52
		// Only CH4 comes from the waste water; with the coal's 0.0253 it gives 0.4364 in the sum
		// row.
		assertTrue(printed.contains("\nB. Очистка сточных вод|0|0.4111|"), printed); // 100 · 6.3 · 2.9 · 0.25 · 0.9 / 1000
		// 2403.7931 + 1040 + 0.4111·25
		assertTrue(printed.contains("\nСумма выбросов и поглощения, всего|3431.8664|0.4364|0.0379|0|0|0|3454.0706|0|\n"), printed);
	}

	@Test
	void climateChosenFromTheKeyboardReachesEveryManureRow() throws Exception {
		HotbedGasController c = (HotbedGasController) HgJobs.task(HgJobs.CONTEXT + "HotbedGasTask").getController();
		HotbedGas hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (!hg.isNew())
			c.deleteHotbedGas(hg);
		hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		// Two manure sources of kind 42, for animals 0 and 1, so the check below shows that the
		// box reaches every row, not only the first.
		for (int animal = 0; animal < 2; animal++) { // manure of two kinds of animals, temperate climate
			Hg4BSource manure = (Hg4BSource) c.createSource(42, animal);
			manure.setClimate(Climate.Умеренный);
			manure.setQuantity(100);
			hg.add(42, manure);
		}
		c.save(hg);

		// The pane is opened after the save, so it shows the stored record.
		Sec4BPane sec = TestShell.all((HotbedGasPane) HgJobs.view(HgJobs.CONTEXT + "HotbedGasTask").getPanel(), Sec4BPane.class).get(0);
		TestShell.edt(() -> {
			// "Х" typed into the closed climate box, as the keyboard chooses "Холодный"
			TestShell.all(sec, JComboBox.class).get(0).selectWithKeyChar('Х');
			return null;
		});
		// The sources are read through the section's own model, which holds the objects the box
		// edits, not the hg saved above.
		for (Object manure : sec.getHotbedGas().getList(42))
			assertEquals(Climate.Холодный, ((Hg4BSource) manure).getClimate());
		// The flag shows that the keyboard change is pending a save.
		assertTrue(sec.getHotbedGas().isDirty());
	}

	@Test
	void domesticWasteWaterRowCannotBeDeleted() throws Exception {
		HotbedGasController c = (HotbedGasController) HgJobs.task(HgJobs.CONTEXT + "HotbedGasTask").getController();
		HotbedGas hg = c.loadHotbedGas(HgJobs.NU_CODE, HgJobs.YEAR, HgJobs.REGION);
		if (!hg.isNew())
			c.deleteHotbedGas(hg);
		// Nothing is saved after the delete, so the section's single row comes from the pane
		// itself.
		Sec6B1Pane sec = TestShell.all((HotbedGasPane) HgJobs.view(HgJobs.CONTEXT + "HotbedGasTask").getPanel(), Sec6B1Pane.class).get(0);
		TestShell.edt(() -> {
			JTable table = TestShell.all(sec, JTable.class).get(0);
			table.setValueAt(1000.0, 0, 0); // the quantity typed into the section's one row
			// The row is selected so that the menu's "Удалить" would act on it.
			table.getSelectionModel().setSelectionInterval(0, 0);
			// "Удалить" of the table's menu, where it has one
			if (table.getComponentPopupMenu() != null)
				for (JMenuItem item : TestShell.all(table.getComponentPopupMenu(), JMenuItem.class))
					if ("Удалить".equals(item.getText()))
						item.doClick();
			return null;
		});
		// When the table has no popup menu, the loop is skipped and the row count stays at one all
		// the same.
		assertEquals(1, sec.getHotbedGas().getList(HgSource.KIND_HG6B1).size());
	}
}
