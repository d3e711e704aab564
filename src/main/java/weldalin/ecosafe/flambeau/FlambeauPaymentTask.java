/*
 * Folder task, at order 24, that presents in sorted order the task controllers the service locator
 * finds under the FlambeauPayment context.
 */
package weldalin.ecosafe.flambeau;

import weldalin.common.AbstractTaskController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import and.util.SortedList;

import java.util.List;

public class FlambeauPaymentTask extends AbstractTaskController {

	private static final String TITLE = "ПК Расчет платы за сжигание попутного нефтяного газа (ПНГ)";
	private List<TaskController> sortList;

	public FlambeauPaymentTask() {
		super();
		setOrder(24);
	}


	public String getTitle() {
		return TITLE;
	}

	public List<TaskController> getSubTasks() {

		try {
			// The lookup result is cached in sortList after the first success. If the locator
			// returns null or throws, sortList stays null, null is returned, and the next call
			// tries again.
			if (sortList == null) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe",
						"FlambeauPayment.context");
				if (list != null) {
					sortList = new SortedList();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public String getTaskName() {
		return "FolderTask";
	}

}
