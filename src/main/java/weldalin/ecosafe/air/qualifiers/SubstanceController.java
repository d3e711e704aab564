/*
 * Data-access contract for substances and ToxicCombmat entries: list and find substances, list,
 * insert and remove combinations, and read an extended parameter keyed by substance, source,
 * nuCode, region, year and period; only getExtParam declares no DaoException.
 */
package weldalin.ecosafe.air.qualifiers;

import weldalin.common.ISubstance;
import weldalin.ecosafe.qualifiers.SubstanceExtParam;
import weldalin.ecosafe.qualifiers.ToxicCombmat;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface SubstanceController {
    List<ISubstance> getSubstanceList() throws DaoException;
    Substance find(int code) throws DaoException;
    List<ToxicCombmat> getToxicCombList() throws DaoException;
    void insert(ToxicCombmat toxicComb) throws DaoException;
    boolean remove(ToxicCombmat toxicComb) throws DaoException;
    SubstanceExtParam getExtParam(int substanceId, int sourceCode, String nuCode, String regionCode, int year, int period);
}
