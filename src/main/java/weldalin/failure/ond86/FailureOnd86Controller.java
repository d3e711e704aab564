/*
 * A map controller that can also hand out the failure inventory controller through service lookup.
 */
package weldalin.failure.ond86;

import weldalin.common.ServiceLocatorException;
import weldalin.map.MapController;

public interface FailureOnd86Controller extends MapController {
	public FailureInventoryController getInventoryController() throws ServiceLocatorException;
}
