/*
 * Holds attribute-name constants for XML records and a method that appends an object's XML markup
 * to a buffer supplied by the caller.
 */
package weldalin.common;

public interface XMLWriten {
	public static final String CHANGE_TIME = "changeTime";
	public static final String CHANGER = "changer";
	public static final String CREATE_TIME = "createTime";
	public static final String CREATOR = "creator";
	public static final String KIND = "kind";
	public static final String SOURCES = "sources";
	public static final String REGION = "region";
	public static final String NU_CODE = "nuCode";
	public static final String YEAR = "year";
	public static final String PERIOD = "period";
	/**
	 * Запись будет дополнять информацию 
	 * об объкте XML-оформлением
	 * @param xml
	 */
	public void toXML(StringBuffer xml);
}
