/*
 * Reuses all of the parent's union norm reading and writing against table RAZRVBR_UNION_NORMVSV.
 */
package weldalin.ecosafe.air.permission.dao;

public class PermissionUnionNormVsvDAO extends PermissionUnionNormDAO {
	static final String TABLE_NAME="RAZRVBR_UNION_NORMVSV";
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
}
