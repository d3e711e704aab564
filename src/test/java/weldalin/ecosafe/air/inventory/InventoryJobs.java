package weldalin.ecosafe.air.inventory;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Opens an inventory job in the program's shell (weldalin.TestShell) with the test region and
 * nature user chosen: the task controller from the registry, its view made by the shell and shown.
 */
final class InventoryJobs {

	static final String YEAR = "weldalin.ecosafe/Air.context/Year.context/InvFolder.context/";
	static final String YEAR0 = "weldalin.ecosafe/Air.context/Year0.context/InvFolder.context/";

	private InventoryJobs() {
	}

	/** The program's shell with the test region and nature user chosen. */
	static TaskShell shell() throws Exception {
		InventoryData.natureUser();
		TestShell.choose(InventoryData.REGION, InventoryData.NU, null);
		return TestShell.shell();
	}

	static TaskController controller(String jndi) throws Exception {
		shell();
		return (TaskController) TestShell.service(jndi);
	}

	/** The view of the task registered under jndi, in the shell, for the year and period. */
	static TaskView view(String jndi, int year, int period) throws Exception {
		return view(jndi, new TaskParams(InventoryData.REGION, year, period, InventoryData.NU));
	}

	/** The view of the task registered under jndi, made and shown by the shell, with the parameters a caller gives it. */
	static TaskView view(String jndi, TaskParams params) throws Exception {
		TaskController controller = controller(jndi);
		return TestShell.edt(() -> {
			TaskView view = TestShell.shell().createView(controller);
			view.setTaskParams(params);
			view.showView();
			return view;
		});
	}

	/** Runs a user's action on the event thread; returns the texts of the message boxes it showed (answered by the shell's tests). */
	static List<String> answering(Runnable action) throws Exception {
		int before = TestShell.DIALOGS.size();
		SwingUtilities.invokeAndWait(action);
		TestShell.settle();
		return new ArrayList<String>(TestShell.DIALOGS.subList(before, TestShell.DIALOGS.size()));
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
