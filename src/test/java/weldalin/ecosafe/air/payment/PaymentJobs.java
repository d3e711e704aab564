package weldalin.ecosafe.air.payment;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.view.ShellPanel;
import weldalin.ecosafe.natureuser.NatureUserController;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

/**
 * Opens a job of the payment part as the shell does: the task controller from the registry, its
 * view (weldalin.tasks.*) in the program's shell panel with the test nature user chosen.
 */
public final class PaymentJobs {

	public static final String NU = "PAYTEST";
	public static final String REGION = "4500001";

	private static ShellPanel shell;

	/** Errors that the jobs showed in the shell, in order; tests check it stays empty. */
	public static final List<String> ERRORS = new ArrayList<String>();

	/** Texts of the message and question boxes that the jobs showed (answered with their default). */
	public static final List<String> MESSAGES = new ArrayList<String>();

	private PaymentJobs() {
	}

	/** The test nature user, inserted on first use. */
	public static NatureUser natureUser() throws Exception {
		TestDb.startup();
		NatureUserController nuc = (NatureUserController) service(NatureUserController.class.getName());
		NatureUser nu = nuc.findNatureUser(NU);
		if (nu == null) {
			BaseNatureUser b = new BaseNatureUser(NU);
			b.setName("ООО \"Плата\"");
			b.setInn("7002000002");
			b.setOkved("35.30.14");
			b.setRegionCode(REGION);
			b.setRegionCodes(Arrays.asList(REGION));
			nuc.insert(b);
			nu = nuc.findNatureUser(NU);
		}
		return nu;
	}

	public static Object service(String name) throws Exception {
		TestDb.startup();
		return ServiceLocatorFactory.getLocator().getService(name);
	}

	/** The program's shell panel in a frame, on the test database, with the test nature user. */
	public static synchronized TaskShell shell() throws Exception {
		if (shell == null) {
			JFrame frame = new JFrame("Rus");
			shell = new ShellPanel(frame, TestDb.startup()) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void showError(Component parent, String message, Throwable e) {
					if (e != null)
						e.printStackTrace();
					ERRORS.add(message);
				}
			};
			TestDb.restoreFolders();
			startDialogCloser(frame);
			frame.setContentPane(shell);
			frame.setSize(1300, 900);
			natureUser();
			// the regions that the user chose in the shell: the test oblast with its districts
			shell.setRegionsList(((weldalin.common.qualifiers.region.RegionController) service(
					weldalin.common.qualifiers.region.RegionController.class.getName())).createRegionList(new String[] { "45" }, true));
			shell.setNatureUser(NU, REGION);
		}
		return shell;
	}

	public static TaskController controller(String jndi) throws Exception {
		return (TaskController) service(jndi);
	}

	/** The view of the task registered under jndi, in the test shell, with the given parameters. */
	public static TaskView view(String jndi, TaskParams params) throws Exception {
		TaskShell sh = shell();
		TaskView view = AbstractTaskView.getTaskView(controller(jndi));
		view.setTaskShell(sh);
		view.setTaskParams(params);
		return view;
	}

	public static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, new TaskParams(REGION, year, period, NU));
	}

	/** Shows the panel of the view in a frame of its own, as the shell's task window does. */
	public static Object show(TaskView view) throws Exception {
		Object[] panel = new Object[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			panel[0] = view.getPanel();
			JFrame f = new JFrame(view.getTitle());
			if (panel[0] instanceof weldalin.common.view.TaskPanel && ((weldalin.common.view.TaskPanel) panel[0]).getJMenuBar() != null)
				f.setJMenuBar(((weldalin.common.view.TaskPanel) panel[0]).getJMenuBar());
			f.getContentPane().add((Component) panel[0]);
			f.setSize(1300, 900);
			f.setVisible(true);
		});
		settle();
		return panel[0];
	}

	/** Closes the frame of a shown panel. */
	public static void close(Object panel) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor((Component) panel);
			if (w != null)
				w.dispose();
		});
	}

	/** Lets the workers of the panel and the screen catch up. */
	public static void settle() throws Exception {
		Thread.sleep(1000);
		javax.swing.SwingUtilities.invokeAndWait(() -> {
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** Runs r on the event thread and rethrows what it throws. */
	public static void edt(ThrowingRunnable r) throws Exception {
		Exception[] err = new Exception[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			try {
				r.run();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	/**
	 * Answers the message and question boxes of the jobs (JOptionPane in a modal dialog) with their
	 * first button, as a user who accepts them, and keeps their texts in MESSAGES.
	 */
	private static void startDialogCloser(java.awt.Frame frame) {
		javax.swing.Timer timer = new javax.swing.Timer(300, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// only this shell's boxes: the timer outlives the payment tests, others answer their own
				if (w instanceof javax.swing.JDialog && w.isShowing() && w.getOwner() == frame) {
					List<javax.swing.JOptionPane> panes = find(w, javax.swing.JOptionPane.class);
					if (!panes.isEmpty()) {
						MESSAGES.add(String.valueOf(panes.get(0).getMessage()));
						List<javax.swing.JButton> buttons = find(panes.get(0), javax.swing.JButton.class);
						if (!buttons.isEmpty())
							buttons.get(0).doClick();
						else
							w.dispose();
					}
				}
			}
		});
		timer.start();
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
