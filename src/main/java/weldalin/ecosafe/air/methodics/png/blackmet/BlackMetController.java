/*
 * Remote interface through which clients reach the BlackMet data-access bean; it adds no methods
 * to IMethodicsDAO.
 */
package weldalin.ecosafe.air.methodics.png.blackmet;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface BlackMetController extends IMethodicsDAO{

}
