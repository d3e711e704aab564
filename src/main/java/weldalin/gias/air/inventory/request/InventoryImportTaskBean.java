package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.inventory.InventoryImporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Импорт данных инвентаризации выбросов ЗВ
 *
 */
@Remote(TaskController.class)
@Stateless
public class InventoryImportTaskBean extends AbstractTaskController {

	@Override
	public Object getController() throws WeldalinException {
		// A fresh service is looked up on every call; a lookup failure is printed and then reported
		// as an WeldalinException.
		try {
			return ServiceLocatorFactory.getLocator().getService(InventoryImporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для импорта инвентаризации");
		}
	}

	public String getDescr() {
		return "Импорт данных инвентаризации источников выбросов";
	}

	public String getTaskName() {
		return "InventoryImportTask";
	}

	public String getTitle() {
		return "Инвентаризация источников выбросов";
	}
}
