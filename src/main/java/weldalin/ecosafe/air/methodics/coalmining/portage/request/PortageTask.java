/*
 * Provides the remote, stateless task entry for calculating pollutant emissions from hauling rock
 * mass by dump trucks. It reports the task's title, description, name and methodics number, and
 * looks up the calculation controller through the service locator on each call.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageController;
import weldalin.ecosafe.air.methodics.coalmining.portage.Portage;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PortageTask extends AbstractMethodicsTask {

	private static final String TITLE = "Автосамосвалы";
	private static final String DESCR = "Расчет выбросов ЗВ в атмосферу при транспортировании горной массы автосамосвалами";
	
	public PortageTask() {
		super();
	}

	/**
	 * A lookup failure is printed and then rethrown as a WeldalinException with a user-facing
	 * message, so callers only handle the domain exception.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(PortageController.class.getName());
		} catch(ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от автосамосвалов");
		}
	}
	
	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "PortageTask";
	}

	@Override
    public int getNumber() {
    	// The task number is the methodics code defined in Portage, which links this task to that
    	// calculation.
    	return Portage.CODE_METHODICS;
    }

}
