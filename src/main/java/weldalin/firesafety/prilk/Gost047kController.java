/*
 * Controller for this calculation whose find returns the concrete Gost047kCalc and which also
 * exposes a material controller.
 */
package weldalin.firesafety.prilk;

import weldalin.ecosafe.failure.CalcController;
import weldalin.firesafety.FireMaterialController;

import and.dbcomp.dao.DaoException;

public interface Gost047kController extends CalcController 
{
	public FireMaterialController getMaterialController();
	@Override
	public Gost047kCalc find(String title, long id) throws DaoException;

}
