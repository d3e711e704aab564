/*
 * Stateless bean, registered remotely as TaskController, that presents the road-facility CO2 task:
 * title, description, ordering value and service lookup. Its number and gas list are taken from
 * Roads, so the task and the methodology it calculates use the same code and the same single-gas
 * list. The controller is resolved on each call through the service locator by the RoadsController
 * interface name.
 */
package weldalin.ecosafe.air.methodics.png.roads.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.roads.Roads;
import weldalin.ecosafe.air.methodics.png.roads.RoadsController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class RoadsTask extends AbstractPNGMethodicsTask {
	
	private static final String TITLE = "Дорожное хозяйство";
	private static final String DESCR = "Данная категория стационарных и передвижных источников выбросов парниковых газов включает выбросы CO 2, возникающие в результате сжигания топлива, других топливно- энергетических ресурсов при осуществлении строительства (реконструкции), содержания, ремонта, капитального ремонта федеральных, региональных, местных автомобильных дорог разных категорий";
	
	public float getOrder() {
		return 19;
	}
	
	/**
	 * On a lookup failure the stack trace is printed, and a WeldalinException with a fixed message
	 * is thrown without the original exception attached.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(RoadsController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от сжигания топлива в транспорте");
		}
	}

	@Override
	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		// Returns a fixed literal rather than the class name, so renaming the class does not
		// change this value.
		return "RoadsTask";
	}

	@Override
	public int getNumber() {
		return Roads.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return Roads.GAS_LIST;
	}

}
