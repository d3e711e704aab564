/*
 * AbstractDao subclass whose table name, key fields and field list are all null.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;

public class PGSvodDAO extends AbstractDao{

	@Override
	protected String[][] getPkFieldsList() {
		return null;
	}

	@Override
	protected String[][] getFieldsList() {
		return null;
	}

	@Override
	protected String getTableName() {
		return null;
	}

}
