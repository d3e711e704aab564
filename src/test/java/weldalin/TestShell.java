package weldalin;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.common.view.ErrorDlg;
import weldalin.common.view.ImportFilePanel;
import weldalin.common.view.ImportTaskView;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.startup.Startup;
import weldalin.gias.GiasTask;
import weldalin.gias.tree.request.ExportMenuDAO;
import weldalin.shell.AbstractGiasShellPanel;
import weldalin.shell.rus.RusFrame;

import jdbreport.model.JReportModel;
import jdbreport.view.ReportEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The program's own shell for every part's tests: RusFrame with the registry's LocalStartup, as
 * AbstractMain.run makes it after its licence check, a region and an enterprise chosen in it, and
 * task views opened from their controllers as the task tree opens them.
 */
public final class TestShell {

	private static RusFrame frame;
	private static AbstractGiasShellPanel shell;
	/** The texts of the message boxes shown since the shell opened; each is answered with its first button. */
	public static final List<String> DIALOGS = Collections.synchronizedList(new ArrayList<String>());
	/** A progress listener of the exports and imports that shows nothing and lets them run on. */
	public static final ProgressListener QUIET = new ProgressListener() {
		public boolean changeProgress(ProgressEvent e) { return true; }
		public void hideProgress(ProgressEvent e) { }
		public void showProgress(ProgressEvent e) { }
	};

	private TestShell() {
	}

	public static synchronized AbstractGiasShellPanel shell() throws Exception {
		if (shell == null) {
			answerDialogs(); // before the frame, whose start may show a message box
			Startup startup = TestDb.startup();
			GiasTask.setUserVersion(!new ExportMenuDAO().check909());
			edt(() -> {
				frame = new RusFrame(startup, startup.getStartupConfig());
				frame.setSize(1300, 900);
				frame.setVisible(true);
				shell = (AbstractGiasShellPanel) frame.getTaskShell();
				return null;
			});
			TestDb.restoreFolders();
		}
		return shell;
	}

	/**
	 * Chooses the region (as the region dialog adds it to the list) and the enterprise of that
	 * code in the shell; the enterprise is added under the region first where the database lacks it.
	 */
	public static NatureUser choose(String region, String code, String name) throws Exception {
		shell();
		NatureUserController nuc = (NatureUserController) service(NatureUserController.class.getName());
		// on the event thread, as the shell's own panels use the controller there
		edt(() -> {
			if (nuc.findNatureUser(code) == null) {
				BaseNatureUser nu = new BaseNatureUser(code);
				nu.setName(name);
				nu.setFullName(name);
				nu.getRegionCodes().add(region);
				nuc.update(nu);
			}
			if (shell.getRegionsList().getRegion(region) == null)
				for (Region r : shell.getRegionController().createRegionList(new String[] { region }, true))
					shell.getRegionsList().addRegion(r);
			shell.selectRegion(region);
			shell.setNatureUser(code);
			return null;
		});
		TestDb.restoreFolders();
		return edt(() -> nuc.findNatureUser(code));
	}

	public static Object service(String name) throws Exception {
		return ServiceLocatorFactory.getLocator().getService(name);
	}

	/** Opens the task registered under jndi as a click in the task tree does. */
	public static TaskView open(String jndi) throws Exception {
		TaskController controller = (TaskController) service(jndi);
		AbstractGiasShellPanel shell = shell();
		return edt(() -> {
			TaskView view = shell.createView(controller);
			view.showView();
			return view;
		});
	}

	/** Opens file of that kind in the import view as its open button does; the form showing it. */
	public static ImportFilePanel importForm(ImportTaskView view, int kind, File file) throws Exception {
		edt(() -> {
			view.getImportFromFileView().showView(kind, file);
			return null;
		});
		settle();
		ImportFilePanel form = null;
		for (Window w : Window.getWindows())
			for (ImportFilePanel p : all(w, ImportFilePanel.class))
				if (p.isShowing() && file.getPath().equals(p.getFileName()))
					form = p;
		return form;
	}

	/** Waits until a window of the type shows. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(200);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Runs on the event thread and waits; lets the panel's workers catch up after it. */
	public static <T> T edt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** As edt, choosing the file in each file dialog that the call opens. */
	public static <T> T choosing(File file, Callable<T> call) throws Exception {
		Timer choose = new Timer(300, e -> {
			for (Window w : Window.getWindows())
				for (JFileChooser c : all(w, JFileChooser.class))
					if (c.isShowing()) {
						c.setSelectedFile(file);
						c.approveSelection();
					}
		});
		choose.start();
		try {
			return edt(call);
		} finally {
			choose.stop();
		}
	}

	/** Waits for the event queue after the workers of a panel had a second. */
	public static void settle() throws Exception {
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * The sheets of the report windows that a print showed, as text: a line a row, each non-empty
	 * cell followed by '|', the text starting with a line break; the windows are closed.
	 */
	public static String printed() {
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

	/** The button under c that fires command. */
	public static AbstractButton button(Component c, String command) {
		return all(c, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().get();
	}

	/** The components of that type inside c at any depth, the items of its menus included. */
	public static <T> List<T> all(Component c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component x : c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			if (type.isInstance(x))
				out.add(type.cast(x));
			out.addAll(all(x, type));
		}
		return out;
	}

	/** Answers the save questions (yes/no/cancel) that open, in turn, with the answers. */
	public static AWTEventListener answering(Deque<Integer> answers) {
		return e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
				List<JOptionPane> panes = TestShell.all((JDialog) e.getSource(), JOptionPane.class);
				if (!panes.isEmpty() && panes.get(0).getOptionType() == JOptionPane.YES_NO_CANCEL_OPTION && !answers.isEmpty())
					panes.get(0).setValue(answers.poll());
			}
		};
	}

	private static void answerDialogs() {
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				for (Window w : Window.getWindows()) {
					if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal())
						continue;
					// a message box, or the shell's error dialog (ErrorDlg: its message and its OK first)
					Container pane = first((Container) w, JOptionPane.class);
					if (pane == null && w instanceof ErrorDlg)
						pane = (Container) w;
					if (pane == null)
						continue;
					List<String> texts = new ArrayList<String>();
					texts(pane, texts);
					DIALOGS.add(String.join(" ", texts));
					JButton button = first(pane, JButton.class);
					SwingUtilities.invokeLater(() -> {
						if (button != null)
							button.doClick();
						else
							w.dispose();
					});
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "test dialogs");
		watcher.setDaemon(true);
		watcher.start();
	}

	private static void texts(Container c, List<String> out) {
		for (Component x : c.getComponents()) {
			if (x instanceof JLabel && ((JLabel) x).getText() != null)
				out.add(((JLabel) x).getText());
			if (x instanceof JTextArea)
				out.add(((JTextArea) x).getText());
			if (x instanceof Container)
				texts((Container) x, out);
		}
	}

	private static <T> T first(Container c, Class<T> type) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				return type.cast(x);
			if (x instanceof Container) {
				T t = first((Container) x, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
