/*
 * Inventory task that is allowed only when the task shell has a nature user, and whose panel is an
 * InventoryShortPanel for the inventory loaded with the task parameters' nature-user code and
 * region code.
 */
package weldalin.tasks;

import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.view.InventoryShortPanel;
import weldalin.ecosafe.air.inventory.view.InventoryTaskView;

import and.dbcomp.dao.DaoException;

public class InventoryShortTask0 extends InventoryTaskView
{
    public boolean isAllowed() {
        if (getTaskShell().getNatureUser() != null) return true;
        return false;
    }

    protected Object createPanel() {
        TaskParams params = getTaskParams();

        try {
            // The two leading zeros are passed as they stand; if getInventory throws DaoException,
            // the error is shown and null is returned in place of a panel.
            Inventory inv = ((InventoryController)getController()).getInventory(0, 
                0, 
                params.getNuCode(), 
                params.getRegionCode());

            return new InventoryShortPanel(this, 
                (InventoryController)getController(), 
                inv);
        }
        catch (DaoException e) {
            getTaskShell().showError(e);
        }

        return null;
    }
}
