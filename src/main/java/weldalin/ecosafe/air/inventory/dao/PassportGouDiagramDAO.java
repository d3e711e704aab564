/*
 * Keeps the ordered diagram list of one passport in PASSPORTGOUDIAG, keyed by the passport ID plus
 * a position NUM. update replaces the whole list: it deletes every row for the ID and inserts each
 * entry with NUM counting from 1. getList reads the rows back ordered by NUM, so list order
 * survives a save and load. update and delete do not commit; the caller's commit or rollback
 * decides, as in PassportGouDAO.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PassportGou;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PassportGouDiagramDAO extends AbstractDao {

	static final String TABLE_NAME = "PASSPORTGOUDIAG";

	/**
	 * NUM holds an entry's position within one passport, so ID plus NUM is unique per row.
	 */
	private final String[][] PK_FIELDS = new String[][] {
			{"ID", "NUMERIC(18)"},
			{"NUM","SMALLINT"}
	};

	private final String[][] FIELDS = new String[][] {
			{"NAME", "VARCHAR(512)"},
			{"NUMBERS", "VARCHAR(512)"}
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
		// Adds a foreign key from ID to the passport table with cascading update and delete.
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
			// Failures are printed and not rethrown, so table setup carries on.
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	public List<PassportGou.Diagram> getList(long id) throws DaoException {
		List<PassportGou.Diagram> result = new ArrayList<PassportGou.Diagram>();
		try {
			// Ordering by NUM returns the entries in the order they were saved.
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
	 * For a list of three diagrams this writes rows with NUM 1, 2 and 3; an empty list leaves no
	 * rows for the ID.
	 */
	public void update(long id, List<PassportGou.Diagram> list) throws DaoException {
		try {
			delete(id);
			PreparedStatement stat = prepareStatement(getInsSql());
			try {
				int i = 1;
				for (PassportGou.Diagram iw : list) {
					// The parameter order is the FIELDS columns first, then ID and NUM.
					stat.setString(1, truncate(iw.getName(), 512));
					stat.setString(2, truncate(iw.getNumbers(), 512));
					stat.setLong(3, id);
					stat.setInt(4, i++);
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
	 * ID and NUM are not copied into the entry; its position is carried by list order.
	 */
	private PassportGou.Diagram rsToData(ResultSet rs) throws SQLException {
		final PassportGou.Diagram wi = new PassportGou.Diagram();
		wi.setName(rs.getString("NAME"));
		wi.setNumbers(rs.getString("NUMBERS"));
		return wi;
	}

}
