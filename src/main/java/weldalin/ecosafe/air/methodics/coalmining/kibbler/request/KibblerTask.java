/*
 * Describes the kibbler dust emission calculation as a stateless remote task. It supplies a fixed
 * title, description and task name, reports the methodic code as its number, and looks up the
 * kibbler controller service by its interface name when asked.
 */
package weldalin.ecosafe.air.methodics.coalmining.kibbler.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.KibblerController;
import weldalin.ecosafe.air.methodics.coalmining.kibbler.Kibbler;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(value = { TaskController.class })
@Stateless
public class KibblerTask extends AbstractMethodicsTask {

	private static final String TITLE = "Дробильные установки";

	private static final String DESCR = "Расчет выбросов пыли в атмосферу от самоходных дробильных установок";

	public KibblerTask() {
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			// The service is found under the fully qualified name of the KibblerController
			// interface, which KibblerDAO is exposed as remotely.
			return ServiceLocatorFactory.getLocator().getService(
					KibblerController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The locator error is printed and rethrown as WeldalinException with a user-facing
			// message.
			throw new WeldalinException(
					"Не найден сервис для расчета выбросов от дробильных установок");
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
		return "KibblerTask";
	}

	@Override
	public int getNumber() {
		// This is the same code that KibblerDAO reports from getCodeMethodics.
		return Kibbler.CODE_METHODICS;
	}
}
