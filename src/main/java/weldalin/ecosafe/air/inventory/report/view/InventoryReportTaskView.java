/*
 * Task view for inventory reports. It supplies the inventory icon from the classpath and builds an
 * InventoryReportPanel around the task's controller, cast to InventoryReportController.
 */
package weldalin.ecosafe.air.inventory.report.view;

import weldalin.common.AbstractTaskView;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.report.InventoryReportController;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class InventoryReportTaskView extends AbstractTaskView
{
    private TaskParams taskParams;
    
    @Override
    protected Icon createIcon()
    {
        return new ImageIcon(getClass().getResource("/weldalin/ecosafe/air/inventory/resources/inv.png"));
    }

    @Override
    protected Object createPanel()
    {
        getTaskParams();
        return new InventoryReportPanel(this,(InventoryReportController) getController());
    }
}
