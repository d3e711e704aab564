/*
 * Controller for this calculation that also supplies a substance controller and may throw
 * ServiceLocatorException.
 */
package weldalin.firesafety.techblock;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.failure.CalcController;

public interface TechBlockController extends CalcController {

	SubstanceController getSubstanceController() throws ServiceLocatorException;

}
