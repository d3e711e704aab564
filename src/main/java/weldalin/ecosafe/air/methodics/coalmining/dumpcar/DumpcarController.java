/*
 * Method DAO that also supplies the lookups DumpcarParser uses to resolve transport-kind and
 * dumpcar-kind codes.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface DumpcarController extends IMethodicsDAO
{
	TransportKindController getTransportKindController();
	DumpcarKindController getDumpcarKindController();
}
