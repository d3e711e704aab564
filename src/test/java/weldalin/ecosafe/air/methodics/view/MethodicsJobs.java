package weldalin.ecosafe.air.methodics.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.TestShell;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Opens a methodics job as the program does: the program's shell (TestShell) with the test nature
 * user chosen, the task opened in it as the task tree opens it (its view weldalin.tasks.*), a new
 * calculation of that nature user and the calculation's panel.
 */
public class MethodicsJobs {

	/** The registry context of the methodics tasks. */
	public static final String CONTEXT = "weldalin.ecosafe/Air.context/Methodics.context/";
	public static final String COALMINING = CONTEXT + "Coalmining.context/";

	private static final String REGION = "45";
	private static final String NU_CODE = "9900000001";

	private final MethodicsTaskView view;
	private final IMethodicsHeader header;
	private final MethodicsTaskPanel panel;

	/** A new calculation for source {@code source} of the job registered under jndi, opened in its view weldalin.tasks.*. */
	public MethodicsJobs(String jndi, int source) throws Exception {
		this((MethodicsTaskView) view(jndi), source);
		String name = view.getClass().getName();
		// The view class must be named after the last jndi segment under weldalin.tasks, ignoring
		// case; for example, .../KibblerTask gives weldalin.tasks.KibblerTask.
		assertTrue(name.equalsIgnoreCase("weldalin.tasks." + jndi.substring(jndi.lastIndexOf('/') + 1)), name);
	}

	/** A new calculation for source {@code source} of the test nature user, stored as the header pane stores it, in its panel (open). */
	public MethodicsJobs(MethodicsTaskView view, int source) throws Exception {
		this.view = view;
		// Each job stores a new header, so every test writes its own calculation for the source.
		IMethodicsDAO c = (IMethodicsDAO) view.getController();
		header = c.createMethodicsHeader(natureUser().getId(), source, "Источник " + source);
		c.insertMethodicsHeader(header);
		// The panel is opened only after the header is stored, because it loads the calculation by
		// that header.
		panel = open(view, header);
	}

	/** The program's shell with the test nature user chosen in it (again, where another test chose another). */
	public static synchronized TaskShell shell() throws Exception {
		TaskShell shell = TestShell.shell();
		INatureUser nu = shell.getNatureUser();
		// The user is chosen only when none is chosen yet or another user is.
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
		// shell() is called first so that the task opens with the test nature user already chosen.
		shell();
		return TestShell.open(jndi);
	}

	/** The panel of a calculation, opened as the header pane opens it (loads and calculates). */
	public static MethodicsTaskPanel open(MethodicsTaskView view, IMethodicsHeader header) throws Exception {
		return (MethodicsTaskPanel) new CalcTaskView(header, view).getPanel();
	}

	/** Recalculates as the panel does after each change of the input. */
	public static void calc(MethodicsTaskPanel panel) {
		panel.calc();
	}

	/** Types the value into the field of the panel's row whose label holds the text, as a user types it. */
	public static void type(Container panel, String label, String value) {
		for (Component c : TestShell.all(panel, Component.class))
			if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(label)) {
				// The search looks through the label's siblings from the label onward and takes
				// the first text field after it as the label's field.
				List<Component> row = Arrays.asList(c.getParent().getComponents());
				for (Component f : row.subList(row.indexOf(c), row.size()))
					if (f instanceof JTextField) {
						((JTextField) f).setText(value);
						// Setting the text does not fire the panel's key listeners, so a key
						// release is sent to each by hand.
						for (KeyListener l : f.getKeyListeners())
							l.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
						return;
					}
			}
		// This is reached when no label holds the text, or when its row has no text field after
		// it.
		throw new AssertionError("no field " + label);
	}

	public MethodicsTaskPanel panel() {
		return panel;
	}

	/** The controller of the job's view, with the books that its panel offers. */
	@SuppressWarnings("unchecked")
	public <C> C controller() {
		return (C) view.getController();
	}

	@SuppressWarnings("unchecked")
	public <T> T methodics() {
		// This is an unchecked cast to the caller's type, so a wrong type fails with
		// ClassCastException where the caller assigns it.
		return (T) panel.getMethodics();
	}

	/** Recalculates as the panel does after a change, then saves as its save button does. */
	public void calcAndSave() {
		calc(panel);
		// A false result from save() fails the test here instead of letting it check data that was
		// never stored.
		if (!panel.save())
			throw new AssertionError("not saved");
	}

	/**
	 * Calculates and saves (calcAndSave), checks the result, prints and checks the report's rows
	 * (assertPrinted), then checks the stored calculation again as a new panel opens it (reopen).
	 */
	public <T> void calcSaveAndCheck(Consumer<T> check, String... rows) throws Exception {
		// The order matters: the first check and the print use the calculated panel, and the last
		// check reads what the save stored.
		calcAndSave();
		check.accept(methodics());
		assertPrinted(rows);
		check.accept(reopen());
	}

	/**
	 * Prints as the print button does and checks that the shown report holds each of the rows:
	 * the non-empty cell texts of a report row, each followed by '|' (TestShell.printed).
	 */
	public void assertPrinted(String... rows) {
		panel.getPrintAction().actionPerformed(null);
		String text = TestShell.printed();
		for (String row : rows)
			if (!text.contains("\n" + row + "\n"))
				throw new AssertionError("no row " + row + " in the report:" + text);
	}

	/** The stored calculation, read from the database and calculated as a new panel opens it. */
	@SuppressWarnings("unchecked")
	public <T> T reopen() throws Exception {
		// The header is read from the database by its id, so only stored values reach the reopened
		// object.
		IMethodicsHeader stored = ((IMethodicsDAO) view.getController()).findMethodicsHeader(header.getID());
		return (T) open(view, stored).getMethodics();
	}
}
