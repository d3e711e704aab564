/*
 * Declares no members of its own beyond those inherited from IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.wastewater;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface WasteWaterController extends IMethodicsDAO {

}
