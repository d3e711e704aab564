/*
 * Task entry for the payment export, passing order 3 to the inherited setOrder. Each getController
 * call resolves the PaymentExporter service again through the service locator. Description, task
 * name and title are fixed strings returned to the base task framework.
 */
package weldalin.ecosafe.air.payment.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.payment.PaymentExportTask;
import weldalin.ecosafe.air.payment.PaymentExporter;

public class PaymentExportTaskBean extends AbstractTaskController implements PaymentExportTask {
	/**
	 * Returned unchanged by getDescr, while the task name and title are inline literals.
	 */
	private final String toolTip = "Экспорт данных по расчету платы за выбросы в атмосферный воздух";
	
	public PaymentExportTaskBean() {
		super();
		setOrder(3);
	}
	
	/**
	 * Looks the exporter up on every call with no caching, and turns a failed lookup into an
	 * WeldalinException after printing the trace.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(PaymentExporter.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для экспорта");
		}
	}
	
	public String getDescr() {
		return toolTip;
	}

	public String getTaskName() {
		return "PaymentExportTask";
	}

	public String getTitle() {
		return "Расчет платы за выбросы в атмосферный воздух";
	}
}
