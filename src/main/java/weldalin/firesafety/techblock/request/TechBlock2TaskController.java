/*
 * Runs tech-block tasks through the TechBlock2Controller service. Title, description, order and
 * the licence check come from TechBlockTaskController.
 */
package weldalin.firesafety.techblock.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.firesafety.techblock.TechBlock2Controller;

public class TechBlock2TaskController extends TechBlockTaskController {

	public Object getController() throws WeldalinException {
		try {
			// The service is looked up by the interface's fully qualified class name.
			return ServiceLocatorFactory.getLocator().getService(TechBlock2Controller.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The locator failure is printed, then replaced by a user-facing WeldalinException.
			throw new WeldalinException("Не найден сервис для расчета");
		}
	}

	public String getTaskName() {
		return "TechBlock2Task";
	}
}
