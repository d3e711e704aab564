/*
 * Holds one form entry of a block with its program data, the years it has data for, and the
 * TaskParams supplied by setParams. showForm and delete both look up the YearInfo for the
 * requested year and build new TaskParams from that entry's region, or from the given region when
 * the year has no entry. They then ask the task shell to run the program named by getDll, using
 * prgid to view and delPrgId to delete. showReestr opens a modal registry panel and needs the view
 * to be a CommonInfoTaskView. setParams must be called before getNuCode or any of these actions,
 * and setYearsInfo before getYears.
 */
package weldalin.gias;

import weldalin.common.FormInfo;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;

public class Form implements FormInfo {

	private long code;
	private String title;
	private String dll;
	private int prgid;
	private String namegr;
	private java.util.List<YearInfo> yearsInfo;
	private TaskParams params;
	/**
	 * Program id used for deletion; a value of zero or below turns deletion off in both canDelete
	 * and delete.
	 */
	private int delPrgId;
	
	public Form(long code, String title) {
		super();
		this.code = code;
		this.title = title;
	}

	public long getCode() {
		return code;
	}

	public String toString() {
		return title;
	}

	/**
	 * @return the dll
	 */
	public String getDll() {
		return dll;
	}
	/**
	 * @param dll the dll to set
	 */
	public void setDll(String dll) {
		this.dll = dll;
	}
	
	
	
	/**
	 * @return the prgid
	 */
	public int getPrgid() {
		return prgid;
	}

	/**
	 * @param prgid the prgid to set
	 */
	public void setPrgid(int prgid) {
		this.prgid = prgid;
	}

	/**
	 * @return the namegr
	 */
	public String getNamegr() {
		return namegr;
	}

	/**
	 * @param namegr the namegr to set
	 */
	public void setNamegr(String namegr) {
		this.namegr = namegr;
	}

	public boolean canDelete() {
		if (delPrgId > 0)
			return true;
		else
			return false;
	}

	public boolean delete(TaskView taskView, int year, String reg) {
		if (delPrgId > 0) {
			YearInfo y = findYearInfo(year);
			if (y == null && !canInsert())
				return false;
			// Example: when the year has a YearInfo whose region is R1, R1 is used whatever reg
			// was passed; with no YearInfo the caller's reg is used.
			TaskParams newParams = new TaskParams((y == null)?reg:y.getReg(),year,0,getNuCode());
			return taskView.getTaskShell().showDllTask(getDll(), newParams, delPrgId, null, true);
		}
		return false;
	}

	public String getFormTitle() {
		return title;
	}

	public String getNuCode() {
		return params.getNuCode();
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#setParams(weldalin.common.TaskParams)
	 */
	public void setParams(TaskParams params) {
		this.params = params;
	}

	/**
	 * @param yearsInfo the yearsInfo to set
	 */
	public void setYearsInfo(java.util.List<YearInfo> yearsInfo) {
		this.yearsInfo = yearsInfo;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#getYears()
	 */
	public int[] getYears() {
		// Years come out in the same order as the yearsInfo list, which must already be set.
		int[] y = new int[yearsInfo.size()];
		for (int i=0;i<yearsInfo.size();i++)
			y[i] = yearsInfo.get(i).getYear();
		return y;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#isExistsForm(int)
	 */
	public boolean isExistsForm(int year) {
		// A null years list counts as no data for any year.
		if (yearsInfo != null)
			for (YearInfo y:yearsInfo) {
				if (y.getYear() == year)
					return true;
			}
		return false;
	}

	public YearInfo findYearInfo(int year) {
		if (yearsInfo != null)
			for (YearInfo y:yearsInfo) {
				if (y.getYear() == year)
					return y;
			}
		return null;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#showForm(weldalin.common.TaskView, int, java.lang.String)
	 */
	public boolean showForm(TaskView taskView, int year, String reg) {
		YearInfo y = findYearInfo(year);
		if (y == null && !canInsert())
			return false;
		TaskParams newParams = new TaskParams((y == null)?reg:y.getReg(),year,0,getNuCode());
		return taskView.getTaskShell().showDllTask(getDll(), newParams, getPrgid(), null, true);
	}

	
	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#showReestr(weldalin.common.TaskView, int, java.lang.String[])
	 */
	public boolean showReestr(TaskView taskView, int year, String[] reg) {
		TaskParams newParams = new TaskParams(reg,true,year,0,getNuCode());
		// The cast fails with ClassCastException unless the view is a CommonInfoTaskView, which
		// supplies the registry panel's data.
		GiasFormReestrPanel reestr = new GiasFormReestrPanel((CommonInfoTaskView)taskView, newParams, this);
		taskView.getTaskShell().showModal(taskView.getPanel(), reestr);
		return true;
	}

	/* (non-Javadoc)
	 * @see weldalin.common.FormInfo#canInsert()
	 */
	public boolean canInsert() {
		// Always true, so showForm and delete also run for years that have no stored entry.
		return true;
	}

	public int getDelPrgid() {
		return delPrgId;
	}

	public void setDelPrgid(int delId) {
		this.delPrgId = delId;
	}
}
