package weldalin.ecosafe.air.methodics.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.methodics.CallParam;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.IMethodicsHeader;
import weldalin.ecosafe.air.methodics.MethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.Kibbler;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.junit.jupiter.api.Test;

/** The methodics tree (AirMethodicsTask, AirGiasMethodicsTask) and a calculation sent to its caller, the inventory. */
class AirMethodicsTaskTest {

	private static List<String> names(List<TaskController> tasks) {
		return tasks.stream().map(TaskController::getTaskName).collect(Collectors.toList());
	}

	@Test
	void treeOfMethodics() throws Exception {
		TaskView view = MethodicsJobs.view("weldalin.ecosafe/Air.context/Year0.context/Methodics");
		assertEquals("weldalin.tasks.AirMethodicsTask", view.getClass().getName());
		List<String> folders = view.getSubTasks().stream().map(TaskController::getTitle).collect(Collectors.toList());
		assertTrue(folders.contains("Добыча угля") && folders.contains("Сельское хозяйство"), folders.toString());
		TaskController coal = view.getSubTasks().stream().filter(t -> t.getTitle().equals("Добыча угля")).findFirst().get();
		assertEquals(14, coal.getSubTasks().size(), names(coal.getSubTasks()).toString());
		assertNotNull(view.getPanel());

		TaskView gias = MethodicsJobs.view("weldalin.ecosafe/Air.context/PDVFolderGias.context/Methodics");
		assertEquals("weldalin.tasks.AirGiasMethodicsTask", gias.getClass().getName());
		assertEquals(names(view.getSubTasks()), names(gias.getSubTasks()));
		assertFalse(gias.isAllowed(), "the GIAS tree is not the Rus program's");
		TaskParams.KIND_PROG = 2;
		try {
			assertTrue(gias.isAllowed());
		} finally {
			TaskParams.KIND_PROG = 1;
		}
	}

	@Test
	void calculationIsSentToTheInventory() throws Exception {
		// as BaseMetPanel of the inventory opens a methodic: MethodicsDlg finds it by its code
		MethodicsDlg dlg = new MethodicsDlg(MethodicsJobs.shell());
		MethodicsTask task = dlg.findByNumber(44);
		MethodicsTaskView view = (MethodicsTaskView) task;
		assertEquals("weldalin.tasks.KibblerTask", view.getClass().getName());
		List<IMethodics> received = new ArrayList<IMethodics>();
		CallParam param = new CallParam("-M=44\n-I=16");
		param.setListener(new CallerListenerExt() {
			public void write(String message) {
			}

			public void write(IMethodics methodics) {
				received.add(methodics);
			}
		});
		task.setCallParams(param);

		KibblerController c = (KibblerController) view.getController();
		IMethodicsHeader header = MethodicsJobs.newCalc(view, 16);
		MethodicsTaskPanel panel = MethodicsJobs.open(view, header);
		Kibbler k = (Kibbler) panel.getMethodics();
		k.setKind(c.getKibblerKindController().find(1));
		k.setAmountY(1000);
		k.setAmountH(10);
		MethodicsJobs.calc(panel);
		press(panel, "send");
		assertEquals(1, received.size());
		assertSame(k, received.get(0));
		assertEquals(0.36, received.get(0).getPollutant(2909).getEmissionY(), 1e-9); // 180·1000·2/1e6 (K1 = 2 when dry)
	}

	private static void press(MethodicsTaskPanel panel, String command) {
		for (Component item : panel.getToolBar().getComponents()) {
			if (item instanceof AbstractButton) {
				Action a = ((AbstractButton) item).getAction();
				if (a != null && command.equals(a.getValue(Action.ACTION_COMMAND_KEY))) {
					((AbstractButton) item).doClick();
					return;
				}
			}
		}
		throw new AssertionError("no button " + command);
	}
}
