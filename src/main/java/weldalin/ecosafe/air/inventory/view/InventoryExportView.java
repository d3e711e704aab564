/*
 * Connects the inventory to the generic export view. It supplies the inv.png icon, opens an
 * InventoryViewPanel for data of kind "Inventory" and passes other kinds to the base class. It is
 * allowed only when TaskParams.KIND_PROG equals 1.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.view.ExportTaskView;
import weldalin.ecosafe.air.inventory.Inventory;

import javax.swing.Icon;
import javax.swing.JPanel;

public class InventoryExportView extends ExportTaskView {

  protected Icon createIcon() {
    return InventoryResources.getInstance().getIcon("inv.png"); 
  }

  public @Override JPanel getDataPanel(String kind, Object data) throws WeldalinException {
    if ("Inventory".equals(kind)) {
      // For the kind "Inventory" the data must be an Inventory, or the cast throws
      // ClassCastException.
      Inventory inv = (Inventory)data;
      return new InventoryViewPanel(getTaskShell(), inv);
    }
    return super.getDataPanel(kind, data);
  }

  public boolean isAllowed() throws WeldalinException {
    if (TaskParams.KIND_PROG == 1) return true;
    return false;
  }

}
