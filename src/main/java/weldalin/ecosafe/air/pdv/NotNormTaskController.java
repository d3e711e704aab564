/*
 * Resolves the controller for the task that lists substances and sources not subject to
 * normalisation. It looks up the TomPDVController service by class name, and the description
 * repeats the title.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;

public class NotNormTaskController extends AbstractTaskController {

	public Object getController() throws WeldalinException {
		try {
			// получим контроллер
			return ServiceLocatorFactory.getLocator().getService(
					TomPDVController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the message of the lookup failure is carried over, so the cause is dropped.
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public String getDescr() {
		return getTitle(); 
	}

	@Override
	public String getTitle() {
		return "Вещества и источники не подлежащие нормированию"; 
	}

	@Override
	public String getTaskName() {
		return "NotNormTask"; 
	}
}
