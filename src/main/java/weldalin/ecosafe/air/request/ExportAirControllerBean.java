/*
 * Supplies the export folder node for the air block, order value 4, whose sub-tasks are looked up
 * under the export context and cached statically across all instances. Unlike the other air
 * controllers it fills a plain ArrayList rather than a SortedList, so entries keep the order in
 * which the lookup returned them.
 */
package weldalin.ecosafe.air.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.AirController;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(AirController.class)
@Stateless
public class ExportAirControllerBean
		extends AbstractTaskController
		implements AirController
{
	private static final long serialVersionUID = 1L;

	private static List<TaskController> sortList;

	/**
	 * @see weldalin.common.TaskController#getTitle()
	 */
	public String getTitle() {
		return "ПК \"Атмосферный воздух\"";
	}

	/**
	 * @see weldalin.common.TaskController#getTaskName()
	 */
	public String getTaskName() {
		return "FolderTask";
	}

	/**
	 * @see weldalin.common.TaskController#getDescr()
	 */
	public String getDescr() {
		return "Выгрузка данных по блоку \"Атмосферный воздух\"";
	}

	/**
	 * @see weldalin.common.ITaskController#getSubTasks()
	 */
	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() {
		try {
			if ( sortList == null ) {
				List<TaskController> list = ServiceLocatorFactory.getLocator()
						.getTasks("weldalin.ecosafe.exports.context", "Air.context");
				if ( list != null ) {
					// addAll appends the entries in the lookup's iteration order, and the cache is
					// a new list rather than the object the lookup returned.
					sortList = new ArrayList<TaskController>();
					sortList.addAll(list);
				}
			}
		}
		catch ( ServiceLocatorException e ) {
			// The failure is only printed, so this call returns null and the lookup is tried again
			// on the next call.
			e.printStackTrace();
		}
		return sortList;
	}

	@Override
	public float getOrder() {
		return 4f;
	}

}
