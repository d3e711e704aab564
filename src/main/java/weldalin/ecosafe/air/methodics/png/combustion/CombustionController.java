package weldalin.ecosafe.air.methodics.png.combustion;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;
import weldalin.ecosafe.air.methodics.png.item.FuelKindController;

/**
 * Service for stored combustion calculations, which also gives access to the fuel kind DAO.
 */
public interface CombustionController extends IMethodicsDAO {
	
	/**
	 * Возвращает интерфейс DAO типов топлива.
	 * @return возвращает интерфейс DAO типов топлива.
	 */
	public FuelKindController getFuelKindController();
	
	
}
