/*
 * Stateless EJB exposed remotely as a TaskController for the emission-source task on the existing
 * situation. It matches InventoryGiasTask0 in description, task name, order and access rule, and
 * differs only in its title.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class InventoryGiasTaskPDV0 extends InventoryTaskController {
    
    /**
     * The title is the only value that differs from InventoryGiasTask0; DESCR holds identical
     * text.
     */
    private static final String TITLE2_0 = "Характеристика источников выбросов на существующее положение";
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
        return "InventoryTask0";
    }
    
    @Override
    public float getOrder() {
        return 1;
    }

    @Override
    public boolean checkAccess(Object obj, TaskParams params) throws WeldalinException {
        // As in the other Gias tasks, the parent check runs only when TaskParams.KIND_PROG is 2,
        // and false is returned otherwise.
        if (TaskParams.KIND_PROG == 2)
            return super.checkAccess(obj, params);
        else
            return false;
    }

}
