/*
 * Folder node for dispersion calculations in the Year0 branch. getSubTasks loads the controllers
 * registered under Calc.context below weldalin.ecosafe/Failure.context/Year0.context once, keeps a
 * copy, and returns that copy on later calls.
 */
package weldalin.ecosafe.failure.sug.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.ArrayList;
import java.util.List;

public class FailureYear0CalcFolderTaskController extends AbstractTaskController {
	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// No load happens unless the program kind is 1. Until a load succeeds, the method
			// returns null.
			if (sortList == null && TaskParams.KIND_PROG == 1) {

				List<TaskController> list = ServiceLocatorFactory.getLocator()
						.getTasks("weldalin.ecosafe/Failure.context/Year0.context", "Calc.context");
				if (list != null) {
					sortList = new ArrayList<>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			// The error is printed and null is returned; the next call retries because the cache
			// is still null.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public String getTaskName() {

		return "FailureYear0CalcFolderTask";
	}

	@Override
	public String getTitle() {
		return "Расчеты рассеивания";
	}

	/**
	 * A fixed order of 20, the same value FailureTaskController reports.
	 */
	public float getOrder() {
		return 20;
	}

}
