package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.exchange.FileExporter;
import weldalin.common.exchange.FileImporter;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.air.payment.view.SelectPaymentDlg;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.jdbreport.view.ReportEditor;
import weldalin.shell.AbstractGiasShellPanel;

import jdbreport.model.JReportModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Opens the jobs of the payment part in the program's real shell (weldalin.TestShell) with the
 * test nature user chosen, as a click in the task tree opens them.
 */
public final class PaymentJobs {

	public static final String NU = "PAYTEST";
	public static final String REGION = "4500001";
	private static final String NAME = "ООО \"Плата\"";

	/**
	 * Created once per run under the class lock; later calls reuse this shell and the test nature
	 * user added with it.
	 */
	private static AbstractGiasShellPanel shell;

	/** Errors that the shell showed (its showError logs each), in order; tests check it stays empty. */
	public static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<String>());

	private PaymentJobs() {
	}

	/** The test nature user, chosen in the shell (added under the test region on first use). */
	public static NatureUser natureUser() throws Exception {
		shell();
		return TestShell.choose(REGION, NU, NAME);
	}

	/** The service of the program's registry under the name, the program started. */
	public static Object service(String name) throws Exception {
		TestDb.startup();
		return TestShell.service(name);
	}

	/**
	 * The program's shell with the test nature user added (TestShell closes its error boxes as a
	 * user does); the messages that its showError logs are kept in ERRORS.
	 */
	private static synchronized void shell() throws Exception {
		// The nature user is inserted only when findNatureUser gives null, so a database that
		// already holds PAYTEST keeps its stored record unchanged.
		if (shell == null) {
			shell = TestShell.shell();
			NatureUserController nuc = (NatureUserController) service(NatureUserController.class.getName());
			if (nuc.findNatureUser(NU) == null) {
				BaseNatureUser b = new BaseNatureUser(NU);
				b.setName(NAME);
				b.setInn("7002000002"); // the packages name their enterprise by it
				b.setOkved("35.30.14");
				b.setRegionCode(REGION);
				b.setRegionCodes(Arrays.asList(REGION));
				nuc.insert(b);
			}

			// The appender is added only with the first shell, so each error is recorded once;
			// ERRORS is never cleared here, and the tests clear it themselves.
			Logger.getLogger(ShellPanel.class).addAppender(new AppenderSkeleton() {
				// Throwable of the previous event of any level; an ERROR that carries the same
				// throwable is the repeat that showError logs and is skipped. Events without a
				// throwable are always kept.
				private Object last;

				@Override
				protected void append(LoggingEvent e) {
					Object t = e.getThrowableInformation() != null ? e.getThrowableInformation().getThrowable() : null;
					// showError(parent, Throwable) logs its error once more on the way to the box
					if (e.getLevel().isGreaterOrEqual(Level.ERROR) && (t == null || t != last))
						ERRORS.add(String.valueOf(e.getMessage()));
					// Set for every event, so a repeat is skipped only when it directly follows
					// its first logging.
					last = t;
				}

				public void close() {
				}

				// No layout: only the raw message, from getMessage, is kept.
				public boolean requiresLayout() {
					return false;
				}
			});
		}
	}

	/** The task controller registered under jndi. */
	public static TaskController controller(String jndi) throws Exception {
		return (TaskController) service(jndi);
	}

	/**
	 * The task registered under jndi opened in the shell for the test nature user (chosen again:
	 * other parts' tests choose theirs), the year and the period.
	 */
	public static TaskView view(String jndi, int year, int period) throws Exception {
		shell();
		// Chosen before the year and period are set, so the task opens for this user.
		TestShell.choose(REGION, NU, NAME);
		// Year and period are set on the event thread and before open, so the opened task gets
		// them.
		TestShell.edt(() -> {
			shell.setYear(year);
			shell.setPeriod(period);
			return null;
		});
		return TestShell.open(jndi);
	}

	/** The parameters of the test nature user for the year and period, as its jobs get them. */
	public static TaskParams params(int year, int period) {
		return new TaskParams(REGION, year, period, NU);
	}

	/**
	 * The job opens from its task controller in the registry as the shell opens it, for the test
	 * nature user of 2023, and shows its screen of the panel class without an error.
	 */
	public static void opens(String jndi, String panel) throws Exception {
		// Period 0 is the whole year, as PaymentRulesTest shows.
		TaskView view = view(jndi, 2023, 0);
		// The view class is "weldalin.tasks." plus the part after the last '/';
		// ".../Payment2.context/PaymentR1Task" gives weldalin.tasks.PaymentR1Task.
		assertEquals("weldalin.tasks." + jndi.substring(jndi.lastIndexOf('/') + 1), view.getClass().getName());
		Object p = show(view);
		assertEquals(panel, p.getClass().getSimpleName(), jndi);
		close(p);
		assertNoErrors();
	}

	/** Fails with the errors that the shell showed, if it showed any. */
	public static void assertNoErrors() {
		if (!ERRORS.isEmpty())
			throw new AssertionError("errors shown: " + ERRORS);
	}

	/** The panel that the opened view shows, once its workers are done. */
	public static Object show(TaskView view) throws Exception {
		// Settles first so the panel is taken only after the view's workers are done.
		settle();
		return TestShell.edt(() -> view.getPanel());
	}

	/** Closes the window of a shown panel as its close box does. */
	public static void close(Object panel) throws Exception {
		// WINDOW_CLOSING runs the window's own close handling, as the close box does, rather than
		// disposing the window outright.
		edt(() -> {
			// A panel that is not in a window gives null, and then nothing is closed.
			Window w = SwingUtilities.getWindowAncestor((Component) panel);
			if (w != null)
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		settle();
	}

	/** Lets the workers of the panel and the screen catch up. */
	public static void settle() throws Exception {
		TestShell.settle();
	}

	/** A piece of code for the event thread that may throw. */
	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Runs r on the event thread and rethrows what it throws. */
	public static void edt(ThrowingRunnable r) throws Exception {
		TestShell.edt(() -> {
			r.run();
			return null;
		});
	}

	/** The item of the menus of the window that shows the panel whose action command (by default its text) is command. */
	public static JMenuItem menuItem(Component panel, String command) {
		// Fails with a cast or null error unless the panel sits in a JFrame with a menu bar.
		JFrame f = (JFrame) SwingUtilities.getWindowAncestor(panel);
		// Submenu entries are appended while the list is walked, so the index loop reaches every
		// nested level; an iterator would throw ConcurrentModificationException.
		List<Component> items = new ArrayList<Component>(Arrays.asList(f.getJMenuBar().getComponents()));
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) instanceof JMenu)
				items.addAll(Arrays.asList(((JMenu) items.get(i)).getMenuComponents()));
			else if (items.get(i) instanceof JMenuItem && command.equals(((JMenuItem) items.get(i)).getActionCommand()))
				return (JMenuItem) items.get(i);
		// Separators and other components are passed over; the first match in breadth order wins.
		throw new AssertionError("no menu item " + command);
	}

	/** Clicks the print button or menu item on the event thread; the report that it shows (shownReport). */
	public static String print(AbstractButton item) throws Exception {
		edt(() -> item.doClick());
		settle();
		return shownReport();
	}

	/** The cells of the report window that a job opened, row by row, each followed by '|'; the window is closed. */
	public static String shownReport() {
		ReportEditor report = null;
		// With several reports showing, the last one in getWindows order is taken.
		for (Window w : Window.getWindows())
			if (w instanceof ReportEditor && w.isShowing())
				report = (ReportEditor) w;
		if (report == null)
			throw new AssertionError("no report shown; errors: " + ERRORS);
		// Only the first sheet is read.
		JReportModel m = report.getReportBook().getReportModel(0);
		StringBuilder text = new StringBuilder();
		// Each cell adds its text and then '|', so the tests match runs such as "|301|Азота
		// диоксид|".
		for (int r = 0; r < m.getRowCount(); r++)
			for (int c = 0; c < m.getColumnCount(); c++)
				text.append(m.getCellText(m.getReportCell(r, c))).append('|');
		// Disposed so that a later call does not find this report again.
		report.dispose();
		return text.toString();
	}

	/** The shown button or menu item under root whose action command is command. */
	public static AbstractButton button(Component root, String command) {
		// Only showing buttons count, so ones on hidden tabs or closed dialogs are passed over.
		for (AbstractButton b : TestShell.all(root, AbstractButton.class))
			if (command.equals(b.getActionCommand()) && b.isShowing())
				return b;
		throw new AssertionError("no button " + command);
	}

	/** Adds a new payment on the panel as "Добавить" does, of the kind that its dialog offers first. */
	public static void addPayment(Container panel) throws Exception {
		// Clicked later because the click opens the modal SelectPaymentDlg; a click through edt
		// would not return until the dialog closed.
		clickLater(panel, "add_payment");
		Window select = TestShell.window(SelectPaymentDlg.class);
		// "select" takes the kind that the dialog has selected first.
		edt(() -> button(select, "select").doClick());
		settle();
	}

	/** Clicks the button later on the event thread, as a modal dialog that it opens needs. */
	public static void clickLater(Component root, String command) {
		AbstractButton b = button(root, command);
		// invokeLater returns at once, leaving the test thread free to wait for the dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Writes the packages that the export task of jndi finds for the parameters to the file, as its screen saves them. */
	public static void export(String jndi, TaskParams params, File file) throws Exception {
		// Load must come before save: save writes what load found.
		FileExporter exporter = (FileExporter) controller(jndi).getController();
		exporter.load(params, TestShell.QUIET);
		try (OutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}
	}

	/** Reads the file by the import task of jndi and saves all it holds; the number of the packages read. */
	public static int importFile(String jndi, File file) throws Exception {
		FileImporter importer = (FileImporter) controller(jndi).getController();
		importer.setPath(file.getPath());
		importer.loadData();
		// Taken before saveData, as the count of what loadData read.
		int size = importer.size();
		importer.saveData(TestShell.QUIET);
		return size;
	}
}
