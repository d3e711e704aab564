/*
 * Links a nature user's code (KODP) to its region codes (NGDU) in SPISOKKR, one row per pair, with
 * both columns forming the key. getRegionCodes reuses a prepared statement cached until the
 * connection closes. update compares the regions the user should have with the stored ones and
 * inserts or deletes only the differences. executeScript adds a cascading foreign key from KODP to
 * B0002, and changeNuCode moves all of a user's rows to a new code.
 */
package weldalin.natureuser.request;

import weldalin.common.INatureUser;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RegionsDAO extends AbstractDao {

	public static final String TABLE_NAME = "SPISOKKR";

	public RegionsDAO() {
	}

	public RegionsDAO(DbSource dbSource) {
		super(dbSource);
	}

    /**
     * The cached select is closed and cleared along with its connection, so getRegionCodes
     * prepares it again on the next call.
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
			{ "KODP", "varchar(20) not null" },
			{ "NGDU", "varchar(18) not null" },
	};

	/**
	 * No non-key columns: each row is just the pair, so every insert binds two parameters.
	 */
	private static final String[][] FIELDS = { };

	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	public String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	private static final String foreignKeySql = "ALTER TABLE SPISOKKR ADD FOREIGN KEY(KODP) REFERENCES B0002(KOD) ON UPDATE CASCADE ON DELETE CASCADE";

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
	 * Returns NGDU values in the order the database gives them; an unknown code gives an empty
	 * list.
	 */
	public List<String> getRegionCodes(String nuCode) throws SQLException, DaoException {
		List<String> list = new ArrayList<String>();
		if (selectStatement==null) {
			String sql = "select NGDU from "+getTableName()+" where KODP=?";
			selectStatement = prepareStatement(sql);
		}
		selectStatement.setString(1, nuCode);
		ResultSet rs = executeQuery(selectStatement);
		try {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} finally {
			rs.close();
		}
	}

	public void remove(String nuCode) throws SQLException, DaoException {
		String sql = "delete from "+getTableName()+" where KODP=?";
		PreparedStatement ps = prepareStatement(sql);
		try {
			ps.setString(1, nuCode);
			executeUpdate(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds the two key columns in PK_FIELDS order, code then region, to remove a single pair.
	 */
	public void remove(String nuCode, String region) throws SQLException, DaoException {
		PreparedStatement ps = prepareStatement(getDeleteSql());
		try {
			ps.setString(1, nuCode);
			ps.setString(2, region);
			executeUpdate(ps);
		} finally {
			ps.close();
		}
	}
	
	public void insert(String nuCode, String region) throws SQLException, DaoException {
		PreparedStatement ps = prepareStatement(getInsertSql());
		try {
			ps.setString(1, nuCode);
			ps.setString(2, region);
			executeUpdate(ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * Inserts every listed region with no comparison to stored rows, unlike update, which inserts
	 * only missing pairs. A null list does nothing.
	 */
	public void insert(INatureUser nu) throws SQLException, DaoException {
		List<String> list = nu.getRegionCodes();
		if (list==null) return;
		PreparedStatement ps = prepareStatement(getInsertSql());
		try {
			for (String region: list) {
				ps.setString(1, nu.getId());
				ps.setString(2, region);
				executeUpdate(ps);
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * A null list leaves regions unchanged, while an empty list removes every stored region.
	 * Example: stored [A, B] and wanted [B, C] insert C, then remove A, leaving B alone. Each
	 * insert and remove prepares its own statement.
	 */
	public void update(INatureUser nu) throws SQLException, DaoException {
		List<String> newList = nu.getRegionCodes();
		if (newList==null) return;
		List<String> list = getRegionCodes(nu.getId());
		for (String region: newList) {
			if (list.indexOf(region)<0) {
				insert(nu.getId(), region);
			}
		}
		for (String region: list) {
			if (newList.indexOf(region)<0) {
				remove(nu.getId(), region);
			}
		}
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
    	// Rewrites KODP on all region rows of oldCode in one statement.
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
