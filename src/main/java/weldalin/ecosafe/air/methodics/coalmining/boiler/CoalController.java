/*
 * Database access for full coals and their per-firebox coefficient sets, plus the list of coal
 * fields.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface CoalController {
	Coal createCoal() throws DaoException;
	void updateQi(FireboxQi qi) throws DaoException;
	void insertQi(FireboxQi qi) throws DaoException;
	void delete(Coal coal) throws DaoException;
	void update(Coal coal) throws DaoException;
	List<CoalField> getCoalFieldList() throws DaoException;
	List<Coal> list() throws DaoException;
	Coal find(Object code) throws DaoException;
}
