/*
 * Folder listing the inventory child tasks of the Year air context under InvFolder, sorted in a
 * SortedList and cached after the first non-null lookup.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

/**
 * Таблица папок с данными инвентаризации выбросов
 *
 */
public class InvYearFolderBean extends AbstractTaskController implements  TaskController {
	private List<TaskController> sortList;

	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// The KIND_PROG check sits inside the cache test rather than in an early return. For
			// any kind other than 1 no lookup is made, yet a list cached earlier is still
			// returned; if nothing was cached, the result is null.
			if(sortList==null && TaskParams.KIND_PROG==1) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Year.context", "InvFolder.context");
				if(list!=null) {
					sortList=new SortedList<TaskController>();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return sortList;
	}

	public String getTaskName() {
		return "InvFolderTask";
	}

	@Override
	public String getTitle() {
		return "Характеристика источников, фактических выбросов ЗВ, расчет приземных концентраций по ОНД-86, Приказ МПР от 06.06.2017 N 273";
	}
}
