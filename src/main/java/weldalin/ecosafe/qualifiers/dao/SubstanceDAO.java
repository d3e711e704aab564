/*
 * Reads substance records from the KLSV table. getList loads every code and short name, ordered by
 * code. find loads one row by its numeric code into a full details object. The table name and
 * column layout reach the base class through the three overridden getters, and the base class
 * builds from them the select SQL that find uses.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.ISubstance;
import weldalin.common.SubstanceShort;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.qualifiers.SubstanceDetails;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubstanceDAO extends AbstractDao {

    private final String TABLE_NAME = "KLSV";
    private final String[][] PK_FIELDS = {
	{"KOD", "NUMERIC(10)"}
    };
    private final String[][] FIELDS = {
	{"NAME", "VARCHAR(100)"},
	{"PNAME", "VARCHAR(3000)"},
	{"FORM", "VARCHAR(30)"},
	{"CAS", "VARCHAR(11)"},
	{"SINON", "VARCHAR(150)"},
	{"TEKIP", "NUMERIC(11,5)"}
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
     * Returns an empty list, not null, when the table has no rows; each SubstanceShort holds only
     * KOD and NAME.
     */
    public List<ISubstance> getList() throws DaoException {
	List<ISubstance> result = new ArrayList<ISubstance>();
	PreparedStatement selectAllStatement;
	try {
	    selectAllStatement =
		    prepareStatement("select KOD, NAME from " + getTableName() + " order by KOD");
	    try {
		ResultSet rs = executeQuery(selectAllStatement);
		try {
		    while (rs.next())
			result.add(new SubstanceShort(rs.getInt("KOD"), rs.getString("NAME")));
		    return result;
		} finally {
		    rs.close();
		}
	    } finally {
		selectAllStatement.close();
	    }
	} catch (SQLException e) {
	    throw new DaoException(e);
	}
    }

    public SubstanceDetails find(int code) throws DaoException {
	try {
	    // Only one parameter, the code, is bound below, so the base select SQL is expected to
	    // filter on the key KOD alone.
	    PreparedStatement selectStatement = prepareStatement(getSelectSql());
	    try {
		selectStatement.setInt(1, code);
		ResultSet rs = executeQuery(selectStatement);
		try {
		    if (rs.next()) {
			SubstanceDetails result = new SubstanceDetails(code, rs.getString("NAME"));
			result.setFullName(rs.getString("PNAME"));
			result.setFormula(rs.getString("FORM"));
			result.setCas(rs.getString("CAS"));
			result.setSynonym(rs.getString("SINON"));
			// JDBC getDouble yields 0 for a NULL column, so a missing TEKIP is stored in the
			// details as 0.
			result.setTempBoil(rs.getDouble("TEKIP"));
			return result;
		    }
		} finally {
		    rs.close();
		}
	    } finally {
		selectStatement.close();
	    }
	    // Reached only when no row matched; the result set and statement have already been closed
	    // by the finally blocks.
	    return null;
	} catch (SQLException e) {
	    throw new DaoException(e);
	}
    }
}
