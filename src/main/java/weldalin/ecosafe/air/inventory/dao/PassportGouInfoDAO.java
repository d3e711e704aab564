/*
 * Keeps the ordered repair and work history of one passport in PASSPORTGOUINFO, keyed by the
 * passport ID plus a position NUM. update replaces the whole history: it deletes all rows for the
 * ID and inserts each entry with NUM counting from 1. getList returns the rows ordered by NUM, so
 * saved order is kept. Dates are converted between java.sql.Date and the entry's date through
 * milliseconds. Data changes here are not committed; PassportGouDAO commits or rolls back around
 * them.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PassportGou;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PassportGouInfoDAO extends AbstractDao {

	static final String TABLE_NAME = "PASSPORTGOUINFO";

	/**
	 * ID plus the 1-based position NUM forms the key, so one passport can hold many entries.
	 */
	private final String[][] PK_FIELDS = new String[][] {
			{"ID", "NUMERIC(18)"},
			{"NUM","SMALLINT"}
	};

	private final String[][] FIELDS = new String[][] {
			{"DATE1","DATE"},
			{"KIND", "VARCHAR(512)"},
			{"DEVICE", "VARCHAR(512)"},
			{"DEFECT", "VARCHAR(512)"},
			{"CAUSE", "VARCHAR(512)"},
			{"EXECUTION", "VARCHAR(512)"}
	};

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * @see weldalin.common.dao.jdbc.AbstractDao#executeScript()
	 */
	protected void executeScript() {
		// Links ID to the passport table with cascading update and delete, so deleting a passport
		// through the database also clears its history.
		createForeignKey();
	}

	protected void createForeignKey() {
		try {
    		String foreignKeys = "alter table "+ getTableName() +" add foreign key(ID) references "+ PassportGouDAO.TABLE_NAME 
    				+"(ID) on update cascade on delete cascade";

    		Statement stat = getConnection().createStatement();
    		stat.execute(foreignKeys);
    		
    		commit();
		} catch (SQLException e) {
			// Errors are printed and swallowed, so setup continues even if the key cannot be
			// added.
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public List<PassportGou.InfoWork> getList(long id) throws DaoException {
		List<PassportGou.InfoWork> result = new ArrayList<PassportGou.InfoWork>();
		try {
			// Ordering by NUM gives the entries back in their saved order.
			PreparedStatement stat = prepareStatement(getSelectAllSql()+" where ID=? order by NUM");
			try {
				stat.setLong(1, id);
				ResultSet rs = executeQuery(stat);
				try {
					while (rs.next()) {
						result.add(rsToData(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	/**
	 * Deleting first means entries dropped from the list disappear; a list of two entries is
	 * written as NUM 1 and 2 regardless of the NUM values stored before.
	 */
	public void update(long id, List<PassportGou.InfoWork> list) throws DaoException {
		try {
			delete(id);
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				int i = 1;
				for (PassportGou.InfoWork iw : list) {
					// A null date is bound as SQL NULL; otherwise its millisecond time becomes a
					// java.sql.Date.
					stat.setDate(1, (iw.getDate() != null) ? new Date(iw.getDate().getTime()) : null);
					stat.setString(2, truncate(iw.getRepairKind(), 512));
					stat.setString(3, truncate(iw.getDeviceName(), 512));
					stat.setString(4, truncate(iw.getDefect(), 512));
					stat.setString(5, truncate(iw.getCause(), 512));
					stat.setString(6, truncate(iw.getExecution(), 512));
					// ID and NUM come after the six FIELDS columns, matching the insert
					// statement's parameter order.
					stat.setLong(7, id);
					stat.setInt(8, i++);
					executeUpdate(stat);
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void delete(long id) throws DaoException {
		try {
			PreparedStatement delStat = prepareStatement("delete from " + getTableName() + " where ID=?");
			try {
				delStat.setLong(1, id);
				delStat.execute();
			} finally {
				delStat.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Only the data columns are mapped; ID and NUM are not copied into the entry.
	 */
	private PassportGou.InfoWork rsToData(ResultSet rs) throws SQLException {
		final PassportGou.InfoWork wi = new PassportGou.InfoWork();
		wi.setDate(rs.getDate("DATE1"));
		wi.setRepairKind(rs.getString("KIND"));
		wi.setDeviceName(rs.getString("DEVICE"));
		wi.setDefect(rs.getString("DEFECT"));
		wi.setCause(rs.getString("CAUSE"));
		wi.setExecution(rs.getString("EXECUTION"));
		return wi;
	}

}
