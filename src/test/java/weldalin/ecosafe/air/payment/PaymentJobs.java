package weldalin.ecosafe.air.payment;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.ErrorDlg;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.shell.AbstractGiasShellPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

	private static AbstractGiasShellPanel shell;

	/** Errors that the shell showed (its showError logs each), in order; tests check it stays empty. */
	public static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<String>());

	/** Texts of the message and question boxes that the jobs showed (answered with their first button). */
	public static final List<String> MESSAGES = TestShell.DIALOGS;

	private PaymentJobs() {
	}

	/** The test nature user, chosen in the shell (added under the test region on first use). */
	public static NatureUser natureUser() throws Exception {
		shell();
		return ((NatureUserController) service(NatureUserController.class.getName())).findNatureUser(NU);
	}

	public static Object service(String name) throws Exception {
		TestDb.startup();
		return TestShell.service(name);
	}

	/**
	 * The program's shell with the test region and nature user chosen. Its error boxes are closed
	 * as a user does; the messages that its showError logs are kept in ERRORS.
	 */
	public static synchronized TaskShell shell() throws Exception {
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

			Logger.getLogger(ShellPanel.class).addAppender(new AppenderSkeleton() {
				private Object last;

				@Override
				protected void append(LoggingEvent e) {
					Object t = e.getThrowableInformation() != null ? e.getThrowableInformation().getThrowable() : null;
					// showError(parent, Throwable) logs its error once more on the way to the box
					if (e.getLevel().isGreaterOrEqual(Level.ERROR) && (t == null || t != last))
						ERRORS.add(String.valueOf(e.getMessage()));
					last = t;
				}

				public void close() {
				}

				public boolean requiresLayout() {
					return false;
				}
			});
			new javax.swing.Timer(300, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof ErrorDlg && w.isShowing())
						w.dispose();
			}).start();
		}
		return shell;
	}

	public static TaskController controller(String jndi) throws Exception {
		return (TaskController) service(jndi);
	}

	/**
	 * The task registered under jndi opened in the shell for the test nature user (chosen again:
	 * other parts' tests choose theirs) and the year and period of the parameters.
	 */
	public static TaskView view(String jndi, TaskParams params) throws Exception {
		shell();
		TestShell.choose(REGION, NU, NAME);
		TestShell.edt(() -> {
			shell.setYear(params.getYear());
			shell.setPeriod(params.getPeriod());
			return null;
		});
		return TestShell.open(jndi);
	}

	public static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, new TaskParams(REGION, year, period, NU));
	}

	/** The panel that the opened view shows, once its workers are done. */
	public static Object show(TaskView view) throws Exception {
		settle();
		return TestShell.edt(() -> view.getPanel());
	}

	/** Closes the window of a shown panel as its close box does. */
	public static void close(Object panel) throws Exception {
		edt(() -> {
			Window w = javax.swing.SwingUtilities.getWindowAncestor((Component) panel);
			if (w != null)
				w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});
		settle();
	}

	/** Lets the workers of the panel and the screen catch up. */
	public static void settle() throws Exception {
		TestShell.settle();
	}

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

	/** The items of the menus of the window that shows the panel, menus included, in menu order. */
	public static List<javax.swing.JMenuItem> menuItems(Component panel) {
		javax.swing.JFrame f = (javax.swing.JFrame) javax.swing.SwingUtilities.getWindowAncestor(panel);
		List<javax.swing.JMenuItem> items = new ArrayList<javax.swing.JMenuItem>();
		for (int i = 0; f.getJMenuBar() != null && i < f.getJMenuBar().getMenuCount(); i++)
			collect(f.getJMenuBar().getMenu(i), items);
		return items;
	}

	private static void collect(javax.swing.JMenuItem item, List<javax.swing.JMenuItem> items) {
		items.add(item);
		if (item instanceof javax.swing.JMenu)
			for (Component c : ((javax.swing.JMenu) item).getMenuComponents())
				if (c instanceof javax.swing.JMenuItem)
					collect((javax.swing.JMenuItem) c, items);
	}

	/** The cells of the report window that a job opened, row by row, each followed by '|'; the window is closed. */
	public static String shownReport() {
		weldalin.jdbreport.view.ReportEditor report = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof weldalin.jdbreport.view.ReportEditor && w.isShowing())
				report = (weldalin.jdbreport.view.ReportEditor) w;
		if (report == null)
			throw new AssertionError("no report shown; errors: " + ERRORS);
		jdbreport.model.JReportModel m = report.getReportBook().getReportModel(0);
		StringBuilder text = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++)
			for (int c = 0; c < m.getColumnCount(); c++)
				text.append(m.getCellText(m.getReportCell(r, c))).append('|');
		report.dispose();
		return text.toString();
	}

	/** The shown button or menu item under root whose action command is command. */
	public static javax.swing.AbstractButton button(Component root, String command) {
		for (javax.swing.AbstractButton b : find(root, javax.swing.AbstractButton.class))
			if (command.equals(b.getActionCommand()) && b.isShowing())
				return b;
		throw new AssertionError("no button " + command);
	}

	/** Clicks the button later on the event thread, as a modal dialog that it opens needs. */
	public static void clickLater(Component root, String command) {
		javax.swing.AbstractButton b = button(root, command);
		javax.swing.SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits until a window of the type shows. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(200);
		}
		throw new AssertionError("no window " + type.getSimpleName() + "; errors: " + ERRORS);
	}

	/** The components of a type inside a panel, in the order of the component tree. */
	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(root))
			result.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				result.addAll(find(c, type));
		return result;
	}
}
