/*
 * Loads the parameters of one substance from KLSVPAR as a map from parameter number NPAR to its
 * value VELPAR, read as a string.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.SubstanceExtParamDAO;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SubstanceParamDAO extends AbstractDao {

    private final String TABLE_NAME = "KLSVPAR";
    private final String[][] PK_FIELDS = {
	{"KOD", "NUMERIC(10)"},
	{"NPAR", "SMALLINT"}
    };
    private final String[][] FIELDS = {
	{"VELPAR", "VARCHAR(150)"},
	{"EIPAR", "TKEI"},
	{"TYP", "TN10"}
    };

    @Override
    protected String[][] getFieldsList() {
	return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() {
	return PK_FIELDS;
    }

    @Override
    protected String getTableName() {
	return TABLE_NAME;
    }

    /**
     * KOD and NPAR form the primary key, so each NPAR appears once per code and no map entry is
     * overwritten; an unknown code gives an empty map.
     */
    public Map<Integer, Object> getList(int code) throws DaoException {
	Map<Integer, Object> result = new HashMap<Integer, Object>();
	new SubstanceExtParamDAO();
	PreparedStatement selectStatement;
	try {
	    // Appends the code filter to the base select-all SQL; only KOD is bound, so all parameter
	    // rows of that substance are returned.
	    selectStatement = prepareStatement(getSelectAllSql() + " where KOD=?");
	    try {
		selectStatement.setInt(1, code);
		ResultSet rs = executeQuery(selectStatement);
		try {
		    while (rs.next()) {
			result.put(rs.getInt("NPAR"), rs.getString("VELPAR"));
		    }
		    return result;
		} finally {
		    rs.close();
		}
	    } finally {
		selectStatement.close();
	    }
	} catch (SQLException e) {
	    throw new DaoException(e);
	}
    }
}
