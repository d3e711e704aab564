package weldalin.ecosafe.control.dao;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ControlOrganController;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;

/**
 * Сведения о территориальном органе
 *
 */
public class ControlOrganTaskController extends AbstractTaskController {
    /**
     * A locator failure is printed and then reported as an WeldalinException, so the caller never
     * receives null from this method.
     */
    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(ControlOrganController.class.getName());
        } catch (ServiceLocatorException e) {
            e.printStackTrace();
        }
        throw new WeldalinException("Не найден сервис для территориального органа");
    }

    /**
     * The description is the same text as the title.
     */
    public String getDescr() {
        return getTitle();
    }

    public String getTaskName() {
        return "ControlOrganTask";
    }

    public String getTitle() {
        return "Общие сведения о территориальном органе";
    }
}
