package weldalin.ecosafe.air.methodics.coalmining.boring;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Интерфейс для работы с типами машин
 */

public interface MachineTypeController {
	MachineType find(Object pk) throws DaoException;
	List<MachineType> list() throws DaoException; 	// Возвращает список типов машин
	void update(MachineType machineType) throws DaoException;
	void insert(MachineType machineType) throws DaoException;
	MachineType createMachineType() throws DaoException; 		// Создает обхект тип машины с пустыми полями
	void delete(MachineType machineType) throws DaoException;
	/**
	 * Saves the q values of one machine type and rock pair.
	 */
	void updateQ(DustQ q) throws DaoException;
}
