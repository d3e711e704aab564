package weldalin.ecosafe.air.methodics.png.storeTO;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Контроллер методики
 */
public interface StoreTOController extends IMethodicsDAO {
}
