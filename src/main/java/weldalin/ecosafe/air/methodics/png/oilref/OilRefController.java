/*
 * Service contract that adds access to a FuelKindController on top of IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.oilref;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;

public interface OilRefController extends IMethodicsDAO{

  FuelKindController getFuelKindController();

}
