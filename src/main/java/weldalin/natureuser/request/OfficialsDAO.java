/*
 * Stores the officials attached to a nature user in SPRDOLJ, one row per official, keyed by a
 * generated numeric ID and linked to the user's code in KODP. getList reads through a prepared
 * statement cached until the connection closes. update replaces a user's whole set by deleting by
 * KODP and reinserting, and changeNuCode moves rows to a new code. executeScript adds a cascading
 * foreign key from KODP to B0002.
 */
package weldalin.natureuser.request;

import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OfficialsDAO extends AbstractDao {

	static final String TABLE_NAME = "SPRDOLJ";

	public OfficialsDAO() {
	}

	public OfficialsDAO(DbSource dbSource) {
		super(dbSource);
	}

    /**
     * The cached select statement belongs to the closed connection, so it is closed and dropped;
     * getList prepares a fresh one on its next call. Close errors are ignored because the
     * statement is discarded either way.
     */
    @Override
    public void connectionClose(ConnectionEvent e) {
    	super.connectionClose(e);
        if (selectStatement!=null)
			try {
				selectStatement.close();
			} catch (SQLException e1) {
			}
        selectStatement = null;
    }

	private static final String[][] PK_FIELDS = { 
			{ "ID", "numeric(18) not null" },
	};

	private static final String[][] FIELDS = {
			{ "KODP", "varchar(20) not null" },
			{ "KODD", "integer" },
			{ "FIO", "varchar(150)" },
			{ "NDOLJ", "varchar(150)" },
			{ "PHONE", "varchar(20)" },
			{ "FAX", "varchar(20)" },
			{ "EMAIL", "varchar(50)" }
	};

	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	public String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Because of ON UPDATE CASCADE and ON DELETE CASCADE, renaming or deleting a B0002 key updates
	 * or removes the matching official rows.
	 */
	private static final String foreignKeySql = "ALTER TABLE SPRDOLJ ADD FOREIGN KEY(KODP) REFERENCES B0002(KOD) ON UPDATE CASCADE ON DELETE CASCADE";

	/**
	 * Errors, including a failed ALTER, are printed and swallowed, so none reaches the caller as
	 * DaoException.
	 */
	@Override
	protected void executeScript() throws DaoException {
		try {
			getConnection().createStatement().execute(foreignKeySql);
			commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PreparedStatement selectStatement;
	
	/**
	 * Rows with KODD of zero or less are skipped, and update never writes such rows either.
	 */
	public List<Official> getList(String nuCode) throws SQLException, DaoException {
		List<Official> list = new ArrayList<Official>();
		if (selectStatement==null) {
			selectStatement = prepareStatement(getSelectAllSql()+" where kodp=?");
		}
		selectStatement.setString(1, nuCode);
		ResultSet rs = executeQuery(selectStatement);
		try {
			while (rs.next()) {
				int code = rs.getInt("KODD");
				if (code>0) {
					Official o = rsToOfficial(rs);
					list.add(o);
				}
			}
			return list;
		} finally {
			rs.close();
		}
	}
	
	
	public Official getOfficial(String id) throws SQLException, DaoException {
		Official official = null;
		// own statement: the cached one selects by kodp
		PreparedStatement ps = prepareStatement(getSelectAllSql()+" where ID=? ");
		try {
			ps.setString(1, id);
			ResultSet rs = executeQuery(ps);
			try {
				if (rs.next()) {
					official = rsToOfficial(rs);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return official;
	}

	private Official rsToOfficial(ResultSet rs) throws SQLException {
		// KODD is used as an index into the OfficialCode values, so a stored code outside that
		// enum's range throws ArrayIndexOutOfBoundsException.
		Official o = new Official(Official.OfficialCode.values()[rs.getInt("KODD")]);
		o.setId(rs.getString("ID"));
		o.setEmail(rs.getString("EMAIL"));
		o.setFax(rs.getString("FAX"));
		o.setName(rs.getString("FIO"));
		o.setOffice(rs.getString("NDOLJ"));
		o.setPhone(rs.getString("PHONE"));
		return o;
	}

	public void remove(String nuCode) throws SQLException, DaoException {
		String sql = "delete from "+getTableName()+" where kodp=?";
		PreparedStatement ps = prepareStatement(sql);
		try {
			ps.setString(1, nuCode);
			executeUpdate(ps);
		} finally {
			ps.close();
		}
	}

	public void insert(String nuCode, IOfficial low) throws SQLException {
	}
	
	private static int delta = 0;

	/**
	 * A null officials list leaves stored rows untouched, while an empty list deletes them all.
	 * Otherwise every row for the user is deleted and each official with a positive code is
	 * inserted. Parameters follow ID and then the FIELDS order, with text cut to each column's
	 * width.
	 */
	public void update(NatureUser nu) throws SQLException, DaoException {
		List<IOfficial> list = nu.getOfficials();
		if (list==null) return;
		remove(nu.getId());
		PreparedStatement ps = prepareStatement(getInsertSql());
		try {
			for (IOfficial o: list) {
				if (o.getCode()>0) {
					if (delta>=100)
						delta = 0;
					// IDs are the current time in milliseconds times 100 plus a counter that wraps
					// from 99 to 0, so up to 100 inserts in one millisecond get distinct values.
					// Example: at millisecond 5000 with delta 7, the ID is 500007 and delta
					// becomes 8.
					long id = System.currentTimeMillis()*100+(delta++);
					ps.setLong(1, id);
					ps.setString(2, nu.getId());
					ps.setInt(3, o.getCode());
					ps.setString(4, Utilities.truncate(o.getName(), 150));
					ps.setString(5, Utilities.truncate(o.getOffice(), 150));
					ps.setString(6, Utilities.truncate(o.getPhone(), 20));
					ps.setString(7, Utilities.truncate(o.getFax(), 20));
					ps.setString(8, Utilities.truncate(o.getEmail(), 50));
					executeUpdate(ps);
				}
			}
		} finally {
			ps.close();
		}
	}

	protected String getMaxIdSql() {
		return "select max(id) from "+getTableName();
	}

	public boolean createIfNotExists() {
		return super.createIfNotExists();
	}

    /**
     * Используется при смене кода природопользователя
     * @throws SQLException 
     * @throws DaoException 
     */
    public void changeNuCode(String oldCode, String newCode) throws SQLException, DaoException {
    	// Moves every official row of oldCode to newCode in one statement; if no row matches,
    	// nothing changes.
    	PreparedStatement ps = prepareStatement("update "+getTableName()+" set KODP=? where KODP=?");
    	try {
	    	ps.setString(1, newCode);
	    	ps.setString(2, oldCode);
	    	executeUpdate(ps);
    	} finally {
    		ps.close();
    	}
    }

}
