package weldalin.ecosafe.air.methodics.coalmining.transporter;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Контроллер методики
 */

public interface TransporterController extends IMethodicsDAO {
}
