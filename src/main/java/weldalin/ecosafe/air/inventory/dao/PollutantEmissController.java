/*
 * Declares storage for lists of air pollutants attached to a plan row, keyed by enterprise code
 * nuCode, year and planRowId. It offers deletes at three scopes, renaming of the enterprise code,
 * and access to control names and control periods.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ControlPeriod;
import weldalin.common.air.IPollutantAir;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface PollutantEmissController {
	List<IPollutantAir> getList(String nuCode, int year, long planRowId) throws DaoException;
	void delete(String nuCode, int year, long planRowId) throws DaoException;
	void delete(String nuCode, long planRowId) throws DaoException;
	void delete(String nuCode) throws DaoException;
	void insert(String nuCode, int year, long planRowId, List<IPollutantAir> pollutants) throws DaoException;
	void changeNuCode(String oldNuCode, String newNuCode) throws DaoException;
	List<String> getControlNames(String nuCode);
	void updateControlPeriod(String nuCode, int year, long id, int number, ControlPeriod cp);
}
