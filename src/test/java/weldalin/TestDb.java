package weldalin;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The test database for every part's tests, made as the README says: sets from RUS_DB_URL,
 * RUS_DB_USER, RUS_DB_PASSWORD the properties that AbstractMain.readIniFile sets, and creates the
 * program's Startup (LocalStartup) as AbstractMain.run does, through the registry.
 */
public final class TestDb {

	private static Startup startup;
	/** The folders' task lists as the registry gives them, kept before a shell's task tree prunes them in place. */
	private static final Map<List<TaskController>, List<TaskController>> folders = new IdentityHashMap<>();

	private TestDb() {
	}

	/**
	 * One Startup per JVM, shared by every test; synchronized so tests running in parallel do not
	 * build it twice.
	 */
	public static synchronized Startup startup() throws Exception {
		if (startup == null) {
			String url = System.getenv("RUS_DB_URL");
			if (url == null || url.isEmpty())
				throw new IllegalStateException("RUS_DB_URL is not set: make the database as the README says");
			// These properties must be set before the registry creates Startup, which reads them.
			// The user defaults to SYSDBA and the password to empty.
			System.setProperty("hibernate.connection.driver_class", "org.firebirdsql.jdbc.FBDriver");
			System.setProperty("hibernate.connection.url", url);
			System.setProperty("hibernate.connection.username", System.getenv().getOrDefault("RUS_DB_USER", "SYSDBA"));
			System.setProperty("hibernate.connection.password", System.getenv().getOrDefault("RUS_DB_PASSWORD", ""));
			// as weldalin.shell.rus.Main: the Rus program (kind 1) with its rus.conf
			TaskParams.KIND_PROG = 1;
			StartupConfig.CONF_FILE = "rus.conf";
			startup = (Startup) ServiceLocatorFactory.getLocator().getService(Startup.class.getName());
			// Every registered task is loaded now, so its folders' lists are copied before any
			// shell can prune them.
			for (String name : ServiceLocatorFactory.getLocator().getBindingNames("weldalin.ecosafe", null)) {
				try {
					Object task = ServiceLocatorFactory.getLocator().getService("weldalin.ecosafe/" + name);
					if (task instanceof TaskController)
						keep(((TaskController) task).getSubTasks());
				} catch (Exception e) {
					e.printStackTrace(); // as the task tree: a task that fails to load is left out
				}
			}
		}
		return startup;
	}

	private static void keep(List<TaskController> tasks) throws Exception {
		// Lists are keyed by identity, and put returns null only the first time. A list reached
		// twice is neither copied again nor walked again, which ends the recursion on repeats.
		if (tasks != null && folders.put(tasks, new ArrayList<TaskController>(tasks)) == null)
			for (TaskController task : tasks)
				keep(task.getSubTasks());
	}

	/**
	 * Puts back the folders' task lists after a test opened a shell: its task tree removes in place
	 * the tasks the licence does not allow (all, with none), as the program does once a run.
	 */
	public static synchronized void restoreFolders() {
		// The contents are refilled in place, so everything holding these same list objects sees
		// the full lists again.
		folders.forEach((tasks, kept) -> {
			tasks.clear();
			tasks.addAll(kept);
		});
	}
}
