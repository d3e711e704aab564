/*
 * Stores dump fire entries in COALM_FIRERIP, linked to the rips master table.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

public class DumpFireRipDAO extends DumpFireDAO {

	private static final String TABLE_NAME = "COALM_FIRERIP";		

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getMasterTable() {
		return DumpFireRipsDAO.TABLE_NAME;
	}

}
