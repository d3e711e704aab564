/*
 * Lookup contract for Okved entries: one by code, or a list of all or of one razdel.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.qualifiers.Okved;

import java.util.List;

public interface OkvedController {
	public Okved find(String kod);
	public List<Okved> getList();
	public List<Okved> getList(String razdel);
}
