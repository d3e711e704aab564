/*
 * Describes the hotbed gas export task to the task framework: order 10, fixed title, name and
 * description strings, and a controller found through the service locator under the
 * HotbedGasExporter interface name.
 */
package weldalin.ecosafe.hotbedgas.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.hotbedgas.HotbedGasExportTask;
import weldalin.ecosafe.hotbedgas.HotbedGasExporter;

public class HotbedGasExportTaskBean extends AbstractTaskController implements HotbedGasExportTask {

	private final static String toolTip = "Экспорт данных по парниковым газам";
	public HotbedGasExportTaskBean() {
		super();
		setOrder(10F);
	}

	
	public Object getController() throws WeldalinException {
		try {
			// A new lookup runs on every call. A failure is printed and rethrown as
			// WeldalinException with a readable message instead of the locator's exception.
			return ServiceLocatorFactory.getLocator().getService(HotbedGasExporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для экспорта парниковых газов");
		}
	}

	
	public String getDescr() {
		return toolTip;
	}

	
	public String getTaskName() {
		return "HotbedGasExportTask";
	}

	@Override
	public String getTitle() {
		return "Парниковые газы";
	}

}
