/*
 * Map controller that also exposes the substance controller, whose lookup may throw
 * ServiceLocatorException.
 */
package weldalin.ecosafe.failure.sug;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.map.MapController;

public interface FailureController extends MapController {

	SubstanceController getSubstanceController() throws ServiceLocatorException;

}
