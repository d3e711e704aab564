/*
 * Acts as a stateless remote task controller for the coal-mining emission methodology. It returns
 * a fixed description, title, number and the task name "FolderTask". Its child tasks come from the
 * service locator, looked up by the coal-mining context beneath the air methodics context.
 */
package weldalin.ecosafe.air.methodics.coalmining;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;

import and.util.SortedList;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote({TaskController.class})
@Stateless
public class CoalminingTask extends AbstractMethodicsTask {

	@Override
	public Object getController() {
		return null;
	}

	@Override
	public String getDescr() {
		return "Отраслевая методика расчета выбросов в атмосферу вредных веществ предприятиями по добыче угля";
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			// The locator collects the tasks under the Coalmining context of the methodics path.
			// They are copied into a SortedList, so callers get them in that list's order rather
			// than the locator's order.
			List<TaskController> tasks = 
				 ServiceLocatorFactory.getLocator().getTasks(
					"weldalin.ecosafe/Air.context/Methodics.context", "Coalmining.context");
			if(tasks == null)
				return null;
            List<TaskController> l = new SortedList<TaskController>();
            l.addAll(tasks);
            return l;
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getTaskName() {
		return "FolderTask";
	}

	@Override
	public String getTitle() {
		return "Добыча угля";
	}

	@Override
	public int getNumber() {
		return 38;
	}
}
