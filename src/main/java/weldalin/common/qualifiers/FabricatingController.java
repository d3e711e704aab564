package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for fabricating entries, keyed by their string code.
 */
public interface FabricatingController {

	/**
	 * 
	 * @param code
	 *            не обязательны код и режим поиска
	 * @return
	 * @throws DaoException
	 */
	Fabricating find(String code) throws DaoException;

	/**
	 * 
	 * @param code
	 * @throws DaoException
	 */
	void delete(String code) throws DaoException;

	/**
	 * 
	 * @param fabricating
	 * @throws DaoException
	 */
	void insert(Fabricating fabricating) throws DaoException;

	/**
	 * 
	 * @param fabricating
	 * @throws DaoException
	 */
	void update(Fabricating fabricating) throws DaoException;

	/**
	 * 
	 * @return список объектов
	 * @throws DaoException
	 */
	List<Fabricating> list() throws DaoException;

}
