/*
 * Describes a table view with no columns: every name, type, width and code array is empty, and
 * getValue returns null. Subclasses that show data override these.
 */
package weldalin.ecosafe.air.methodics.dao;

import weldalin.ecosafe.air.methodics.AbstractPGMethodics;

public abstract class AbstractPGMethodicsDAO extends AbstractMethodicsDAO {
	
	private final String[] COLUMNNAMES = new String[0];
	private final Class<?>[] COLUMNTYPES = new Class[0];
	private final int[] COLUMN_WIDTHS = new int[0];
	public int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}

	int[] CODES_ZV = new int[0];	
	public int[] getZvCodes() {
		return CODES_ZV;
	}
	public Class<?>[] getColumnClasses() {
		return COLUMNTYPES;
	}
	public String[] getColumnNames() {
		return COLUMNNAMES;
	}
	/**
	 * Always null here. With zero columns there is no valid index to ask for.
	 */
	public Object getValue(AbstractPGMethodics calc, int columnIndex) {
		return null;
	}	
	
	
	
}
