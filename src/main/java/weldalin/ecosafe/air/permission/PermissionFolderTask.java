/*
 * Stateless remote task node that groups permission-related tasks under a single title. Its child
 * tasks are looked up through the service locator under the air and year contexts.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PermissionFolderTask extends AbstractTaskController {
  
    private static final String TITLE = "Сведения о разрешениях на выброс ЗВ в атмосферу, проектах ПДВ, нормативах, лицензиях";
	
    public PermissionFolderTask() {
    	// The value 4.0 sets this folder's position among its sibling tasks.
    	setOrder(4.0f);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }
    
    @Override
    public String getTaskName() {
        return "FolderTask";
    }

	/**
	 * Locator failures are printed and turned into a null return, so callers must handle null as
	 * well as an empty list.
	 */
	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().
					getTasks("weldalin.ecosafe/Air.context/Year.context", "PermissionFolder.context");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return null;
		}
	}
}
