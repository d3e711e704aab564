/*
 * Remote interface under which the aviation methodics data-access service is looked up.
 */
package weldalin.ecosafe.air.methodics.png.avia;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface AviaController extends	IMethodicsDAO {
	
}
