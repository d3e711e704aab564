package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for equipment, where every call is scoped by a mark string.
 */
public interface EquipmentController {

	
	/**
	 * 
	 * @param name
	 * @param code
	 *            не обязательны код и режим поиска
	 * @return
	 * @throws DaoException 
	 */
	Equipment find(String name, int code) throws DaoException;
	
	
	/**
	 * 
	 * @param mark
	 * @param code
	 * @throws DaoException
	 */
	void delete(String mark, int code) throws DaoException;

	
	/**
	 * 
	 * @param mark
	 * @param equipment
	 * @throws DaoException
	 */
	void insert(String mark, Equipment equipment) throws DaoException;

	
	/**
	 * 
	 * @param mark
	 * @param equipment
	 * @throws DaoException
	 */
	void update(String mark, Equipment equipment) throws DaoException;

	
	/**
	 * 
	 * @param mark
	 * @return список объектов
	 * @throws DaoException
	 */
	List<Equipment> list(String mark) throws DaoException;
	
	
	/**
	 * 
	 * @param mark
	 * @return новый объект
	 * @throws DaoException
	 */
	Equipment createEquipment(String mark) throws DaoException;


}
