/*
 * Map worker that also gives access to the substance controller, whose lookup may throw
 * ServiceLocatorException.
 */
package weldalin.ecosafe.failure.sug;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.map.MapWorker;

public interface FailureMapWorker extends MapWorker {

	SubstanceController getSubstanceController() throws ServiceLocatorException;

}
