/*
 * Base action for report views that keeps the EcosafeBaseAction constructors and takes its
 * resources from the shared InventoryResources instance.
 */
package weldalin.ecosafe.air.reports.view;

import weldalin.common.EcosafeBaseAction;
import weldalin.ecosafe.air.inventory.view.InventoryResources;

import and.properties.Resources;

import java.awt.event.ActionListener;

public class ReportBaseAction extends EcosafeBaseAction {

    private static final long serialVersionUID = 1L;
    
    public ReportBaseAction(String name) {
        super(name);
    }

    public ReportBaseAction(String name, ActionListener handler) {
        super(name, handler);
    }
    
    /**
     * Report actions look up their resources in the inventory Resources instance.
     */
    public Resources getResource() {
        return InventoryResources.getInstance();
    }
}
