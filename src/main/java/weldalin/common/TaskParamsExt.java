/*
 * TaskParams plus one free-form extData object; equals and hashCode are inherited, so extData
 * plays no part in comparisons.
 */
package weldalin.common;

/**
 * Параметры задачи с дополнительными данными вызова (например, картой параметров методики).
 */
public class TaskParamsExt extends TaskParams {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only after construction, since neither constructor takes it; an inherited clone shares
	 * this object.
	 */
	private Object extData;

	public TaskParamsExt(String regionCode, int year, int period, String nuCode) {
		super(regionCode, year, period, nuCode);
	}

	public TaskParamsExt(String[] regionCodes, boolean includeChildReg, int year, int period, String nuCode) {
		super(regionCodes, includeChildReg, year, period, nuCode);
	}

	public Object getExtData() {
		return extData;
	}

	public void setExtData(Object extData) {
		this.extData = extData;
	}
}
