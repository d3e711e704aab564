/*
 * Data-access entry for bulldozer calculations: distinct solidity values and the kind controller
 * that the parser uses to resolve kind codes.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer;

import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;

import java.util.List;

public interface BulldozersController {

	List<SolidityQ> getDistinctSolidityList() throws DaoException;

	BulldozerKindController getBulldozerKindController();
}
