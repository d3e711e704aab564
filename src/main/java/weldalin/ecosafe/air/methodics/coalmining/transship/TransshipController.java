/*
 * Remote contract for the transship DAO bean, adding nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.coalmining.transship;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface TransshipController extends IMethodicsDAO {

}
