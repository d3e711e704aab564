/*
 * Export task entry with order 0 that hands out the InventoryExporter service found through the
 * locator as its controller. It also supplies a fixed tooltip, task name and title.
 */
package weldalin.gias.air.inventory.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.inventory.InventoryExportTask;
import weldalin.ecosafe.air.inventory.InventoryExporter;

/**
 * Задача экспорта данных инвентаризации источников выбросов
 */
public class InventoryExportTaskBean extends AbstractTaskController implements InventoryExportTask {
	private final String toolTip="Экспорт данных по инвентаризации источников выбросов в атмосферный воздух";

	public InventoryExportTaskBean() {
		super();
		setOrder(0);
	}

	@Override
	public Object getController() throws WeldalinException {
		// Each call does a fresh lookup. On ServiceLocatorException the trace is printed and
		// control falls through to the WeldalinException below, so a failed lookup always ends in
		// that exception.
		try {
			return ServiceLocatorFactory.getLocator().getService(InventoryExporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		throw new WeldalinException("Не найден сервис для экспорта инвентаризации");
	}

	public String getDescr() {
		return toolTip;
	}

	public String getTaskName() {
		return "InventoryExportTask";
	}

	@Override
	public String getTitle() {
		return "Инвентаризация источников выбросов";
	}
}
