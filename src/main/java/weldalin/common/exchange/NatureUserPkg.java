/*
 * Gives access to a package's nature user and its list of owners, and lets owners be added.
 */
package weldalin.common.exchange;

import weldalin.common.INatureUser;
import weldalin.common.NatureUser;

import java.util.List;

public interface NatureUserPkg {
	
	NatureUser getNatureUser();
	
	List<INatureUser> getOwners();

	void addOwner(INatureUser owner);
}
