package weldalin.firesafety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.failure.CalcController;
import weldalin.ecosafe.failure.CalcHead;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.Frame;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

/**
 * Opens a fire-safety job as the shell does: the task controller from the registry, its view
 * (weldalin.tasks.*) on a shell of the test nature user; the calculation controller is the view's.
 */
public final class FireJobs {

	public static final String FIRE = "weldalin.ecosafe/Fire.context/";
	public static final String GOST = FIRE + "Gost047.context/";
	public static final String NU_CODE = "9900000013";

	private static TaskShell shell;
	private static NatureUser natureUser;

	private FireJobs() {
	}

	public static synchronized TaskShell shell() throws Exception {
		if (shell == null) {
			TestDb.startup();
			TaskParams params = new TaskParams("77", 2024, 0, NU_CODE);
			Map<String, Object> props = new HashMap<String, Object>();
			shell = (TaskShell) Proxy.newProxyInstance(FireJobs.class.getClassLoader(), new Class<?>[] { TaskShell.class },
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
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "FireTestShell";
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

	public static synchronized NatureUser natureUser() throws Exception {
		if (natureUser == null) {
			NatureUserController nuc = (NatureUserController) ServiceLocatorFactory.getLocator()
					.getService(NatureUserController.class.getName());
			natureUser = nuc.findNatureUser(NU_CODE);
			if (natureUser == null) {
				BaseNatureUser nu = new BaseNatureUser(NU_CODE);
				nu.setName("Пожарная Тестовая");
				nuc.insert(nu);
				natureUser = nuc.findNatureUser(NU_CODE);
			}
		}
		return natureUser;
	}

	/** The view of the task registered under jndi, with the test shell; its class is weldalin.tasks.task. */
	public static TaskView view(String jndi, String task) throws Exception {
		shell();
		natureUser();
		TaskView view = AbstractTaskView.getTaskView(
				(weldalin.common.TaskController) ServiceLocatorFactory.getLocator().getService(jndi));
		assertNotNull(view, jndi);
		assertEquals("weldalin.tasks." + task, view.getClass().getName());
		view.setTaskShell(shell());
		return view;
	}

	/** A new calculation of the view's controller, stored under the test nature user. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T newCalc(TaskView view) throws Exception {
		return (T) ((CalcController) view.getController()).createNewCalc(NU_CODE);
	}

	/** Saves the calculation and reads it back from the database. */
	@SuppressWarnings("unchecked")
	public static <T extends CalcHead> T saveAndFind(TaskView view, CalcHead calc) throws Exception {
		CalcController c = (CalcController) view.getController();
		c.update(calc, NU_CODE);
		return (T) c.find(NU_CODE, calc.getId());
	}

	/** Prints the panel's report and returns its first sheet. */
	public static JReportModel print(CalcPanel panel) throws Exception {
		panel.setNatureUser(natureUser());
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// in a frame, as in the task's tab: the report opens beside it, not as a modal dialog
				frame.getContentPane().add(panel);
				panel.printReport();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		frame.dispose();
		JReportModel sheet = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof ReportEditor && f.isVisible()) {
				sheet = ((ReportEditor) f).getReportBook().getReportModel(0);
				f.dispose();
			}
		assertNotNull(sheet, "the report is shown");
		return sheet;
	}

	/** The text in column 1 of the first row whose first cell reads title. */
	public static String value(JReportModel sheet, String title) {
		for (int r = 0; r < sheet.getRowCount(); r++)
			if (title.equals(sheet.getReportCell(r, 0).getText()))
				return sheet.getReportCell(r, 1).getText();
		throw new AssertionError("no row " + title);
	}

	/** Builds a Swing component on the event thread. */
	public static <T> T edt(java.util.concurrent.Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}
}
