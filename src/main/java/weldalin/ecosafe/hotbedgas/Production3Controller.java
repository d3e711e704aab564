package weldalin.ecosafe.hotbedgas;

import java.util.Collection;

import and.dbcomp.dao.DaoException;

/**
 * Справочник промышленной продукции раздела 3.
 */
public interface Production3Controller {
	/**
	 * Looks up by code, which Production.equals ignores.
	 */
	Production find(int code) throws DaoException;

	Collection<Production> getList() throws DaoException;

	Production create() throws DaoException;

	void update(Production data) throws DaoException;

	void delete(Production data) throws DaoException;

	/** Продукция справочника, равная загружаемой; новая записывается под новым кодом */
	Production validateProduction(Production3 data) throws DaoException;
}
