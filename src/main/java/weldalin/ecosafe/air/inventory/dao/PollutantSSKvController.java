/*
 * Declares the storage operations for pollutant lists kept per year, period, enterprise code and
 * source number, the same as PollutantSSController with a period added. The deletes range from one
 * period of a source to a whole source, a whole year, or every row of a code.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface PollutantSSKvController {
	List<PollutantES> getList(int year, int period, String nu, int sourceNumber) throws DaoException;
	void delete(int year, int period, String nu, int sourceNumber) throws DaoException;
	void delete(int year, String nu, int sourceNumber) throws DaoException;
	void delete(int year, String nu) throws DaoException;
	void delete(String nu) throws DaoException;
	void insert(int year, int period, String nu, int sourceNumber, List<PollutantES> list) throws DaoException;
	void changeNuCode(String oldCode, String newCode) throws DaoException;
}
