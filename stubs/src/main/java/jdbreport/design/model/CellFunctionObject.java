// Stand-in for the jdbreport library's CellFunctionObject: a named function of a template, an expression that cells call by name.
package jdbreport.design.model;

import java.io.Serializable;

/**
 * A function is an expression text like the text of a cell ({@code ${polls.mass} т}); a cell that
 * names it shows its result. The built-in function {@value #ROW_NUMBER} gives the number of the
 * row within its data set, from 1.
 */
public class CellFunctionObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String ROW_NUMBER = "rownum";

	private String name;
	private String text;

	public CellFunctionObject(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
