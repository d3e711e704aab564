/*
 * Stateless folder task whose title depends on TaskParams.KIND_PROG. Its subtasks are looked up
 * through the service locator under "weldalin.ecosafe" and "CommonInfo.context". The looked-up
 * list is cached in a static field shared by all bean instances.
 */
package weldalin.gias.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class CommonInfoBlockControllerBean extends AbstractTaskController implements TaskController {
	/**
	 * Stays null until a lookup returns a non-null list; after that it is reused without another
	 * lookup.
	 */
	private static List<TaskController> sortList;
	
	public CommonInfoBlockControllerBean() {
		setOrder(3f);
	}
	
	public String getTitle() {
		if (TaskParams.KIND_PROG == 2) {
			return "ПК Общие сведения о хозяйствующих субъектах";
		}
		return "ПК Регистрационные данные, адреса, банковские реквизиты, текущая информация по объекту ОТВ, ОПО, ОНВ"; 
	}
	
	public String getTaskName() {
		return "FolderTask";
	}
	
	public String getDescr() {
		return getTitle(); 
	}
	
	/**
	 * Возвращает список подзадач
	 * @return список подзадач
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<TaskController> getSubTasks() {
		try {
			// If the locator throws or returns null, the cache stays null: this call returns null
			// and the next call tries again.
			if (sortList == null) {
				List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", 
						"CommonInfo.context");
				if (list != null) {
					// The raw SortedList is the reason for the unchecked-warning suppression.
					sortList = new SortedList();
					sortList.addAll(list);
				}
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return sortList;
	}

}
