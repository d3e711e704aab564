/*
 * Declares no members of its own; it only extends IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.ftor;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface FtorController extends IMethodicsDAO {

}
