package weldalin.ecosafe.hotbedgas;

import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.natureuser.NatureUserController;

/**
 * Opens a hotbed-gas job in the program's own shell (TestShell): the test nature user chosen in
 * its region, the year set in the shell's period, the task's view opened as the task tree does.
 */
public final class HgJobs {

	public static final String CONTEXT = "weldalin.ecosafe/Air.context/HGFolder.context/";
	public static final String NU_CODE = "9900000011";
	public static final String REGION = "77";
	public static final int YEAR = 2024;

	/**
	 * Cached for the whole run once looked up or inserted; both methods that touch it are
	 * synchronized on the class.
	 */
	private static NatureUser natureUser;

	private HgJobs() {
	}

	/** The shell with the test nature user of REGION chosen and the year YEAR. */
	public static synchronized TaskShell shell() throws Exception {
		// Run first so the user exists in the database before TestShell.choose picks it by code
		// and name.
		natureUser();
		TestShell.choose(REGION, NU_CODE, natureUser.getName());
		return TestShell.edt(() -> {
			// The year is set and the shell is read inside TestShell.edt, as one step.
			TestShell.shell().setYear(YEAR);
			return TestShell.shell();
		});
	}

	/** The test nature user, stored once in the test database. */
	public static synchronized NatureUser natureUser() throws Exception {
		if (natureUser == null) {
			// The shell is asked for before any service lookup; its return value is not needed
			// here.
			TestShell.shell();
			NatureUserController nuc = (NatureUserController) TestShell.service(NatureUserController.class.getName());
			natureUser = nuc.findNatureUser(NU_CODE);
			if (natureUser == null) {
				BaseNatureUser nu = new BaseNatureUser(NU_CODE);
				nu.setName("Теплица Тестовая");
				nu.setInn("7700000011"); // the exporter takes only a nature user with INN and OKVED
				nu.setOkved("01.13");
				nu.getRegionCodes().add(REGION);
				nuc.insert(nu);
				// Read back after the insert, so the cached user is the stored one; its getId() is
				// used by the methodic tests.
				natureUser = nuc.findNatureUser(NU_CODE);
			}
		}
		return natureUser;
	}

	/** The task controller registered under jndi. */
	public static TaskController task(String jndi) throws Exception {
		// The region, user and year are chosen before the controller is taken.
		shell();
		return (TaskController) TestShell.service(jndi);
	}

	/** The view of the task registered under jndi, opened in the shell. */
	public static TaskView view(String jndi) throws Exception {
		shell();
		return TestShell.open(jndi);
	}
}
