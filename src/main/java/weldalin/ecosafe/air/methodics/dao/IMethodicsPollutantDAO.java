/*
 * Per-pollutant storage for one methodics ID, with single-row insert, find, update and delete by
 * pollutant code. It also clears all rows for an ID and lists them for a methodics.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.ecosafe.air.methodics.IMethodicsPollutant;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface IMethodicsPollutantDAO {
	void insertPollutant(long id, IMethodicsPollutant pollutant) throws DaoException;
	void deleteAllPollutant(long id)throws DaoException;
	void deletePollutant(long id, int pollutantCode) throws DaoException;
	
	IMethodicsPollutant findPollutant(long id, int pollutantCode) throws DaoException;
	
	void updatePollutant(IMethodicsPollutant data, long id) throws DaoException;

	List<IMethodicsPollutant> selectByMetodicTO(long methodicId) throws DaoException;
}
