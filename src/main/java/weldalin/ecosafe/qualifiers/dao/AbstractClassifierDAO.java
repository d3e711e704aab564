/*
 * Holds a ClassifierInfo given at construction and answers the AbstractDao table-description hooks
 * with null for the key fields, the other fields and the table name.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.gias.qualifiers.ClassifierInfo;

import org.firebirdsql.jdbc.FBDatabaseMetaData;

public class AbstractClassifierDAO extends AbstractDao {
	
	private ClassifierInfo info;
	private FBDatabaseMetaData md;
	
	public AbstractClassifierDAO(ClassifierInfo info) {
		this.info = info;
	}

	protected String[][] getPkFieldsList() {
		return null;
	}

	protected String[][] getFieldsList() {
		return null;
	}

	protected String getTableName() {
		return null;
	}

}
