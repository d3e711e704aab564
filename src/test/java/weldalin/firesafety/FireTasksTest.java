package weldalin.firesafety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.CalcController;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The fire-safety folder as the task tree lists it, the single calculations the shell opens by
 * name, and the list of fire materials the calculations choose from.
 */
class FireTasksTest {

	@Test
	void foldersListTheirCalculations() throws Exception {
		FireJobs.shell();
		assertEquals("weldalin.tasks.FireFolderTask", TestShell.open("weldalin.ecosafe/Fire").getClass().getName());
		List<String> names = subTasks("weldalin.ecosafe/Fire");
		// containsAll, so the folder may list further sub-tasks.
		assertTrue(names.containsAll(List.of("Gost047FolderTask", "TechBlockTask", "TechBlock2Task", "OverpassTask",
				"GasdeviceTask", "OildeviceTask", "PumpingTask", "ReservFireTask", "BankingFireTask", "SteamVeilTask")), names.toString());
		// Приложение Р opens in the list of Приложение Л
		assertEquals(List.of("Gost047kTask", "Gost047lTask", "Gost047lTask", "Gost047p_12Task"), subTasks(FireJobs.FIRE + "Gost047"));
	}

	/** The names of the sub-tasks of the folder registered under jndi, sorted. */
	private static List<String> subTasks(String jndi) throws Exception {
		// Sorted, with duplicates kept, so a sub-task listed twice counts twice.
		return ((TaskController) TestShell.service(jndi)).getSubTasks().stream().map(TaskController::getTaskName).sorted()
				.collect(Collectors.toList());
	}

	@Test
	void singleCalculationsOpenByName() throws Exception {
		TaskShell shell = FireJobs.shell();
		for (String name : List.of("TechBlockSingleTask", "TechBlock2SingleTask", "TechBlock2aSingleTask",
				"TechBlock2_533SingleTask", "Gost047kSingleTask", "Gost047p_12SingleTask", "Gost047lSingleTask",
				"Gost047r_12SingleTask", "OverpassSingleTask", "GasdeviceSingleTask", "OildeviceSingleTask",
				"PumpingSingleTask", "ReservFireSingleTask", "BankingFireSingleTask", "SteamVeilSingleTask")) {
			// opened by a failure's calculation (ShellCaller) with its id: here the shell makes the view only
			TaskController task = (TaskController) TestShell.service(name);
			// On the event thread the shell only makes the view; it is not added to the shell.
			TaskView view = TestShell.edt(() -> shell.createView(task));
			assertEquals("weldalin.tasks." + name, view.getClass().getName());
			assertTrue(view.getController() instanceof CalcController, name);
		}
	}

	@Test
	void materialIsStoredWithItsOxygenDemand() throws Exception {
		FireJobs.shell();
		FireMaterialController c = (FireMaterialController) TestShell.service(FireMaterialController.class.getName());
		FireMaterial fm = new FireMaterial();
		fm.setName("Керосин тестовый");
		fm.setQn(43.5);
		fm.setAirAmount0(11.6); // м3/кг: stored as L0 = -11.6 * 1.204 * 23.15 / 100 = -3.233 кг/кг
		fm.setSpeed(0.048);
		fm.setFluid(true);
		fm.setTst(1);
		c.insert(fm);
		// insert has set fm's id, which finds the stored row.
		FireMaterial back = c.getList(true).stream().filter(m -> m.getId() == fm.getId()).findFirst().orElseThrow();
		// read back: 3.233 * 100 / 23.15 / 1.204 = 11.6 м3/кг
		assertEquals(11.6, back.getAirAmount0(), 1e-9);
		assertTrue(back.isFluid());
		// getList(true) returns the material while getList(false) does not.
		assertTrue(c.getList(false).stream().noneMatch(m -> m.getId() == fm.getId()), "a fluid is not in the list of solids");
		// Deleted so reruns start without the test material; the check below proves it is gone.
		c.delete(back);
		assertTrue(c.getList(true).stream().noneMatch(m -> m.getId() == fm.getId()));
	}
}
