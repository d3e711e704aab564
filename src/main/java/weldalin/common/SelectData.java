package weldalin.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные выбора объекта в задаче, открытой для выбора (см. {@link ISelected}): режим выбора и
 * выбранное значение или список значений.
 */
public class SelectData {

	/** Битовая маска режима выбора */
	private int selectMode;

	/**
	 * False until setOk is called; nothing here resets it.
	 */
	private boolean ok;

	private String result;

	private List<Object> resultList;

	public int getSelectMode() {
		return selectMode;
	}

	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
	}

	/** Выбор подтвержден */
	public void setOk() {
		ok = true;
	}

	public boolean isOk() {
		return ok;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Returns the stored copy, so edits to it change this object's result.
	 */
	public List<Object> getResultList() {
		return resultList;
	}

	public void setResultList(List<?> list) {
		// Copied, so later changes to the caller's list do not reach the result; null stays null.
		resultList = list == null ? null : new ArrayList<Object>(list);
	}
}
