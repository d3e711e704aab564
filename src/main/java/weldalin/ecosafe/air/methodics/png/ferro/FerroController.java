/*
 * Data-access interface for the Ferro methodic; it declares nothing beyond IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.ferro;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface FerroController extends   IMethodicsDAO {
	
	

}
