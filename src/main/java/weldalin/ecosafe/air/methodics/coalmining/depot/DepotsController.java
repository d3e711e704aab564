package weldalin.ecosafe.air.methodics.coalmining.depot;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/*
 * Пыление со склада угля открытого типа.
 */
public interface DepotsController extends IMethodicsDAO {
}
