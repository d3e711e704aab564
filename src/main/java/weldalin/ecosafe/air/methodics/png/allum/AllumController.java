/*
 * Declares an interface with no members of its own, inheriting everything from IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.allum;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface AllumController extends IMethodicsDAO {

}
