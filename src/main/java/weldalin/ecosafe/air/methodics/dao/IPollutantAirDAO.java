/*
 * Pollutant rows of one methodics handled as a whole: read all rows, write a collection, or delete
 * all rows for a methodics ID.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.common.air.IPollutantAir;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

public interface IPollutantAirDAO {
	Collection<IPollutantAir> selectByMetodicTO(long methodicId) throws DaoException;
	void insertPollutants(long methodicId, Collection<IPollutantAir> pollutants) throws DaoException;

	void deletePollutants(long methodicId) throws DaoException;
}
