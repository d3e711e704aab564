/*
 * Lookup contract for Nu_Kat entries: one entry by id, lists of children by parent, and an entry's
 * full name path.
 */
package weldalin.ecosafe.natureuser;

import weldalin.common.qualifiers.Nu_Kat;

import java.util.List;

public interface Nu_KatController {
	public Nu_Kat find(String id);
	public List<Nu_Kat> getList();
	public List<Nu_Kat> getList(String part);
	public List<Nu_Kat> getList(int part);
	public String getPathText(String id);
	public String getPathText(int id);
}
