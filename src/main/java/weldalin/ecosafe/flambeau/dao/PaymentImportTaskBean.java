/*
 * Describes the import task for gas-flaring payment calculations as a stateless remote
 * TaskController. getController returns the PaymentImporter service, and a failed lookup is
 * printed, then raised as a WeldalinException. The remaining methods return fixed texts for
 * description, task name and title.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.flambeau.PaymentImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PaymentImportTaskBean extends AbstractTaskController {

	public Object getController() throws WeldalinException {
		// A fresh importer service is looked up on every call.
		try {
			return ServiceLocatorFactory.getLocator().getService(
					PaymentImporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The message says that no import service was found.
			throw new WeldalinException("Не найден сервис для импорта");
		}
	}

	public String getDescr() {
		return "Импорт данных по расчету платы за сжигание ПНГ";
	}

	public String getTaskName() {
		// The name differs from the export task's, so the two tasks are told apart by name while
		// sharing a title.
		return "PaymentPngImportTask";
	}

	public String getTitle() {
		return "Расчет платы за сжигание ПНГ";
	}

}
