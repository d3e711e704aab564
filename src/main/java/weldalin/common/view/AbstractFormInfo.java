/*
 * A base FormInfo whose defaults forbid insert and delete, report no form for any year, and return
 * null for the group name and the year list.
 */
package weldalin.common.view;

import weldalin.common.FormInfo;

public abstract class AbstractFormInfo implements FormInfo {

	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public boolean canInsert() {
		return false;
	}

	public boolean delete(int year) {
		return false;
	}

	@Override
	public String getNamegr() {
		return null;
	}

	@Override
	public int[] getYears() {
		return null;
	}

	@Override
	public boolean isExistsForm(int year) {
		return false;
	}

}
