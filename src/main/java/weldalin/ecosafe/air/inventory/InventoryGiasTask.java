/*
 * Stateless EJB exposed remotely as a TaskController for the emission-source characteristics task.
 * It supplies a fixed title, description and task name, and runs the inherited
 * InventoryTaskController access check only for one program kind.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless 
public class InventoryGiasTask extends InventoryTaskController {
    
    private static final String TITLE2_1 = "Характеристика источников выбросов ЗВ";
    private static final String DESCR = "Характеристика источников выбросов загрязняющих веществ";
    
    @Override
    public String getDescr() {
        return DESCR;
    }
    
    @Override
    public String getTitle() {
        return TITLE2_1;
    }
    
    @Override
    public String getTaskName() {
        // InventoryPEKTask returns the same task name, so the two tasks differ in title and in
        // which KIND_PROG value admits them.
        return "InventoryTask";
    }
    
    @Override
    public boolean checkAccess(Object obj, TaskParams params) throws WeldalinException {
        // KIND_PROG is a static on TaskParams and is not read from params. When it is not 2, the
        // method returns false without calling the parent check.
        if (TaskParams.KIND_PROG == 2)
            return super.checkAccess(obj, params);
        else
            return false;
    }
    
}
