/*
 * Remote interface that binds the glass methodology to the methodics DAO contract.
 */
package weldalin.ecosafe.air.methodics.png.glass;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface GlassController extends IMethodicsDAO {
}
