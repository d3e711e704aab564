/*
 * Registers the stationary fuel combustion greenhouse gas calculation as a stateless remote task.
 * Title, description, task name and order are fixed here, while the task number and gas list come
 * from Combustion, so the task reports code 63 and only CO2. getController hands callers the
 * CombustionController service, the remote interface that CombustionDAO declares.
 */
package weldalin.ecosafe.air.methodics.png.combustion.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.combustion.Combustion;
import weldalin.ecosafe.air.methodics.png.combustion.CombustionController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача расчета объемов парниковых газов от стационарного сжигания
 */
@Remote(TaskController.class)
@Stateless
public class CombustionTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Стационарное сжигание топлива";
	
	private static final String DESCR = "Расчет выбросов объемов парниковых газов при стационарном сжигании всех видов " +
			"газообразного, жидкого и твердого топлива в котельных агрегатах, " +
			"турбинах, печах, инсинераторах и других теплотехнических агрегатах," +
			" осуществляемого с целью выработки тепловой и/или электрической энергии для собственных нужд организаций или отпуска потребителям, а также для осуществления иных технологических операций";
	

	
	/**
	 * Constant order value of 1 for this task.
	 */
	public float getOrder() {
		return 1;
	}
		
	/**
	 * Looks up the combustion service by the interface name; a lookup failure is printed and
	 * reported as an WeldalinException.
	 */
	public Object getController() throws WeldalinException {
		// The locator is asked by the fully qualified name of CombustionController.
		try {
			return ServiceLocatorFactory
					.getLocator()
					.getService(
							CombustionController.class
									.getName());
		} catch (ServiceLocatorException e) {
			// The lookup error is printed and then replaced by a WeldalinException that carries
			// only the message.
			e.printStackTrace();
			throw new WeldalinException(
					"Не найден сервис для расчета объемов парниковых газов от стационарного сжигания топлива");
		}
	}

	public String getDescr() {
		return DESCR;
	}


	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "CombustionTask";
	}
	
	@Override
	public int getNumber() {
		// Reuses the methodics code, so the task and its methodics share the number 63.
		return Combustion.CODE_METHODICS;
	}

	
	@Override
	public int[] getGasList() {
		// Returns the same array object as Combustion.GAS_LIST rather than a new one.
		return Combustion.GAS_LIST ;
	}

}
