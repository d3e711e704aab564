/*
 * Stores up to fifteen working-index entries (three measures and two dates) per PASSPORTGOU record
 * in PASSPORTGOUWI, with NUM holding each entry's array slot. As with the survey table, the schema
 * comes from PK_FIELDS and FIELDS, and executeScript links ID to PASSPORTGOU with cascading update
 * and delete. update clears the ID and then writes only the non-null slots. getList rebuilds a
 * fifteen-slot array, puts each row back at its NUM and fills the gaps with blank entries.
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

public class PassportGouWiDAO extends AbstractDao {
	static final String TABLE_NAME = "PASSPORTGOUWI";

	private final String[][] PK_FIELDS = { { "ID", "NUMERIC(18)" },
			{ "NUM", "SMALLINT" } };

	private final String[][] FIELDS = { { "PROJECT", "DOUBLE PRECISION" },
			{ "ABERRANCE", "DOUBLE PRECISION" },
			{ "CUSTOMIZING", "DOUBLE PRECISION" }, { "DATE1", "DATE" },
			{ "DATE2", "DATE" } };

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected void executeScript() {
		createForeignKey();
	}

	protected void createForeignKey() {
		try {
			String sql = new StringBuilder()
					.append("alter table ")
					.append(getTableName())
					.append(" add foreign key(ID) references ")
					.append("PASSPORTGOU")
					.append("(ID) on update cascade on delete cascade")
					.toString();
			Statement st = this.getConnection().createStatement();
			st.execute(sql);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every element of the returned array is non-null, because slots without a row get a new
	 * default WorkingIndex.
	 */
	public PassportGou.WorkingIndex[] getList(long id) throws DaoException {
		PassportGou.WorkingIndex[] result = new PassportGou.WorkingIndex[15];
		try {
			PreparedStatement st = prepareStatement(getSelectAllSql()
					+ " where ID=?" + " order by NUM");
			try {
				st.setLong(1, id);
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next()) {
						int num = rs.getInt("NUM");
						// NUM is used directly as the array index, so stored values must lie in
						// 0..14; any other value raises ArrayIndexOutOfBoundsException.
						result[num] = rsToData(rs);
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}

		for (int i = 0; i < result.length; i++) {
			if (result[i] == null) {
				result[i] = new PassportGou.WorkingIndex();
			}
		}

		return result;
	}

	/**
	 * The array index becomes NUM. For example, if slots 0 and 3 are filled and the rest are null,
	 * two rows are stored with NUM 0 and 3, and reading back gives those two entries plus 13 blank
	 * ones.
	 */
	public void update(long id, PassportGou.WorkingIndex[] list) throws DaoException {
		try {
			delete(id);
			PreparedStatement st = prepareStatement(getInsSql());
			try {
				for (int i = 0; i < list.length; i++) {
					if (list[i] != null) {
						st.setDouble(1, list[i].getProject());
						st.setDouble(2, list[i].getAberrance());
						st.setDouble(3, list[i].getCustomizing());
						st.setDate(4, (list[i].getDate1() != null) ? new Date(list[i].getDate1().getTime()) : null);
						st.setDate(5, (list[i].getDate2() != null) ? new Date(list[i].getDate2().getTime()) : null);
						st.setLong(6, id);
						// The setter order assumes the insert lists PROJECT, ABERRANCE,
						// CUSTOMIZING, DATE1 and DATE2, then ID and NUM.
						st.setInt(7, i);
						executeUpdate(st);
					}
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void delete(long id) throws DaoException {
		try {
			PreparedStatement st = prepareStatement("delete from " + getTableName()
					+ " where ID=?");
			try {
				st.setLong(1, id);
				st.execute();
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * getDouble yields 0 for SQL NULL, so a missing measure reads back as 0.
	 */
	private PassportGou.WorkingIndex rsToData(ResultSet rs) throws SQLException {
		PassportGou.WorkingIndex res = new PassportGou.WorkingIndex();
		res.setAberrance(rs.getDouble("ABERRANCE"));
		res.setProject(rs.getDouble("PROJECT"));
		res.setCustomizing(rs.getDouble("CUSTOMIZING"));
		res.setDate1(rs.getDate("DATE1"));
		res.setDate2(rs.getDate("DATE2"));
		return res;
	}
}
