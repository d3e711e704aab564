/*
 * Supplies the reporting-year task node, with an order value of 2 from its getOrder override, and
 * its sub-tasks looked up under the same nested air context as the design-data node. The list is
 * cached in a static field shared by all instances and is offered only when the program kind flag
 * equals 1.
 */
package weldalin.ecosafe.air.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.AirController;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(AirController.class)
@Stateless
public class AirYearControllerBean
		extends AbstractTaskController
		implements AirController
{

	private static List<TaskController> sortList;

	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() throws WeldalinException {
		// Any other program kind yields null with no lookup made.
		if ( TaskParams.KIND_PROG != 1 ) {
			return null;
		}
		try {
			if ( sortList == null ) {
				List<TaskController> list = ServiceLocatorFactory.getLocator()
						.getTasks("weldalin.ecosafe/Air.context", "Year.context");
				if ( list != null ) {
					sortList = new SortedList();
					sortList.addAll(list);
				}
			}
		}
		catch ( ServiceLocatorException e ) {
			// The failure is only printed; the cache stays null, so this call returns null and the
			// next retries.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public String getTaskName() {
		return "AirYearTask";
	}

	@Override
	public String getTitle() {
		return "Отчетный год";
	}

	@Override
	public float getOrder() {
		return 2f;
	}
}
