/*
 * Stateless EJB exposed remotely as a TaskController for the project-data variant of the
 * emission-source task. It supplies a fixed title, description, task name and order, and defers to
 * the inherited access check only when the program kind is 2.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless 
public class InventoryGiasTask0 extends InventoryTaskController {
    
    private static final String TITLE2_0 = "Характеристика источников выбросов, расчетов выбросов ЗВ";
    private static final String DESCR = "Характеристика источников выбросов загрязняющих веществ (проектные данные)";
    
    @Override
    public String getDescr() {
        return DESCR;
    }
    
    @Override
    public String getTitle() {
        return TITLE2_0;
    }
    
    @Override
    public String getTaskName() {
        // InventoryGiasTaskPDV0 returns this same name.
        return "InventoryTask0";
    }
    
    @Override
    public float getOrder() {
        // The order is fixed at 1 here, whereas InventoryPEKTask passes -1 to setOrder in its
        // constructor.
        return 1;
    }
    
    @Override
    public boolean checkAccess(Object obj, TaskParams params) throws WeldalinException {
        // Returns false outright unless the static TaskParams.KIND_PROG is 2.
        if (TaskParams.KIND_PROG == 2)
            return super.checkAccess(obj, params);
        else
            return false;
    }
    
}
