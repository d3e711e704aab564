/*
 * An Inventory that exposes its SelectController and the currently selected code.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.ecosafe.natureuser.SelectController;

public interface InventoryUnionS extends Inventory
{
	public SelectController getSelectController();
	public void setSelectController(SelectController controller);
	public String getSelectedNu();
}
