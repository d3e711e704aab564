/*
 * Adds the truck-kind lookup that PortageParser uses to resolve kind codes to the methodics DAO.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface PortageController extends IMethodicsDAO
{
	TransportKindController getTransportKindController();
}
