package weldalin.common.qualifiers;

import and.dbcomp.dao.DaoException;

import java.util.List;

/**
 * Storage operations for subjects, where every call is scoped by a doc string.
 */
public interface SubjectController {

	/**
	 * 
	 * @param doc
	 * @param code
	 *            не обязательны код и режим поиска
	 * @return
	 * @throws DaoException
	 */
	Subject find(String doc, int code) throws DaoException;

	/**
	 * 
	 * @param doc
	 * @param code
	 * @throws DaoException
	 */
	void delete(String doc, int code) throws DaoException;

	/**
	 * 
	 * @param doc
	 * @param subject
	 * @throws DaoException
	 */
	void insert(String doc, Subject subject) throws DaoException;

	/**
	 * 
	 * @param doc
	 * @param subject
	 * @throws DaoException
	 */
	void update(String doc, Subject subject) throws DaoException;

	/**
	 * 
	 * @param doc
	 * @return список объектов
	 * @throws DaoException
	 */
	List<Subject> list(String doc) throws DaoException;

}
