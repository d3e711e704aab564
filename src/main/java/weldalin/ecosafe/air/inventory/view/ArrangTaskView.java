/*
 * Task view that shows the inventory icon and builds an ArrangJournalPanel around the task's
 * InventoryController.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.WeldalinException;
import weldalin.ecosafe.air.inventory.InventoryController;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ArrangTaskView extends AbstractTaskView
{
    @Override
    protected Icon createIcon()
    {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/inventory/resources/inv.png"));
    }

    @Override
    protected Object createPanel()
    {
        // If getting the controller throws WeldalinException, the error is shown in the task shell
        // and null is returned instead of a panel.
        try
        {
            return new ArrangJournalPanel(this, (InventoryController)getTaskController().getController());
        } catch (WeldalinException ex)
        {
            getTaskShell().showError(ex);
            return null;
        }
    }
}
