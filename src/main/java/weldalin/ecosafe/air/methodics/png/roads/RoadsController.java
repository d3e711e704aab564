/*
 * Remote business interface for the roads DAO, adding nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.roads;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface RoadsController extends IMethodicsDAO {

}
