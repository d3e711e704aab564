/*
 * Remote service interface for the lime-production methodics, adding nothing to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.izvest;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface IzvestController   extends IMethodicsDAO {
	
}
