package weldalin.ecosafe.failure.sto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import weldalin.TestShell;
import weldalin.common.TaskController;
import weldalin.common.TaskView;
import weldalin.ecosafe.failure.sto.view.J3CalcPanel;
import weldalin.failure.FailureJobs;
import weldalin.map.MapJobs;

import java.awt.Container;

import org.junit.jupiter.api.Test;

/**
 * The job StoG3SingleTask (the blast of one failure, function 3861 of the shell's callers): not in
 * the task tree, opened under the name ShellCaller looks up, on the failure its caller hands it.
 */
class J3SingleTaskTest {

	@Test
	void opensOnTheFailureItsCallerHands() throws Exception {
		// Called first, before any service is used; its return value is not needed.
		MapJobs.natureUser();
		// The single-failure job must stay out of the Calc subtasks; it is reached only by name.
		assertFalse(((TaskController) TestShell.service("weldalin.ecosafe/Failure.context/Year0.context/Calc")).getSubTasks().stream()
				.map(TaskController::getTaskName).anyMatch("StoG3SingleTask"::equals));
		// A failure record of function 3861, whose id is handed to the job as a caller would hand
		// it.
		long id = FailureJobs.failure(3861);
		TaskView view = FailureJobs.open("StoJ3SingleTask", id);
		// The calc shown carries that failure's id, so the job opened the handed record rather
		// than a new one.
		assertEquals(id, MapJobs.find((Container) view.getPanel(), J3CalcPanel.class, null).getCalc().getId());
	}
}
