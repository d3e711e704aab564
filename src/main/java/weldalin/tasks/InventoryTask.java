/*
 * Inventory task that is always allowed and creates its controller lazily on first request. With
 * extended task parameters it builds an InventoryControllerBean from their extra data; otherwise
 * it asks the task controller.
 */
package weldalin.tasks;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParamsExt;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.view.InventoryTaskView;

import java.util.Map;

public class InventoryTask extends InventoryTaskView
{
    public boolean isAllowed() {
        return true;
    }

    public Object getController() {
        // The controller is built once and cached; if taskController is null, or creation failed
        // with a shown WeldalinException, null is returned and the next call tries again.
        if ((controller == null) && (taskController != null)) {
            try {
                if (getTaskParams() instanceof TaskParamsExt) {
                    Object extData = ((TaskParamsExt)getTaskParams()).getExtData();
                    Map paramMap = null;
                    if (extData instanceof Map) {
                        paramMap = (Map)((TaskParamsExt)getTaskParams()).getExtData();
                    }
                    // Extra data that is not a Map reaches the bean as a null map.
                    controller = new InventoryControllerBean(paramMap);
                }
                else {
                    controller = taskController.getController();
                }
            }
            catch (WeldalinException e) {
                Utils.getErrorHandler().showError(e);
            }
        }
        return controller;
    }
}
