/*
 * Lookup contract for Okopf entries: one by integer code, or all of them.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.qualifiers.Okopf;

import java.util.List;

public interface OkopfController {
	public Okopf find(Integer kod);
	public List<Okopf> getList();
}
