/*
 * Exposes a remote stateless task that reports a fixed title, description and task name, takes its
 * number from the Bulldozers methodics code, and looks up its controller through the service
 * locator.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozersController;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozers;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Session Bean implementation class BulldozerTask
 */
@Remote(TaskController.class)
@Stateless
public class BulldozerTask extends AbstractMethodicsTask {

    private static final String TITLE = "Бульдозеры";

    private static final String DESCR = "Расчет выбросов ЗВ в атмосферу при работе бульдозеров";

    @Override
    public Object getController() throws WeldalinException {
        try {
            // Each call asks the locator again, keyed by the controller's fully qualified class
            // name; this stateless bean caches nothing.
            return ServiceLocatorFactory.getLocator().getService(BulldozersController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
            // Callers see a failed lookup only as a WeldalinException; the stack trace goes to
            // standard error.
            throw new WeldalinException("Не найден сервис для расчета выбросов от бульдозеров");
        }
    }

    @Override
    public String getDescr() {
        return DESCR;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getTaskName() {
        // A fixed literal, so renaming the class leaves this value unchanged.
        return "BulldozerTask";
    }

    @Override
    public int getNumber() {
        // The number comes from Bulldozers, so both share one code.
        return Bulldozers.CODE_METHODICS;
    }
}
