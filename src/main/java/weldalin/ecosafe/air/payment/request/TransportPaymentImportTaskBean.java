package weldalin.ecosafe.air.payment.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.payment.TransportPaymentImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Task entry for importing mobile source payments; a fresh importer is looked up on every call.
 */
@Stateless
@Remote(TaskController.class)
public class TransportPaymentImportTaskBean extends AbstractTaskController {
	/**
	 * A failed lookup prints the trace and throws, and the next call tries again.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(
					TransportPaymentImporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для импорта");
		}
	}

	public String getDescr() {
		return "Импорт данных по расчету платы за передвижные источники";
	}

	public String getTaskName() {
		return "TransportPaymentImportTask";
	}

	public String getTitle() {
		return "Расчет платы за выброс передвижными источниками";
	}
	
	
}
