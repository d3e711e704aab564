package weldalin.ecosafe.air.methodics.png.transport;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Интерфейс работы с методикой Тип транспорта ПГ от транспорта
 */
public interface TransportController extends IMethodicsDAO {
}
