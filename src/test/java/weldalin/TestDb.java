package weldalin;

import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.startup.Startup;
import weldalin.ecosafe.startup.StartupConfig;

/**
 * The test database for every part's tests: sets from RUS_DB_URL, RUS_DB_USER, RUS_DB_PASSWORD
 * (see /work/tools/mkdb.sh) the properties that AbstractMain.readIniFile sets, and creates the
 * program's Startup (LocalStartup) as AbstractMain.run does, through the registry.
 */
public final class TestDb {

	private static Startup startup;

	private TestDb() {
	}

	public static synchronized Startup startup() throws Exception {
		if (startup == null) {
			String url = System.getenv("RUS_DB_URL");
			if (url == null || url.isEmpty())
				throw new IllegalStateException("RUS_DB_URL is not set: eval $(/work/tools/mkdb.sh DIR)");
			System.setProperty("hibernate.connection.driver_class", "org.firebirdsql.jdbc.FBDriver");
			System.setProperty("hibernate.connection.url", url);
			System.setProperty("hibernate.connection.username", System.getenv().getOrDefault("RUS_DB_USER", "SYSDBA"));
			System.setProperty("hibernate.connection.password", System.getenv().getOrDefault("RUS_DB_PASSWORD", ""));
			// as weldalin.shell.rus.Main: the Rus program (kind 1) with its rus.conf
			TaskParams.KIND_PROG = 1;
			StartupConfig.CONF_FILE = "rus.conf";
			startup = (Startup) ServiceLocatorFactory.getLocator().getService(Startup.class.getName());
		}
		return startup;
	}
}
