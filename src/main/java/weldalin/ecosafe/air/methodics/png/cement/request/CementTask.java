/*
 * Registers the CO2 emission calculation for cement production as a stateless remote task with a
 * fixed title, description, order and name. Its number and gas list come from the Cement
 * methodics. Each call to getController looks up the calculating service again by the
 * CementController class name.
 */
package weldalin.ecosafe.air.methodics.png.cement.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.cement.Cement;
import weldalin.ecosafe.air.methodics.png.cement.CementController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class CementTask extends AbstractPNGMethodicsTask {
    /**
     * Russian title shown for the task, meaning cement production.
     */
    private static final String TITLE = "Производство цемента";
    /**
     * Russian description: CO2 from clinker production through calcination of carbonate raw
     * material and through the use of carbon-bearing non-carbonate materials.
     */
    private static final String DESCR = "Расчет выбросов объемов СО2, возникающие при производстве цемента в процессе получения клинкера в результате кальцинации " +
            "(высокотемпературного разложения) карбонатного сырья, а также при использовании углеродсодержащих некарбонатных " +
            "материалов при производстве клинкера.";


    public float getOrder() {
        return 6f;
    }

    public Object getController() throws WeldalinException {
        try {
            return ServiceLocatorFactory.getLocator().getService(CementController.class.getName());
        } catch (ServiceLocatorException e) {
            // The lookup failure is printed and replaced by an WeldalinException that carries only a
            // message, so the original cause is not chained.
            e.printStackTrace();
            throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве цемента");
        }
    }

    public String getDescr() {
        return DESCR;
    }

    public String getTitle() {
        return TITLE;
    }

    public String getTaskName() {
        return "CementTask";
    }

    /**
     * The task number is the methodics code, so this task and CementDAO report the same value.
     */
    public int getNumber() {
        return Cement.CODE_METHODICS;
    }

    public int[] getGasList() {
        return Cement.GAS_LIST;
    }
}
