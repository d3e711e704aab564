package weldalin.ecosafe.air.methodics.coalmining.boring;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Интерфейс сервиса для получения данных для расчета выбрсов от буровых работ
 */

public interface BoringController extends IMethodicsDAO {
	/**
	 * Machine types together with their dust release data.
	 */
	List<MachineType> getMachineTypeList() throws DaoException; 		// Возвращает типы машин и назначение пыли 
	List<Mineral> getMineralList() throws DaoException; 			// Возвращает свойства пустой породы
    /**
     * Controllers for editing the machine type and rock references.
     */
    MachineTypeController getMachineTypeController();
    MineralController getMineralController();
}
