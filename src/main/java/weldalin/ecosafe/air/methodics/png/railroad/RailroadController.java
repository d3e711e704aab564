/*
 * Remote business interface for the railroad methodics data access bean.
 */
package weldalin.ecosafe.air.methodics.png.railroad;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface RailroadController extends IMethodicsDAO {

}
