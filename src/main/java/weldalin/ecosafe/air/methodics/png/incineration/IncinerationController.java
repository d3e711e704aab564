/*
 * Data-access contract for incineration methodics, with no members beyond IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.incineration;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface IncinerationController extends IMethodicsDAO {

}
