/*
 * Supplies emission sources and PngItem lists for given task parameters, reporting data-access
 * failures as DaoException.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.PngItem;
import weldalin.common.TaskParams;

import and.dbcomp.dao.DaoException;

import java.util.Collection;

public interface MonitController {

	Collection<EmissionSource> getSourceList(TaskParams tp, int index,
			int size, boolean exist) throws DaoException;

	Collection<PngItem> getPngList(TaskParams tp, int index) throws DaoException;

}
