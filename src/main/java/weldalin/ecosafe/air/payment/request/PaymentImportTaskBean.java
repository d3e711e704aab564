package weldalin.ecosafe.air.payment.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.payment.PaymentImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Task entry for payment import; a fresh importer is looked up on every call.
 */
@Stateless
@Remote(TaskController.class)
public class PaymentImportTaskBean extends AbstractTaskController {
	/**
	 * A failed lookup prints the trace and throws, and the next call tries again.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(PaymentImporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для импорта");
		}
	}

	public String getDescr() {
		return "Импорт данных по расчету платы за выброс в атмосферный воздух";
	}

	public String getTaskName() {
		return "PaymentImportTask";
	}

	public String getTitle() {
		return "Расчет платы за выброс в атмосферный воздух";
	}
	
	
}
