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
 * Task entry for payment import; the importer found is cached in this stateless instance after the
 * first lookup.
 */
@Stateless
@Remote(TaskController.class)
public class PaymentImportTaskBean extends AbstractTaskController {
	private PaymentImporter controller;
	
	/**
	 * A failed lookup prints the trace and throws, so the field stays null and the next call tries
	 * again.
	 */
	public Object getController() throws WeldalinException {
		if (controller == null) {
			try {
				controller = (PaymentImporter) ServiceLocatorFactory.getLocator().getService(PaymentImporter.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException("Не найден сервис для импорта");
			}
		}
		return controller;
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
