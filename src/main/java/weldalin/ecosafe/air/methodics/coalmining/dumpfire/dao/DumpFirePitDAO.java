/*
 * Stores dump fire entries in COALM_FIREPIT, linked to the pits master table.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

public class DumpFirePitDAO extends DumpFireDAO {

	private static final String TABLE_NAME = "COALM_FIREPIT";

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getMasterTable() {
		return DumpFirePitsDAO.TABLE_NAME;
	}

}
