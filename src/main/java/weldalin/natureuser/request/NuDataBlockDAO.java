/*
 * Reads the NUDATA_BLOCK reference table of data blocks (integer CODE, NAME) into NuDataBlock
 * objects; AbstractDao builds its SQL from the table name and field lists returned here.
 */
package weldalin.natureuser.request;

import weldalin.common.NuDataBlock;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Доступ к справочнику блоков исходных данных.
 * <pre>
 * CODE		INTEGER PRIMARY KEY
 * NAME		VARCHAR(100)
 * </pre>
 */
public class NuDataBlockDAO  extends AbstractDao {
	private static final String TABLE_NAME = "NUDATA_BLOCK";

	private static final String[][] PK_FIELDS = { { "CODE", "integer" } };

	private static final String[][] FIELDS = {
		{ "NAME", "varchar(100)" }
	};

	public NuDataBlockDAO() {}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns every block sorted by CODE; an empty table gives an empty list, never null.
	 */
	public List<NuDataBlock> getList() throws DaoException {
		List<NuDataBlock> result = new ArrayList<NuDataBlock>();
		try {
			PreparedStatement selectStatement = prepareStatement(getSelectAllSql() + " order by CODE");
			try {
				ResultSet rs = executeQuery(selectStatement);
				while(rs.next()) {
					result.add(new NuDataBlock(rs.getInt("CODE"), rs.getString("NAME")));
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

}
