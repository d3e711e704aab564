package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for cleaning equipment reference entries, keyed by an integer code.
 */
public interface CleaningEquipmentController {

	/**
	 * 
	 * @param code
	 *            не обязательны код и режим поиска
	 * @return
	 * @throws DaoException
	 */
	CleaningEquipment find(int code) throws DaoException;

	/**
	 * 
	 * @param code
	 * @throws DaoException
	 */
	void delete(int code) throws DaoException;

	/**
	 * 
	 * @param equipment
	 * @throws DaoException
	 */
	void insert(CleaningEquipment equipment) throws DaoException;

	/**
	 * 
	 * @param equipment
	 * @throws DaoException
	 */
	void update(CleaningEquipment equipment) throws DaoException;

	/**
	 * 
	 * @return список объектов
	 * @throws DaoException
	 */
	List<CleaningEquipment> list() throws DaoException;

}
