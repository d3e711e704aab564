package weldalin.ecosafe.hotbedgas;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a hotbed-gas job as the shell does: the task controller from the registry, its view
 * (weldalin.tasks.*) on a shell of the test nature user, region and year.
 */
public final class HgJobs {

	public static final String CONTEXT = "weldalin.ecosafe/Air.context/HGFolder.context/";
	public static final String NU_CODE = "9900000011";
	public static final String REGION = "77";
	public static final int YEAR = 2024;

	private static TaskShell shell;
	private static NatureUser natureUser;

	private HgJobs() {
	}

	/** The shell's part that the views use; errors fail the test. */
	public static synchronized TaskShell shell() throws Exception {
		if (shell == null) {
			TestDb.startup();
			TaskParams params = new TaskParams(REGION, YEAR, 0, NU_CODE);
			Map<String, Object> props = new HashMap<String, Object>();
			shell = (TaskShell) Proxy.newProxyInstance(HgJobs.class.getClassLoader(), new Class<?>[] { TaskShell.class },
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "getProperty":
							Object v = props.get(args[0]);
							return args.length == 1 ? v : (v != null ? v : args[1]);
						case "setProperty":
							props.put((String) args[0], args[1]);
							return null;
						case "getTaskParams":
							return params;
						case "getNatureUserController":
							return ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
						case "getRegionController":
							return ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
						case "getNatureUser":
						case "getNatureUserExt":
							return natureUser();
						case "showError":
							Object e = args[args.length - 1];
							throw e instanceof Throwable ? new AssertionError((Throwable) e) : new AssertionError(String.valueOf(e));
						case "addView":
							return args[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "HgTestShell";
						default:
							Class<?> type = method.getReturnType();
							if (type == boolean.class)
								return false;
							if (type == int.class)
								return 0;
							if (type == long.class)
								return 0L;
							if (type == double.class)
								return 0.0;
							return null;
						}
					});
		}
		return shell;
	}

	/** The test nature user, stored once in the test database. */
	public static synchronized NatureUser natureUser() throws Exception {
		if (natureUser == null) {
			NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
					.getService(NatureUserController.class.getName());
			natureUser = nuc.findNatureUser(NU_CODE);
			if (natureUser == null) {
				BaseNatureUser nu = new BaseNatureUser(NU_CODE);
				nu.setName("Теплица Тестовая");
				nu.setInn("7700000011"); // the exporter takes only a nature user with INN and OKVED
				nu.setOkved("01.13");
				nuc.insert(nu);
				natureUser = nuc.findNatureUser(NU_CODE);
			}
		}
		return natureUser;
	}

	/** The task controller registered under jndi. */
	public static TaskController task(String jndi) throws Exception {
		shell();
		natureUser();
		return (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
	}

	/** The view of the task registered under jndi, with the test shell. */
	public static TaskView view(String jndi) throws Exception {
		TaskView view = AbstractTaskView.getTaskView(task(jndi));
		view.setTaskShell(shell());
		return view;
	}
}
