/*
 * Registers the air-emission permission export as a task: the constructor fixes its sort order,
 * and getController looks up the exporter service by interface name through the service locator.
 * The other getters return fixed display strings, and a failed lookup is logged and turned into a
 * WeldalinException.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.permission.PermissionExportTask;
import weldalin.ecosafe.air.permission.PermissionExporter;

public class PermissionExportTaskBean extends AbstractTaskController implements PermissionExportTask {

	private final String	toolTip	= "Экспорт разрешений на выбросы в атмосферный воздух";

	public PermissionExportTaskBean() {
		setOrder(4.0F);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(PermissionExporter.class.getName());
		} catch (ServiceLocatorException e) {
			log.error(e.getMessage(), e);
			// The cause is only logged above; the thrown exception carries just the message.
			throw new WeldalinException("Не найден сервис для экспорта разрешений");
		}
	}

	public String getDescr() {
		return "Экспорт разрешений на выбросы в атмосферный воздух";
	}

	public String getTaskName() {
		return "PermissionExportTask";
	}

	public String getTitle() {
		return "Разрешение на выброс в атмосферный воздух";
	}

}
