package weldalin.ecosafe.air.methodics.png.ceramica;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Интерфейс для расчета выбросов ПГ при производстве керамических изделий.
 */
public interface CeramicaController extends IMethodicsDAO {
}
