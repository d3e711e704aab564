/*
 * Gives access to the excavator-kind controller and to distinct solidity entries, filtered by
 * whether the material is coal.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;

import java.util.List;

/** 
 * <em>ecosafe</em><br>
 *
 * <b>interface</b> ExcavatorsController<br>
 */
public interface ExcavatorsController
{

	ExcavatorKindController getExcavatorKindController ();

	List<SolidityQ> getDistinctSolidityList (boolean isCoal) throws DaoException;

}
