package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for processing entries, keyed by an integer code.
 */
public interface ProcessingController {

	/**
	 * 
	 * @param code
	 *            не обязательны код и режим поиска
	 * @return
	 * @throws DaoException
	 */
	Processing find(int code) throws DaoException;

	/**
	 * 
	 * @param code
	 * @throws DaoException
	 */
	void delete(int code) throws DaoException;

	/**
	 * 
	 * @param processing
	 * @throws DaoException
	 */
	void insert(Processing processing) throws DaoException;

	/**
	 * 
	 * @param processing
	 * @throws DaoException
	 */
	void update(Processing processing) throws DaoException;

	/**
	 * 
	 * @return список объектов
	 * @throws DaoException
	 */
	List<Processing> list() throws DaoException;

}
