/*
 * A marker interface that adds nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.ammiak;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface AmmiakController extends IMethodicsDAO {

}
