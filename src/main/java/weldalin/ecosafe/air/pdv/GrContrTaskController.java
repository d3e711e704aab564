/*
 * Resolves the controller for the production-control schedule task. getController looks up the
 * TomPDVController service by its class name through the service locator, and the description
 * simply repeats the title.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;

public class GrContrTaskController extends AbstractTaskController {

	@Override
	public Object getController() throws WeldalinException {
		try {
			// получим контроллер
			return ServiceLocatorFactory.getLocator().getService(
					TomPDVController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the lookup failure's message is carried into the new exception, so its cause
			// and stack trace are dropped.
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public String getDescr() {
		return getTitle(); 
	}

	@Override
	public String getTitle() {
		return "План-график производственного контроля"; 
	}

	@Override
	public String getTaskName() {
		return "GrContrTask"; 
	}
}
