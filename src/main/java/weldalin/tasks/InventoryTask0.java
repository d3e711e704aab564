/*
 * Always-allowed inventory task that creates its controller lazily, from the extra data of
 * extended parameters or else from the task controller. Building the panel first looks up the
 * nature-user list for the task's regions and code, then loads the inventory, then replaces the
 * task parameters with a copy whose fourth and fifth constructor arguments are fixed at 0 and -1.
 * It returns the union panel when the list has entries and the plain inventory panel otherwise.
 */
package weldalin.tasks;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskParamsExt;
import weldalin.common.view.Utils;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.view.InventoryPanel;
import weldalin.ecosafe.air.inventory.view.InventoryTaskView;
import weldalin.ecosafe.air.inventory.view.InventoryUnionPanel;

import and.dbcomp.dao.DaoException;

import java.util.List;
import java.util.Map;

public class InventoryTask0 extends InventoryTaskView
{
    public boolean isAllowed() {
        return true;
    }

    public Object getController() {
        // Built once and cached; a null taskController or a WeldalinException that is shown to the
        // user leaves the controller null for a later retry.
        if ((controller == null) && (taskController != null)) {
            try {
                if (getTaskParams() instanceof TaskParamsExt) {
                    Object extData = ((TaskParamsExt)getTaskParams()).getExtData();
                    Map paramMap = null;
                    if (extData instanceof Map) {
                        paramMap = (Map)((TaskParamsExt)getTaskParams()).getExtData();
                    }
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

    protected Object createPanel() {
        TaskParams params = getTaskParams();

        try {
            List<INatureUser> nuList = null;
            // Lookup failures only print a stack trace and leave nuList null, which later selects
            // the plain InventoryPanel.
            try {
                nuList = ((InventoryController)getController()).getNatureUserController()
                    .getINatureUserList(
                    params.getRegionCodes(), 
                    true, 
                    params.getNuCode());
            }
            catch (WeldalinException e) {
                e.printStackTrace();
            }
            catch (ServiceLocatorException e) {
                e.printStackTrace();
            }
            // Uses the original parameters, because they are only replaced further down.
            Inventory inv = ((InventoryController)getController()).getInventory(0, 
                -1, 
                params.getNuCode(), 
                params.getRegionCode());

            // The copy keeps the kind of the incoming parameters, so extended parameters stay
            // TaskParamsExt and can carry their extra data across.
            TaskParams invParams = params instanceof TaskParamsExt ? 
                new TaskParamsExt(
                params.getRegionCodes(), 
                params.isIncludeChildReg(), 
                0, 
                -1, 
                params.getNuCode()) : 
                new TaskParams(
                params.getRegionCodes(), 
                params.isIncludeChildReg(), 
                0, 
                -1, 
                params.getNuCode());

            if (params instanceof TaskParamsExt) {
                ((TaskParamsExt)invParams).setExtData(((TaskParamsExt)params).getExtData());
            }

            // Done after the inventory is loaded; if getInventory throws, the original parameters
            // stay in place.
            setTaskParams(invParams);

            // A null or empty list gives InventoryPanel; one or more nature users give
            // InventoryUnionPanel, both built on the same inventory.
            if (nuList != null && nuList.size() > 0) {
                return new InventoryUnionPanel(this, 
                    (InventoryController)getController(), 
                    inv);
            }
            return new InventoryPanel(this, 
                (InventoryController)getController(), 
                inv);
        }
        catch (DaoException e) {
            getTaskShell().showError(e);
        }

        return null;
    }
}
