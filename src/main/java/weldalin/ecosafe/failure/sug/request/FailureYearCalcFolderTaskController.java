/*
 * Folder node for dispersion calculations in the reporting-year branch. getSubTasks loads the
 * controllers under Calc.context below weldalin.ecosafe/Failure.context/Year.context once, keeps a
 * copy, and returns the cached list on later calls.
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

public class FailureYearCalcFolderTaskController extends AbstractTaskController {
	private List<TaskController> sortList;

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// Nothing is loaded unless the program kind is 1. Until a load succeeds, the method
			// returns null.
			if (sortList == null && TaskParams.KIND_PROG == 1) {

				List<TaskController> list = ServiceLocatorFactory.getLocator()
						.getTasks("weldalin.ecosafe/Failure.context/Year.context", "Calc.context");
				if (list != null) {
					sortList = new ArrayList<>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			// The error is printed and null is returned. Because nothing was cached, the next call
			// retries the locator.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public String getTaskName() {

		return "FailureYearCalcFolderTask";
	}

	@Override
	public String getTitle() {
		return "Расчеты рассеивания";
	}

	/**
	 * Fixed order 20, the same value as the Year0 calculation folder.
	 */
	public float getOrder() {
		return 20;
	}

}
