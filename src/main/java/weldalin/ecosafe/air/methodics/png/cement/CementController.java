/*
 * Declares the cement data-access service with no members beyond IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.cement;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface CementController extends IMethodicsDAO {
}
