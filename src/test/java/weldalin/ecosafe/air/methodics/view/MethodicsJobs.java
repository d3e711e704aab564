package weldalin.ecosafe.air.methodics.view;

import weldalin.TestShell;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Opens a methodics job as the program does: the program's shell (TestShell) with the test nature
 * user chosen, the task opened in it as the task tree opens it (its view weldalin.tasks.*), a new
 * calculation of that nature user and the calculation's panel.
 */
public final class MethodicsJobs {

	/** The registry context of the methodics tasks. */
	public static final String CONTEXT = "weldalin.ecosafe/Air.context/Methodics.context/";
	public static final String COALMINING = CONTEXT + "Coalmining.context/";

	private static final String REGION = "45";
	private static final String NU_CODE = "9900000001";

	private MethodicsJobs() {
	}

	/** The program's shell with the test nature user chosen in it (again, where another test chose another). */
	public static synchronized TaskShell shell() throws Exception {
		TaskShell shell = TestShell.shell();
		INatureUser nu = shell.getNatureUser();
		if (nu == null || !NU_CODE.equals(nu.getId()))
			TestShell.choose(REGION, NU_CODE, "Разрез Тестовый");
		return shell;
	}

	/** The test nature user, as the shell has it chosen. */
	public static NatureUser natureUser() throws Exception {
		return shell().getNatureUserExt();
	}

	/** The task registered under jndi, opened in the shell as a click in the task tree opens it. */
	public static TaskView view(String jndi) throws Exception {
		shell();
		return TestShell.open(jndi);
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

	/** Prints as the print button does; the shown report as TestShell.printed gives it. */
	public static String printed(MethodicsTaskPanel panel) {
		panel.getPrintAction().actionPerformed(null);
		return TestShell.printed();
	}
}
