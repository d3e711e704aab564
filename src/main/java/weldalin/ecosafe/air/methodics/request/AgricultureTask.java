/*
 * Acts as a folder task that groups agriculture calculation methods under the methodics tree.
 * getSubTasks asks the service locator for tasks registered in the agriculture context below the
 * methodics context and copies them into a SortedList, so their order follows that list's sorting;
 * it returns null when none are found or the lookup fails.
 */
package weldalin.ecosafe.air.methodics.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class AgricultureTask extends AbstractMethodicsTask {

	public Object getController() {
		return null;
	}

	public String getDescr() {
		return "Методики для сельского хозяйства";
	}

	@SuppressWarnings("unchecked")
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context", 
				"Agriculture.context");
			if (list == null) return null;
			List<TaskController> sortList = new SortedList();
			sortList.addAll(list);
			return sortList;
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getTaskName() {
		return "FolderTask";
	}

	@Override
	public String getTitle() {
		return "Сельское хозяйство";
	}

	@Override
	public int getNumber() {
		return 37;
	}

}
