/*
 * Nature-user list DAO for flare inventories; it passes the inventory controller to NuInvListDAO.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.NuInvListDAO;
import weldalin.ecosafe.flambeau.NuData;
import weldalin.ecosafe.natureuser.SelectController;

import java.util.List;

public class FlambeauAirNuListDAO extends NuInvListDAO  {
   private InventoryController inventoryController;
   public FlambeauAirNuListDAO(InventoryController inventoryController) {
      super(inventoryController); 
   }
   /**
    * Replaces every code's data with an empty NuData, discarding cached inventories and summaries
    * so they reload on next use.
    */
   public void updateData(SelectController selectController, int beginOfYear, int kv, String region, List<String> selNu) {
      for (String item:selectController.getAllCodeList()) {
         selectController.setData(item, new NuData());
      }
   }
}
