/*
 * Stateless remote task that registers the transport fuel-combustion CO2 calculation with the task
 * framework, supplying its title, description, sort order, name, methodic number and gas list. The
 * number and gas list come from Transport, the same source TransportDAO uses, so task and
 * calculation service stay keyed alike. getController finds the calculation service at call time
 * through the service locator, by the TransportController interface name.
 */
package weldalin.ecosafe.air.methodics.png.transport.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.transport.Transport;
import weldalin.ecosafe.air.methodics.png.transport.TransportController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class TransportTask extends AbstractPNGMethodicsTask{

	private static final String TITLE = "Сжигание топлива в транспорте";
	private static final String DESCR = "Расчет выбросов объемов СО2 в атмосферных воздух, возникающие в результате сжигания всех видов газообразного, жидкого и твердого топлива в двигателях транспортных средств автомобильного (в том числе автомобилями индивидуальных владельцев), железнодорожного, морского, внутреннего водного и воздушного видов транспорта при осуществлении пассажирских и грузовых перевозок, а также вспомогательными установками для выработки тепловой и (или) электрической энергии для транспортных средств и собственных нужд организаций транспорта, а также для осуществления иных технологических операций";

	@Override
	public Object getController() throws WeldalinException {
		try {
			// Looks up whatever bean the locator has registered under the TransportController
			// interface name, not a concrete class.
			return ServiceLocatorFactory.getLocator().getService(TransportController.class.getName());
		} catch (ServiceLocatorException e) {
			// The stack trace is printed before the lookup failure is rethrown as a
			// WeldalinException, because the new exception does not carry the original cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов от сжигания топлива в транспорте");
		}
	}


	@Override
	public String getDescr() {
		return DESCR;
	}

	@Override
	public float getOrder() {
		// The fixed value 18 is this task's sort key among the other tasks.
		return 18f;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}
	
	@Override
	public String getTaskName() {
		// The returned name matches the simple class name.
		return "TransportTask";
	}

	@Override
	public int getNumber() {
		return Transport.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return  Transport.GAS_LIST;
	}
}
