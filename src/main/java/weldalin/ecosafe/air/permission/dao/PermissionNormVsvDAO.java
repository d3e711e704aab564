/*
 * Same norm reads and writes as PermissionNormDAO, against RAZRVBR_NORMVSV.
 */
package weldalin.ecosafe.air.permission.dao;

public class PermissionNormVsvDAO extends PermissionNormDAO {

	static final String TABLE_NAME = "RAZRVBR_NORMVSV";

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

}
