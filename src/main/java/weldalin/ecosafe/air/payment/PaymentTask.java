/*
 * Stateless remote task controller for the stationary-source air payment section. It supplies its
 * title and description, resolves the payment declaration controller through the service locator,
 * and gates access on the license data passed to checkAccess. Access first needs the program-kind
 * check to pass. Then the license must list either all applications or this payment, with an
 * expiry that is missing, empty or still in the future.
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
public class PaymentTask extends AbstractTaskController {
    
    private static final String                TITLE             = "Раздел 1. Выбросы в атмосферный воздух стационарными объектами пр.650 (год)"; //$NON-NLS-1$
    private static final String                DESCR             = "Расчет платы за выброс ЗВ стационарными источниками в атмосферный воздух"; //$NON-NLS-1$
    private static final String                PAYMENT           = "PaymentAir";
    
    
    
    public PaymentTask() {
        setOrder(1.5f);
    }
    
    @Override
    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(
                    PaymentDeclController.class.getName());
        } catch (ServiceLocatorException ex) {
            // Only the message of the locator failure is kept; the original exception is not
            // chained as a cause.
            throw new WeldalinException(ex.getMessage());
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
        return "PaymentTask";
    }
    
    @Override
    public boolean checkAccess(Object obj, TaskParams taskParams) throws WeldalinException {
        if (!checkKindProg()) {
            return false;
        }
        LicData lic = (LicData) obj;
        String apps = lic.getProperty("applications");
        if (apps != null) {
            if ("all".equals(apps)) {
                return true;
            }
            // Matches the name followed by a semicolon anywhere in the list, so a value such as
            // "Other;PaymentAir;" grants access.
            if (apps.contains(PAYMENT + ";")) {
                String d = lic.getProperty(PAYMENT + ".expire");
                if (d != null && d.length() > 0) {
                    // The expiry property is read as epoch milliseconds; a non-numeric value makes
                    // Long.parseLong throw NumberFormatException.
                    boolean res = (Long.parseLong(d) > System
                            .currentTimeMillis());
                    if (!res) {
                        // A past expiry is reported to the user as an exception rather than as a
                        // plain false.
                        throw new UserException("Срок действия лицензии закончился."); //$NON-NLS-1$
                    }
                    return res;
                } else {
                    // A missing or empty expiry puts no time limit on this payment.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when the shared KIND_PROG value is 1; subclasses override this method to change
     * the gate.
     */
    protected boolean checkKindProg() {
        return (TaskParams.KIND_PROG == 1);
    }

}
