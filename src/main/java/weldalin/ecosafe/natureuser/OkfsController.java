/*
 * Lookup contract for Okfs entries: one by short code, or all of them.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.qualifiers.Okfs;

import java.util.List;

public interface OkfsController {
	public Okfs find(Short kod);
	public List<Okfs> getList();
}
