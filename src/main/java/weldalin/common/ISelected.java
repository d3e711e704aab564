/*
 * Contract for a component that holds a SelectData and reports whether selection is enabled.
 */
package weldalin.common;

public interface ISelected {
	/**
	 * Action names associated with selection events.
	 */
	String SELECT_ACTION = "end_select";
	String MARK_ACTION = "mark";
	String MARK_ALL_ACTION = "markall";

	void setSelectData(SelectData selectData);
	SelectData getSelectData();
	boolean isSelectabled();
}
