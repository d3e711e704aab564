/*
 * Reuses NormSPDao's columns, mapping and methods, pointed at NORMVSVTABLE through getTableName.
 */
package weldalin.ecosafe.air.inventory.dao;

public class NormVsvDAO extends NormSPDao {


	private final String TABLE_NAME = "NORMVSVTABLE";
	
	protected String getTableName() {
		return TABLE_NAME;
	}
}
