package weldalin.ecosafe.air.methodics.png.fugout;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

/**
 * Интерфейс контроллера расчета "Фугитивные выбросы"
 */
public interface FugOutController extends IMethodicsDAO {}
