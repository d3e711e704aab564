/*
 * Lookup contract for Ok29 entries: one by code, or a list of all or of one razdel.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.qualifiers.Ok29;

import java.util.List;

public interface Ok29Controller {
	public Ok29 find(String kod);
	public List<Ok29> getList();
	public List<Ok29> getList(String razdel);
}
