/*
 * Marker DAO type for flare burn records, adding nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface FakelBurnController extends IMethodicsDAO {

}
