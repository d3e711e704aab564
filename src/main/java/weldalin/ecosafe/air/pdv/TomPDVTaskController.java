/*
 * Stateless EJB exposed remotely as a TaskController for the PDV volumes task. getController
 * resolves TomPDVController by class name through the service locator. checkAccess defers to the
 * base class only when TaskParams.KIND_PROG equals 1.
 */
package weldalin.ecosafe.air.pdv;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * The container instantiates this bean through its public no-argument constructor.
 */
@Remote(TaskController.class)
@Stateless
public class TomPDVTaskController extends AbstractTaskController {

	/**
	 * Конструктор по умолчанию.
	 */
	public TomPDVTaskController() {
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			// получим контроллер
			return ServiceLocatorFactory.getLocator().getService(
					TomPDVController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the message of the lookup failure survives the rewrap.
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public String getDescr() {
		return "Просмотр и формирование томов ПДВ"; 
	}

	@Override
	public String getTitle() {
		return "Тома ПДВ"; 
	}

	@Override
	public String getTaskName() {
		return "TomPDVTask"; 
	}
	
	
	/**
	 * KIND_PROG is read as a static value, so the taskParams argument itself plays no part in the
	 * kind test.
	 */
	@Override
	public boolean checkAccess(Object owner, TaskParams taskParams)
			throws WeldalinException {
		// доступ только для вида программы 1
		if ( TaskParams.KIND_PROG == 1 ) {
			return super.checkAccess(owner, taskParams);
		} else {
			// Any other program kind is refused whatever the owner.
			return false;
		}
	}
}
