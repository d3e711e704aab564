package weldalin.ecosafe.air.inventory;

import weldalin.TestDb;
import weldalin.common.AbstractTaskView;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ShellPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens an inventory job as the shell does: the task controller from the registry, its view
 * (weldalin.tasks.*) in the program's shell panel with the test nature user chosen, the view's panel.
 */
final class InventoryJobs {

	static final String YEAR = "weldalin.ecosafe/Air.context/Year.context/InvFolder.context/";
	static final String YEAR0 = "weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/";

	private static ShellPanel shell;

	private InventoryJobs() {
	}

	/** The program's shell panel in a frame, on the test database, with the test nature user. */
	static synchronized TaskShell shell() throws Exception {
		if (shell == null) {
			JFrame frame = new JFrame("Rus");
			shell = new ShellPanel(frame, TestDb.startup());
			TestDb.restoreFolders();
			frame.setContentPane(shell);
			frame.setSize(1300, 900);
			InventoryData.natureUser();
			// the region that the user chose in the shell, with its districts
			shell.setRegionsList(((RegionController) ServiceLocatorFactory.getLocator().getService(
					RegionController.class.getName())).createRegionList(new String[] { InventoryData.REGION }, true));
			shell.setNatureUser(InventoryData.NU, InventoryData.REGION);
		}
		return shell;
	}

	static TaskController controller(String jndi) throws Exception {
		TestDb.startup();
		return (TaskController) ServiceLocatorFactory.getLocator().getService(jndi);
	}

	/** The view of the task registered under jndi, in the test shell, for the year and period. */
	static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, new TaskParams(InventoryData.REGION, year, period, InventoryData.NU));
	}

	/** The view of the task registered under jndi, in the test shell, with the parameters a caller gives it. */
	static TaskView view(String jndi, TaskParams params) throws Exception {
		TaskShell sh = shell();
		TaskView view = AbstractTaskView.getTaskView(controller(jndi));
		view.setTaskShell(sh);
		view.setTaskParams(params);
		return view;
	}

	/**
	 * Runs a user's action on the event thread and answers the message boxes it shows with their
	 * default button, as the user would; returns the messages they showed.
	 */
	static List<String> answering(Runnable action) throws Exception {
		List<String> messages = new ArrayList<String>();
		Thread answer = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						for (JOptionPane pane : find(w, JOptionPane.class))
							messages.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> w.dispose());
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			answer.interrupt();
		}
		return messages;
	}

	/** The components of a type inside a panel, in the order of the component tree. */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(root))
			result.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				result.addAll(find(c, type));
		return result;
	}
}
