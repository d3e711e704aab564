/*
 * Stateless remote task for the stationary-source air payment calculation. It supplies title,
 * description and order, and returns the Payment173Controller service from the locator.
 * checkAccess first calls checkKindProg, which subclasses override. It then reads the license's
 * applications list and an optional expiry for the PaymentAir code.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class Payment173Task extends AbstractTaskController {
    /** Наименование формы */
    private static final String TITLE = "Раздел 1. Выбросы в атмосферный воздух стационарными объектами пр.173 (кв)";
    private static final String DESCR = "Расчет платы за выброс ЗВ стационарными источниками в атмосферный воздух";
    /** Код приложения в лицензии */
    private static final String PAYMENT = "PaymentAir";
    
    public Payment173Task() {
        setOrder(2.1f);
    }
    
    /** Получить интерфейс */
    @Override
    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(Payment173Controller.class.getName());
        } catch (ServiceLocatorException e) {
            // A locator failure becomes a WeldalinException that keeps only the message.
            throw new WeldalinException(e.getMessage());
        }
    }
    
    /** Превью задачи */
    @Override
    public String getDescr() {
        return DESCR;
    }

    /** Название задачи */
    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getTaskName() {
        return "Payment173Task";
    }

    /**
     * Проверка доступности задачи
     * @param data параметры лицензии
     * @return признак доступности
     */
    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        // Проверка вида программы
        if (!checkKindProg()) {
            return false;
        }

        // data must be a LicData, or the cast throws ClassCastException.
        LicData licData = (LicData)data;
        String appName = licData.getProperty("applications");
        if (appName != null) {
            // все приложения доступны
            if ("all".equals(appName)) {
                // The value "all" grants access before any expiry check.
                return true;
            }
            
            // The code must be followed by a semicolon. "PaymentAir;Other;" matches, but a list
            // ending in "PaymentAir" with no semicolon does not.
            if (appName.contains(PAYMENT + ";")) {
                String d = licData.getProperty(PAYMENT + ".expire");
                // Expiry is compared with the current time in milliseconds, and a missing or empty
                // value means no expiry. A past value throws UserException instead of returning
                // false, and a non-numeric one throws NumberFormatException.
                if (d != null && d.length() > 0) {
                    boolean result = Long.parseLong(d) > System.currentTimeMillis();
                    if (!result) {
                        throw new UserException("Срок действия лицензии закончился.");
                    }
                    return result;
                } else {
                    return true;
                }
            }
        }

        // Reached when the applications property is missing or does not list the code.
        return false;
    }

    /**
     * Признак доступности задачи для текущего вида программы
     */
    protected boolean checkKindProg() {
        // The base task is available only for program kind 1.
        if (TaskParams.KIND_PROG == 1) {
            return true;
        } 
        return false;
    }
}
