/*
 * Value object holding the region codes, child-region flag, year, period and nature user code that
 * a task is opened with, plus a separate updateTree flag. All constructors lead to the
 * five-argument one, which turns a null region array into an empty one. equals and hashCode use
 * the five values and ignore updateTree. Static fields hold process-wide settings: the program
 * folder, program kind, an OS flag and the current time used for licence checks.
 */
package weldalin.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Параметры, с которыми оболочка открывает задачу: выбранные регионы, год, период и код
 * природопользователя.
 */
public class TaskParams implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/** Папка программы (рабочая папка при запуске) */
	public static String APP_PATH = System.getProperty("user.dir");

	/** Вид программы (1 - Русь) */
	public static int KIND_PROG = 0;

	/**
	 * Case-insensitive test on the os.name property; it is false when the property is missing.
	 */
	public static final boolean isWindows = System.getProperty("os.name", "").toLowerCase().contains("windows");

	/** Текущее время, с которым сравниваются сроки действия лицензии (уточняется по серверу обновлений) */
	public static long CT = System.currentTimeMillis();

	/**
	 * The name of the program kind, as in its files (rus.obj, rus.chm): 1 - "rus", 2 - "riasp".
	 */
	public static String getKind() {
		switch (KIND_PROG) {
		case 1:
			return "rus";
		case 2:
			return "riasp";
		default:
			return "";
		}
	}

	private String[] regionCodes;

	private boolean includeChildReg;

	private int year;

	private int period;

	private String nuCode;

	/**
	 * Starts as true; clone copies it, but equals, hashCode and toString ignore it.
	 */
	private boolean updateTree = true;

	public TaskParams() {
		this(new String[0], false, 0, 0, null);
	}

	public TaskParams(String regionCode, int year, int period, String nuCode) {
		// A null code gives an empty array, so getRegionCode then returns null and not a
		// one-element array that holds null.
		this(regionCode == null ? new String[0] : new String[] { regionCode }, false, year, period, nuCode);
	}

	public TaskParams(String[] regionCodes, boolean includeChildReg, int year, int period) {
		this(regionCodes, includeChildReg, year, period, null);
	}

	public TaskParams(String[] regionCodes, boolean includeChildReg, int year, int period, String nuCode) {
		// Keeps regionCodes non-null, which getRegionCode, clone, hashCode and equals all depend
		// on.
		this.regionCodes = regionCodes == null ? new String[0] : regionCodes;
		this.includeChildReg = includeChildReg;
		this.year = year;
		this.period = period;
		this.nuCode = nuCode;
	}

	/**
	 * The first selected region, or null when none is selected.
	 */
	public String getRegionCode() {
		return regionCodes.length > 0 ? regionCodes[0] : null;
	}

	public String[] getRegionCodes() {
		return regionCodes;
	}

	public boolean isIncludeChildReg() {
		return includeChildReg;
	}

	public int getYear() {
		return year;
	}

	public int getPeriod() {
		return period;
	}

	public String getNuCode() {
		return nuCode;
	}

	public boolean isUpdateTree() {
		return updateTree;
	}

	public void setUpdateTree(boolean updateTree) {
		this.updateTree = updateTree;
	}

	@Override
	public Object clone() {
		try {
			TaskParams result = (TaskParams) super.clone();
			// The array is copied so that changes to the clone's region codes leave the original
			// alone; the other fields come from super.clone.
			result.regionCodes = regionCodes.clone();
			return result;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(regionCodes);
		result = 31 * result + (includeChildReg ? 1 : 0);
		result = 31 * result + year;
		result = 31 * result + period;
		result = 31 * result + (nuCode == null ? 0 : nuCode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses a getClass comparison rather than instanceof, so a TaskParamsExt never equals a
		// plain TaskParams that has the same values.
		if (obj == null || obj.getClass() != getClass())
			return false;
		TaskParams other = (TaskParams) obj;
		return Arrays.equals(regionCodes, other.regionCodes) && includeChildReg == other.includeChildReg
				&& year == other.year && period == other.period
				&& (nuCode == null ? other.nuCode == null : nuCode.equals(other.nuCode));
	}

	@Override
	public String toString() {
		// For example, regions {"A"} with child regions, year 0, period 1 and no nature user print
		// as "regions=[A]* year=0 period=1 nu=null".
		return "regions=" + Arrays.toString(regionCodes) + (includeChildReg ? "*" : "") + " year=" + year
				+ " period=" + period + " nu=" + nuCode;
	}
}
