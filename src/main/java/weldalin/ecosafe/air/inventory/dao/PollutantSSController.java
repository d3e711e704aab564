/*
 * Declares the storage operations for pollutant lists kept per year, enterprise code and source
 * number: load a list, delete and insert one, delete by year or by code, and move rows to a new
 * code.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.ecosafe.air.inventory.PollutantES;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface PollutantSSController {
	List<PollutantES> getList(int year, String nu, int sourceNumber) throws DaoException;
	void delete(int year, String nu, int sourceNumber) throws DaoException;
	void delete(int year, String nu) throws DaoException;
	void delete(String nu) throws DaoException;
	void insert(int year, String nu, int sourceNumber, List<PollutantES> list) throws DaoException;
	void changeNuCode(String oldCode, String newCode) throws DaoException;
}
