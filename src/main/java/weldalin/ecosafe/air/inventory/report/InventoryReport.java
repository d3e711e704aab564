/*
 * Holds one inventory report header for a nuCode, plus a map of detail rows keyed by an integer
 * index that is created on first use. Header setters mark the object dirty through the base class.
 * isDirty also returns true when any detail is dirty, new or deleted, so a change at either level
 * needs a save.
 */
package weldalin.ecosafe.air.inventory.report;

import weldalin.common.BaseDirtyMarker;

import and.swing.Date;

import java.util.HashMap;
import java.util.Map;

public class InventoryReport extends BaseDirtyMarker {
	/**
	 * An id of 0 means the report is not stored yet; InventoryReportDAO.save inserts in that case
	 * and updates otherwise.
	 */
	private long id = 0;
	private String nuCode;
	private Date createDate;
	private Date changeDate;
	private String creator;
	private String changer;
	private String name;
	private Map<Integer, InventoryReportDetails> reportMap;
	/**
	 * Becomes true through setReportList or setReportDetailsLoad and is never set back to false
	 * here.
	 */
	private boolean reportDetailsLoad = false;

	
	public InventoryReport(String nuCode) {
		super();
		this.nuCode = nuCode;
		this.createDate = new Date();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
		setDirty();
	}

	public String getNuCode() {
		return nuCode;
	}

	public void setNuCode(String nuCode) {
		this.nuCode = nuCode;
		setDirty();
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
		setDirty();
	}

	public Date getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(Date changeDate) {
		this.changeDate = changeDate;
		setDirty();
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
		setDirty();
	}

	public String getChanger() {
		return changer;
	}

	public void setChanger(String changer) {
		this.changer = changer;
		setDirty();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setDirty();
	}

	public Map<Integer, InventoryReportDetails> getReportList() {
		// The new map is stored in the field, so callers always get a non-null map and entries
		// they add are kept.
		if (reportMap == null) {
			reportMap = new HashMap<>();
		}
		return reportMap;
	}

	public void setReportList(Map<Integer, InventoryReportDetails> reportList) {
		// Replacing the map does not call setDirty, so afterwards only the details' own flags can
		// make the report dirty.
		this.reportMap = reportList;
		reportDetailsLoad = true;
	}

	public boolean isReportDetailsLoad() {
		return reportDetailsLoad;
	}

	public void setReportDetailsLoad() {
		this.reportDetailsLoad = true;
	}

	@Override
	public boolean isDirty() {
		boolean result = super.isDirty();
		if(result) {
			return true;
		}
		// A null map means the details were never touched, so only the header flag counts.
		if(reportMap != null) {
			for (InventoryReportDetails item : reportMap.values()) {
				if(item.isDirty() || item.isNew() || item.isDeleted()) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Returns the largest key plus one. For example, keys {1, 4, 2} give 5, and an empty map gives
	 * 1. Keys at or below 0 are ignored because the maximum starts at 0. Calling this also creates
	 * the map if it is missing.
	 */
	public int getNextIndex() {
		int mIndex = 0;
		for (Integer item : getReportList().keySet()) {
			if (item > mIndex)
				mIndex = item.intValue();
		}
		return mIndex + 1;
    }
		
}
