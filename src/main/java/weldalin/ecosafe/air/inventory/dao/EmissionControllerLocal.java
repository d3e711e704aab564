/*
 * Declares reading, inserting, updating and deleting EmissionUnit entries, scoped by year,
 * optional period, nuCode and source number or unit number, and exposes the
 * PollutantEmissController used alongside them.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.ecosafe.air.inventory.EmissionUnit;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface EmissionControllerLocal {
    List<EmissionUnit> getList(int year, int period, String nuCode, int srcNum) throws DaoException;

    void delete(int year, String nuCode, int srcNum) throws DaoException;

    void delete(String nuCode, EmissionUnit unit) throws DaoException;

    void delete(int year, String nuCode) throws DaoException;

    void update(int year, int period, String nuCode, int number, EmissionUnit unit) throws DaoException;

    void insert(int year, int period, String nuCode, int number, EmissionUnit unit) throws DaoException;

    PollutantEmissController getPollutantEmissController();
}
