/*
 * Checks whether table B0310, keyed by a numeric ID, holds a row for a given KODP value and NIZ
 * number; the column layout reaches AbstractDao through the three getter overrides.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PerspectiveDAO extends AbstractDao {
	static final String TABLE_NAME = "B0310";
	
    private final String[][] PK_FIELDS = {{"ID", "numeric(18)"}};

    private final String[][] FIELDS = {
    { "KODP", "VARCHAR(20) NOT NULL" }, 
    { "NIZ", "integer not null" },
    { "NZ", "VARCHAR(12)" }, 
    { "GOD", "smallint"},
    { "KOD", "smallint"},
    };

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns true when at least one row matches both KODP and NIZ. Only the presence of a first
	 * row is tested, so duplicate rows still give true and no match gives false.
	 */
	public boolean exists(String nu, int source) throws DaoException {
        try {
            PreparedStatement st = prepareStatement(new StringBuilder()
                    .append("select ID from ")
                    .append(getTableName())
                    .append(" where KODP=? and NIZ=?")
                    .toString());
            try {
                st.setString(1, nu);
                st.setInt(2, source);
                ResultSet rs = executeQuery(st);
                try {
                    return rs.next();
                } finally {
                    rs.close();
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
	}
}
