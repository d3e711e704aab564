/*
 * Stores an ordered list of survey results (a date, a condition and a performer) for each
 * PASSPORTGOU record in the PASSPORTGOUSURV table, keyed by ID plus a sequence number NUM. The
 * table layout comes from the PK_FIELDS and FIELDS arrays, which AbstractDao reads through the
 * getter overrides. executeScript adds a foreign key so that rows follow their parent's ID on
 * update and delete. update rewrites a whole list by deleting it and inserting it again, and
 * getList reads the list back ordered by NUM.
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

public class PassportGouSurveyDAO extends AbstractDao {
	static final String TABLE_NAME = "PASSPORTGOUSURV";

	private final String[][] PK_FIELDS = { { "ID", "NUMERIC(18)" },
			{ "NUM", "SMALLINT" } };

	private final String[][] FIELDS = { { "DATE1", "DATE" },
			{ "COND", "VARCHAR(512)" }, { "PERF", "VARCHAR(512)" } };

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * A failure while adding the constraint is printed and not rethrown, so setup goes on without
	 * the key.
	 */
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

	public List<PassportGou.SurveyResult> getList(long id) throws DaoException {
		List<PassportGou.SurveyResult> result = new ArrayList<PassportGou.SurveyResult>();
		try {
			// Ordering by NUM returns the results in the order update wrote them.
			PreparedStatement st = prepareStatement(getSelectAllSql()
					+ " where ID=?" + " order by NUM");
			try {
				st.setLong(1, id);
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next()) {
						result.add(rsToData(rs));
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
		return result;
	}

	/**
	 * Only the three data columns are read; ID and NUM are not set on the result.
	 */
	private PassportGou.SurveyResult rsToData(ResultSet rs) throws SQLException {
		PassportGou.SurveyResult res = new PassportGou.SurveyResult();
		res.setDate(rs.getDate("DATE1"));
		res.setCondition(rs.getString("COND"));
		res.setPerformer(rs.getString("PERF"));
		return res;
	}

	/**
	 * Replaces every stored result for the ID: all old rows go first, then each list element is
	 * inserted with NUM counting from 1, so a list of three gives NUM 1, 2 and 3. An empty list
	 * leaves no rows for the ID.
	 */
	public void update(long id, List<PassportGou.SurveyResult> list) throws DaoException {
		try {
			delete(id);
			PreparedStatement st = prepareStatement(getInsSql());
			try {
				int num = 1;
				for (PassportGou.SurveyResult res : list) {
					// The setter order assumes getInsSql lists the FIELDS columns first and then
					// ID and NUM. A null date is stored as SQL NULL.
					st.setDate(1, (res.getDate() != null) ? new Date(res.getDate().getTime()) : null);
					// Text is passed through truncate with the VARCHAR(512) width before binding.
					st.setString(2, truncate(res.getCondition(), 512));
					st.setString(3, truncate(res.getPerformer(), 512));
					st.setLong(4, id);
					st.setInt(5, num++);
					executeUpdate(st);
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
}
