/*
 * Database access for simplified coals and their per-firebox FireboxKf sets, plus the list of coal
 * fields.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface CoalSimpController {
	CoalSimp createCoal() throws DaoException;
	void updateKf(FireboxKf kf) throws DaoException;
	void insertKf(FireboxKf kf) throws DaoException;
	void delete(CoalSimp coal) throws DaoException;
	void update(CoalSimp coal) throws DaoException;
	List<CoalField> getCoalFieldList() throws DaoException;
	List<CoalSimp> list() throws DaoException;
	CoalSimp find(Object code) throws DaoException;
}
