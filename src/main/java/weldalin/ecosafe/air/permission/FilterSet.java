/*
 * Keeps selection state for pollutant filtering: a list of PG_ZV entries, a list of danger classes
 * and an on switch, and marks itself dirty whenever a list is changed through its methods. The
 * check methods tell whether an item passes, and every item passes while the set is off.
 */
package weldalin.ecosafe.air.permission;

import weldalin.common.data.PG_ZV;

import java.util.ArrayList;
import java.util.List;

public class FilterSet {

	private boolean on = true;

	private List<PG_ZV> pgList;
	private List<Integer> dangerList;
	private List<Integer> normCheckList;

	private boolean dirty;

	public FilterSet() {
		super();
		pgList = new ArrayList<PG_ZV>();
		dangerList = new ArrayList<Integer>();
		normCheckList = new ArrayList<Integer>();
	}

	public boolean isOn() {
		return on;
	}

	public void on() {
		on = true;
	}

	public void off() {
		this.on = false;
	}

	public List<PG_ZV> getPgList() {
		return pgList;
	}

	public void setPgList(List<PG_ZV> zvList) {
		this.pgList = zvList;
		setDirty();
	}

	public void add(PG_ZV zv) {
		// Adds zv only when checkPg is false, so while the set is off nothing is added, yet dirty
		// is still set.
		if (!checkPg(zv)) {
			pgList.add(zv);
		}
		setDirty();
	}

	public void remove(PG_ZV zv) {
		pgList.remove(zv);
		setDirty();
	}

	public boolean checkPg(PG_ZV zv) {
		if (on) {
			return pgList.contains(zv);
		} else {
			return true;
		}
	}

	public boolean isPngCheck() {
		if (pgList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDangerCheck() {
		if (dangerList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFilterCheck() {
		// True only while on and with at least one of the greenhouse-gas or danger lists
		// non-empty.
		if (on && (pgList.size() > 0 || dangerList.size() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public List<Integer> getDangerList() {
		return dangerList;
	}

	public void setDangerList(List<Integer> list) {
		this.dangerList = list;
		setDirty();
	}

	public void switchDanger(int i) {
		// Toggles through checkDanger, so while the set is off, or for class 0 with an empty list,
		// it takes the remove branch instead of adding.
		if (!checkDanger(i)) {
			dangerList.add(new Integer(i));
		} else {
			// The boxed Integer selects List.remove(Object); a plain int would remove by index.
			dangerList.remove(new Integer(i));
		}
		setDirty();
	}

	public void removeDanger(int i) {
		dangerList.remove(new Integer(i));
		setDirty();
	}

	public boolean checkDanger(int dangerClass) {
		if (on) {
			// Class 0 passes only when no danger class is selected; any other class passes only
			// when it is in the list.
			if (dangerClass == 0) {
				if (dangerList.size() == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return dangerList.contains(new Integer(dangerClass));
			}
		} else {
			return true;
		}
	}

	public void pngClear() {
		pgList.clear();
		setDirty();
	}

	public void dangerClear() {
		dangerList.clear();
		setDirty();
	}

	public void allClear() {
		pngClear();
		dangerClear();
	}

	public boolean isDirtyFilter() {
		return dirty;
	}

	public void setDirty() {
		this.dirty = true;
	}

	public void resetDirty() {
		this.dirty = false;
	}
}
