// Stand-in for the jdbreport library's CellObject: what a template cell holds besides its text (kind, function, total, repeat).
package jdbreport.design.model;

public interface CellObject {

	/** No kind given: the same as TYPE_TEXT. */
	int TYPE_DEFAULT = 0;
	/** The text with ${..} expressions filled in. */
	int TYPE_TEXT = 1;
	/** The text as it is. */
	int TYPE_LITERAL = 2;
	/** The filled text read as a number. */
	int TYPE_NUMBER = 3;

	int TOTAL_NONE = 0;
	int TOTAL_SUM = 1;
	int TOTAL_COUNT = 2;
	int TOTAL_AVG = 3;
	int TOTAL_MIN = 4;
	int TOTAL_MAX = 5;

	String[] TOTAL_NAMES = { "", "sum", "count", "avg", "min", "max" };

	int getType();

	void setType(int type);

	/** Name of a function of the template whose result the cell shows, or null. */
	String getFunctionName();

	void setFunctionName(String name);

	/** One of TOTAL_*: the cell shows that total of its expression over the rows of its data set. */
	int getTotalFunction();

	void setTotalFunction(int function);

	/** In repeated rows, a value equal to the one above is left out. */
	boolean isNotRepeate();

	void setNotRepeate(boolean notRepeate);

	Object getValue();

	String getText();
}
