/*
 * Catalogue of section 2 processes, with lookup by code or by source category, plus create, update
 * and delete. validateProduction maps an imported process onto the equal catalogue entry.
 */
package weldalin.ecosafe.hotbedgas;

import java.util.Collection;

import and.dbcomp.dao.DaoException;

/**
 * Справочник промышленных процессов раздела 2.
 */
public interface Production2Controller {
	Production2 find(int code) throws DaoException;

	Collection<Production2> getList() throws DaoException;

	Collection<Production2> getList(Production2.SourceKind kind) throws DaoException;

	Production2 create(Production2.SourceKind kind) throws DaoException;

	void update(Production2 data) throws DaoException;

	void delete(Production2 data) throws DaoException;

	/** Процесс справочника, равный загружаемому; новый записывается под новым кодом */
	Production2 validateProduction(Production2 data) throws DaoException;
}
