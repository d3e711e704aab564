/*
 * Describes the export task for gas-flaring payment calculations: its title, description and task
 * name. setOrder(4) sets its order value, and getController hands out the PaymentExporter service.
 * checkAccess allows the task only when the parameters carry a nature-user code.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.ecosafe.flambeau.PaymentExporter;

public class PaymentExportTaskBean extends AbstractTaskController {
	private final String toolTip = "Экспорт данных по расчету платы за сжигание ПНГ";

	public PaymentExportTaskBean() {
		super();
		this.setOrder(4);
	}

	public Object getController() throws WeldalinException {
		try {
			// The exporter is looked up anew on each call rather than cached.
			return ServiceLocatorFactory.getLocator().getService(PaymentExporter.class.getName());
		} catch (ServiceLocatorException e) {
			// A missing export service is reported to the caller as an WeldalinException.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для экспорта");
		}
	}

	public String getDescr() {
		return "Экспорт данных по расчету платы за сжигание ПНГ";
	}

	public String getTaskName() {
		return "PaymentPngExportTask";
	}

	public String getTitle() {
		return "Расчет платы за сжигание ПНГ";
	}

	public boolean checkAccess(Object treeObject, TaskParams params) throws WeldalinException {
		// Access depends only on the code being non-null; the tree object is not examined.
		if (params.getNuCode() != null) {
			return true;
		} else {
			return false;
		}
	}

}
