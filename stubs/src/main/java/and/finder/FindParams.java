// Stand-in for the and library's FindParams: what to search and how (direction, scope, case, columns, wrapping).
package and.finder;

public class FindParams {

	/** Search forward from the current place. */
	public static final int FORWARD = 1;
	/** Search backward from the current place. */
	public static final int BACKWARD = -1;

	/** Scope 0: from the beginning; otherwise from the current place. */
	public static final int SCOPE_ALL = 0;
	public static final int SCOPE_CURRENT = 1;

	private String findText;
	private int direction;
	private int scope;
	private boolean incremental;
	private boolean caseSensitive;
	private boolean allColumn = true;
	private int column = -1;
	private boolean wrapSearch;

	/**
	 * @param direction 1 forward, -1 backward, 0 from the current place itself
	 * @param scope 0 from the beginning, otherwise from the current place
	 * @param incremental the search follows the typing
	 */
	public FindParams(String findText, int direction, int scope, boolean incremental) {
		this.findText = findText;
		this.direction = direction;
		this.scope = scope;
		this.incremental = incremental;
	}

	public FindParams(String findText, int direction, int scope, boolean incremental,
			boolean caseSensitive, boolean allColumn) {
		this(findText, direction, scope, incremental);
		this.caseSensitive = caseSensitive;
		this.allColumn = allColumn;
	}

	public String getFindText() {
		return findText;
	}

	public int getDirection() {
		return direction;
	}

	public int getScope() {
		return scope;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/** All columns are searched, otherwise only {@link #getColumn()}. */
	public boolean isAllColumn() {
		return allColumn;
	}

	public int getColumn() {
		return column;
	}

	/** Searches only this column (all columns for a negative one). */
	public void setColumn(int column) {
		this.column = column;
		this.allColumn = column < 0;
	}

	/** At the end the search goes on from the beginning (or at the beginning from the end). */
	public boolean isWrapSearch() {
		return wrapSearch;
	}

	public void setWrapSearch(boolean wrapSearch) {
		this.wrapSearch = wrapSearch;
	}

	/** Whether the text matches the search text (as a part of it). */
	public boolean matches(String text) {
		if (text == null || findText == null) {
			return false;
		}
		if (caseSensitive) {
			return text.contains(findText);
		}
		return text.toLowerCase().contains(findText.toLowerCase());
	}
}
