/*
 * Maintains the TOXIC_COMBMAT table, which pairs a substance code KOD with an integer CLASS. Reads
 * turn rows into ToxicCombmat objects through initObject. insert, update and delete each run one
 * statement and then commit; if the statement or the commit fails, they roll back and rethrow as
 * DaoException. All SQL text comes from the base class, built from the table name and column lists
 * returned by the overridden getters.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.qualifiers.ToxicCombmat;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ToxicCombmatDAO extends AbstractDao {

    private static final String TABLE_NAME = "TOXIC_COMBMAT";
    private static final String[][] PK_FIELDS = {
	{"KOD", "NUMERIC(10)"}
    };
    private static final String[][] FIELDS = {
	{"CLASS", "INTEGER"}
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
     * Returns null when no row has this code; a ServiceLocatorException is wrapped in DaoException
     * like SQL errors.
     */
    public ToxicCombmat find(int code) throws DaoException {
	try {
	    PreparedStatement selectStatement = prepareStatement(getSelectSql());
	    try {
		selectStatement.setInt(1, code);
		ResultSet rs = executeQuery(selectStatement);
		if (!rs.next())
		    return null;
		return initObject(code, rs);
	    } catch (ServiceLocatorException e) {
		throw new DaoException(e);
	    } finally {
		selectStatement.close();
	    }
	} catch (SQLException e) {
	    throw new DaoException(e);
	}
    }

    /**
     * Rows come back in whatever order the base select-all SQL yields; a table with no rows gives
     * an empty list.
     */
    public List<ToxicCombmat> getList() throws DaoException {
	List<ToxicCombmat> list = new ArrayList<ToxicCombmat>();
	try {
	    PreparedStatement selectStatement = prepareStatement(getSelectAllSql());
	    try {
		ResultSet rs = executeQuery(selectStatement);
		while (rs.next()) {
		    ToxicCombmat tc = initObject(rs.getInt("KOD"), rs);
		    if (tc != null)
			list.add(tc);
		}
		return list;
	    } catch (ServiceLocatorException e) {
		throw new DaoException(e);
	    } finally {
		selectStatement.close();
	    }
	} catch (SQLException e) {
	    throw new DaoException(e);
	}
    }

    /**
     * The second constructor argument is always null here, so objects built from rows carry only
     * the code and the class.
     */
    private ToxicCombmat initObject(int code, ResultSet rs) throws DaoException, ServiceLocatorException, SQLException {
	return new ToxicCombmat(code, null, rs.getInt("CLASS"));
    }

    public boolean update(ToxicCombmat tc) throws DaoException {
	try {
	    PreparedStatement statement = prepareStatement(getUpdateSql());
	    try {
		// Binds CLASS first and KOD second, so the update SQL must set the field before matching
		// the key.
		statement.setInt(1, tc.getCl());
		statement.setInt(2, tc.getCode());
		// True only if at least one row had this code; the commit runs whether or not a row
		// changed.
		boolean result = executeUpdate(statement) > 0;
		commit();
		return result;
	    } finally {
		statement.close();
	    }
	} catch (SQLException e) {
	    rollback();
	    throw new DaoException(e);
	} catch (DaoException e) {
	    rollback();
	    throw e;
	}
    }

    public void insert(ToxicCombmat tc) throws DaoException {
	try {
	    PreparedStatement statement = prepareStatement(getInsSql());
	    try {
		// Same binding order as update: CLASS, then KOD, so the insert SQL must list CLASS before
		// KOD.
		statement.setInt(1, tc.getCl());
		statement.setInt(2, tc.getCode());
		executeUpdate(statement);
		commit();
	    } finally {
		statement.close();
	    }
	} catch (SQLException e) {
	    rollback();
	    throw new DaoException(e);
	} catch (DaoException e) {
	    rollback();
	    throw e;
	}
    }

    public boolean delete(ToxicCombmat tc) throws DaoException {
	try {
	    PreparedStatement statement = prepareStatement(getDeleteSql());
	    try {
		// Only the key is bound; false means no row had this code.
		statement.setInt(1, tc.getCode());
		boolean result = executeUpdate(statement) > 0;
		commit();
		return result;
	    } finally {
		statement.close();
	    }
	} catch (SQLException e) {
	    rollback();
	    throw new DaoException(e);
	} catch (DaoException e) {
	    rollback();
	    throw e;
	}
    }
}
