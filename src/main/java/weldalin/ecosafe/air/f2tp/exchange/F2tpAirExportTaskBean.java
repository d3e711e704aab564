/*
 * Registers the 2-tp (air) export as a stateless remote task. It reports a fixed description, task
 * name and title, and `getController` looks up the exporter service through the service locator.
 * Callers get from it the object that does the export.
 */
package weldalin.ecosafe.air.f2tp.exchange;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.ecosafe.air.f2tp.F2tpAirExportTask;
import weldalin.ecosafe.air.f2tp.F2tpAirExporter;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(F2tpAirExportTask.class)
public class F2tpAirExportTaskBean extends AbstractTaskController implements F2tpAirExportTask {

    /**
     * Shown to users as the task description through `getDescr`.
     */
    private static final String toolTip = "Экспорт данных по формам 2-тп (воздух)";

	public F2tpAirExportTaskBean() {
		// Stores order value 1 in the base task controller.
		setOrder(1);
	}

    public Object getController() throws WeldalinException {
        try {
            // This stateless bean caches nothing, so each call asks the locator again.
            return ServiceLocatorFactory.getLocator().getService(
                F2tpAirExporter.class.getName());
        } catch (ServiceLocatorException e) {
            // The locator's stack trace is printed here before only its message is rethrown.
            e.printStackTrace();
            // Only the message is carried into WeldalinException, so callers lose the original cause.
            throw new WeldalinException(e.getMessage());
        }
    }

    public String getDescr() {
        return toolTip;
    }

    public String getTaskName() {
        return "F2tpAirExportTask";
    }

    public String getTitle() {
        return "Форма 2-тп (воздух)";
    }

}
