/*
 * Package header for all-enterprise-data exchanges; the constructor passes kind and name to
 * DataPackageHeader.
 */
package weldalin.gias;

import weldalin.common.exchange.DataPackageHeader;

public class NuAllDataPackageHeader extends DataPackageHeader {
	public final static String TAG = "NatureUser-AllData";

	public NuAllDataPackageHeader(String kind, String name) {
		super(kind, name);
	}
}
