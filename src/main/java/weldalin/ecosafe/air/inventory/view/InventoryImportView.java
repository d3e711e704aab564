/*
 * Import task view that shows an Inventory object in an InventoryViewPanel and hands all other
 * data objects to the inherited ImportTaskView handling.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.air.inventory.Inventory;

import javax.swing.Icon;
import javax.swing.JPanel;

public class InventoryImportView extends ImportTaskView {

    protected Icon  createIcon() {
	return InventoryResources.getInstance().getIcon("inv.png");
	}

    @Override
    public JPanel getDataPanel(String tableName, Object data)
	    throws WeldalinException {
	// Only Inventory data gets the custom panel; anything else falls through to the superclass for
	// the same table.
	if (data instanceof Inventory) {
	    return new InventoryViewPanel(getTaskShell(), (Inventory)data);
	}
	return super.getDataPanel(tableName, data);
    }
}
