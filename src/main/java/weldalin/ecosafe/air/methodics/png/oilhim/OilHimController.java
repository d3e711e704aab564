/*
 * Adds nothing to IMethodicsDAO; its name is the lookup key.
 */
package weldalin.ecosafe.air.methodics.png.oilhim;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface OilHimController extends IMethodicsDAO {
}
