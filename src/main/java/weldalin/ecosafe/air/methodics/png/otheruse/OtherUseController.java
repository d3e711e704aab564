/*
 * Empty interface whose name the task uses to locate the DAO service.
 */
package weldalin.ecosafe.air.methodics.png.otheruse;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface OtherUseController extends IMethodicsDAO {
}
