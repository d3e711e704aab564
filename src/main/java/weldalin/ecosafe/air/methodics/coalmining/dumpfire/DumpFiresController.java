/*
 * Method DAO that also provides the coal property store used for lookups during parsing.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire;

import weldalin.ecosafe.air.methodics.dao.IMethodicsDAO;

public interface DumpFiresController extends IMethodicsDAO {

	public abstract CoalPropertyController getCoalPropertyController ();

}
