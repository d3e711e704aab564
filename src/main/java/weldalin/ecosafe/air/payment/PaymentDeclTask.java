/*
 * Stateless remote task, ordered at 1.0, for section 1 of the payment declaration (air emissions
 * from stationary sources). It lazily resolves a PaymentDeclController from the service locator.
 * It grants access only under program kind 1 and a license that names PaymentAir. An expired
 * license is reported by throwing a UserException rather than by returning false.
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
public class PaymentDeclTask extends AbstractTaskController {

    private static final String TITLE = "Раздел 1. Выбросы в атмосферный воздух стационарными объектами";
    private static final String DESCR = "Расчет платы за выброс ЗВ стационарными источниками в атмосферный воздух";

    private static final String PAYMENT = "PaymentAir";

    private PaymentDeclController controller;

    public PaymentDeclTask(){
        setOrder(1.0f);
    }

    public Object getController() throws WeldalinException {
        if(controller == null) {
            try {
                // Resolved lazily once; a locator failure surfaces as WeldalinException carrying only
                // the message.
                controller =(PaymentDeclController) ServiceLocatorFactory.getLocator().getService(PaymentDeclController.class.getName());
            } catch (ServiceLocatorException e) {
                throw new WeldalinException(e.getMessage());
            }
        }
        return controller;
    }

    @Override
    public String getDescr() {
        return DESCR;
    }

    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "PaymentDeclTask";
    }

    @Override
    public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
        if(!checkKindProg()) return false;
        // data must be a LicData; any other object fails the cast.
        LicData licData = (LicData)data;
        String appName = licData.getProperty("applications");
        // Access is denied when there is no applications property, or when it does not contain the
        // token "PaymentAir;". The value "all" grants every application. For example,
        // "PaymentAir;" passes, while "PaymentAir" without the semicolon does not.
        if(appName != null){
            if("all".equals(appName)) return true;
            else if(appName.contains(PAYMENT+";")) {
                // expiry is stored as epoch milliseconds; empty means no limit
                String d = licData.getProperty(PAYMENT + ".expire");
                if (d != null && d.length() > 0){
                    // The comparison is strict greater-than, so an expiry equal to the current
                    // millisecond already counts as expired.
                    boolean result = Long.parseLong(d) > System.currentTimeMillis();
                    if(!result) throw new UserException("Срок действия лицензии закончился.");
                    return result;
                }
                else return true;
            }
        }
        return false;
    }

    /**
     * This is a protected hook that subclasses can override; PaymentDeclTask itself admits only a
     * TaskParams.KIND_PROG equal to 1.
     */
    protected boolean checkKindProg() {
        if (TaskParams.KIND_PROG == 1) return true;
        return false;

    }

}
