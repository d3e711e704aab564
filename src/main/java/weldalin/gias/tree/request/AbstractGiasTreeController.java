/*
 * Base TaskController that fills its subtask list lazily from a service locator. The first
 * getSubTasks() call scans the bindings under a fixed context through findTasks and keeps the
 * allowed controllers. Later calls return the same list.
 */
package weldalin.gias.tree.request;

import weldalin.common.WeldalinException;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base controller whose subtasks are every TaskController bound under "weldalin.ecosafe" that the
 * security controller allows.
 */
public abstract class AbstractGiasTreeController implements TaskController {
	
	protected ArrayList<TaskController> subTasks;
	
	private SecurityController securityController;
	
	public SecurityController getSecurityController() {
		// The security controller is looked up once and cached. If the lookup fails, the field
		// stays null and the lookup is retried on the next call.
		if(securityController == null) {
			try {
				securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return securityController;
	}
	
	public void checkAccess() {
		/*
		 * Специальных правил доступа не накладываем
		 */
	}

	public Object getController() throws WeldalinException {
		return null;
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		if(subTasks == null) {
			// The list is created before the lookup. If findTasks fails partway, the partial list
			// is returned now and is never refilled.
			subTasks = new ArrayList<TaskController>();
			try {
				findTasks("weldalin.ecosafe", null);
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		return subTasks;
	}

	private void findTasks(String context, String subContext) throws ServiceLocatorException {
		List<String> list = ServiceLocatorFactory.getLocator().getBindingNames(context, subContext);
		// Binding names are relative, so the full service name joins context, subContext and name.
		// With a null or empty subContext, only context is used.
		if(subContext != null && subContext.length() > 0) {
			context += "/" + subContext;
		}
		for(String name: list) {
			Object o = ServiceLocatorFactory.getLocator().getService(context + "/" + name);
			// Bound objects that are not TaskControllers are ignored.
			if(o instanceof TaskController) {
				TaskController subTc = (TaskController) o;
				if(getSecurityController().allowed(subTc)) {
					subTasks.add(subTc);
				}
			}
		}
	}

}
