/*
 * Stateless EJB exposed remotely as a TaskController for the air-emission inventory task, with
 * identical title and description text. It admits access through the inherited check only when the
 * program kind is 1.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class InventoryPEKTask extends InventoryTaskController {
    
    private static final String TITLE = "Инвентаризация выбросов загрязняющих веществ в атмосферный воздух и их источников";
    private static final String DESCR = "Инвентаризация выбросов загрязняющих веществ в атмосферный воздух и их источников";
    
    public InventoryPEKTask() {
        // Sets the order by calling setOrder(-1) instead of overriding getOrder, as the Gias tasks
        // do with 1.
        setOrder(-1);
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
        // InventoryGiasTask returns the same task name; the KIND_PROG test (1 here, 2 there)
        // separates them.
        return "InventoryTask";
    }
       
    @Override
    public boolean checkAccess(Object obj, TaskParams params) throws WeldalinException {
        // This is a static flag that does not depend on params, and any value other than 1 yields
        // false.
        if (TaskParams.KIND_PROG == 1)
            return super.checkAccess(obj, params);
        else
            return false;
    }
    
}
