/*
 * Remote interface for the coke methodic DAO, adding nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.koks;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface KoksController extends IMethodicsDAO{

}
