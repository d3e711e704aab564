package weldalin.ecosafe.air.methodics.view;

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
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.jdbreport.view.ReportEditor;

import jdbreport.model.JReportModel;

import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a methodics job as the shell does: the task controller from the registry, its view
 * (weldalin.tasks.*), a new calculation of a test nature user and the calculation's panel.
 */
public final class MethodicsJobs {

	/** The registry context of the methodics tasks. */
	public static final String CONTEXT = "weldalin.ecosafe/Air.context/Methodics.context/";
	public static final String COALMINING = CONTEXT + "Coalmining.context/";

	private static final String NU_CODE = "9900000001";

	private static TaskShell shell;
	private static NatureUser natureUser;

	private MethodicsJobs() {
	}

	/** The shell's part that methodics views use: properties, the nature user; errors fail the test. */
	public static synchronized TaskShell shell() throws Exception {
		if (shell == null) {
			TestDb.startup();
			TaskParams params = new TaskParams(null, 2024, 0, NU_CODE);
			Map<String, Object> props = new HashMap<String, Object>();
			shell = (TaskShell) Proxy.newProxyInstance(MethodicsJobs.class.getClassLoader(), new Class<?>[] { TaskShell.class },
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
						case "createView":
							TaskView created = AbstractTaskView.getTaskView((TaskController) args[0]);
							created.setTaskShell((TaskShell) proxy);
							return created;
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "MethodicsTestShell";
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
							if (type == char.class)
								return ' ';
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
				nu.setName("Разрез Тестовый");
				nuc.insert(nu);
				natureUser = nuc.findNatureUser(NU_CODE);
			}
		}
		return natureUser;
	}

	/** The view of the task registered under jndi, with the test shell. */
	public static TaskView view(String jndi) throws Exception {
		TaskShell sh = shell();
		TaskController task = (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
		TaskView view = AbstractTaskView.getTaskView(task);
		view.setTaskShell(sh);
		return view;
	}

	/** A new calculation for source {@code source} of the test nature user, stored as the header pane stores it. */
	public static IMethodicsHeader newCalc(MethodicsTaskView view, int source) throws Exception {
		IMethodicsDAO c = (IMethodicsDAO) view.getController();
		IMethodicsHeader header = c.createMethodicsHeader(natureUser().getId(), source, "Источник " + source);
		c.insertMethodicsHeader(header);
		return header;
	}

	/** The panel of a calculation, opened as the header pane opens it (loads and calculates). */
	public static MethodicsTaskPanel open(MethodicsTaskView view, IMethodicsHeader header) throws Exception {
		CalcTaskView calcView = new CalcTaskView(header, view);
		return (MethodicsTaskPanel) calcView.getPanel();
	}

	/** The stored calculation opened again in a new panel: read from the database and calculated. */
	public static MethodicsTaskPanel reopen(MethodicsTaskView view, IMethodicsHeader header) throws Exception {
		IMethodicsDAO c = (IMethodicsDAO) view.getController();
		return open(view, c.findMethodicsHeader(header.getID()));
	}

	/** Recalculates as the panel does after each change of the input. */
	public static void calc(MethodicsTaskPanel panel) {
		panel.calc();
	}

	/**
	 * Prints as the print button does and checks that the shown report holds each of the rows:
	 * the non-empty cell texts of a report row, each followed by '|'.
	 */
	public static void assertPrinted(MethodicsTaskPanel panel, String... rows) {
		String text = printed(panel);
		for (String row : rows)
			if (!text.contains("\n" + row + "\n"))
				throw new AssertionError("no row " + row + " in the report:" + text);
	}

	/** Prints as the print button does; the shown report's rows, a line each, non-empty cells followed by '|'. */
	public static String printed(MethodicsTaskPanel panel) {
		panel.getPrintAction().actionPerformed(null);
		StringBuilder text = new StringBuilder("\n");
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				for (JReportModel sheet : ((ReportEditor) f).getReportBook())
					for (int r = 0; r < sheet.getRowCount(); r++) {
						for (int c = 0; c < sheet.getColumnCount(); c++) {
							String cell = sheet.getReportCell(r, c).getText();
							if (cell != null && !cell.isEmpty())
								text.append(cell).append('|');
						}
						text.append('\n');
					}
				f.dispose();
			}
		return text.toString();
	}
}
