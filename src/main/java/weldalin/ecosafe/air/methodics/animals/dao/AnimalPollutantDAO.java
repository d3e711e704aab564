/*
 * Reads and writes the ANIMALS_POLLUTANT rows, which hold one pollutant's cold, transitional and
 * warm values per emission source. Rows are keyed by pollutant code plus source ID. getList maps
 * each row through rsToObject into an AnimalPollutant attached to the given source. insert writes
 * a whole list and delete removes all rows of one source. executeScript adds a cascading foreign
 * key to ANIMALS_SOURCE.
 */
package weldalin.ecosafe.air.methodics.animals.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.methodics.animals.AnimalPollutant;
import weldalin.ecosafe.air.methodics.animals.EmissionSource;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AnimalPollutantDAO extends AbstractDao {

	private static final String TABLE_NAME = "ANIMALS_POLLUTANT";

	/**
	 * Because the key is the pollutant code plus the source ID, each code can appear at most once
	 * per source.
	 */
	private static final String[][] PK_FIELDS = { { "CODE", "INTEGER" },
			{ "ID", "INTEGER" } };

	/**
	 * Insert bind positions 3 to 6 follow this order, right after the two key columns.
	 */
	private static final String[][] FIELDS = {{"COLD", "DOUBLE PRECISION"}, 
		{"NAME", "VARCHAR(250)"},
		{"TRANSITIVE", "DOUBLE PRECISION"},
		{"WARM", "DOUBLE PRECISION"}};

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

	@Override
	protected void executeScript() {

		try {
			// With cascading, deleting or re-keying a source row also deletes or updates its
			// pollutant rows. Errors are rolled back and printed, not thrown.
			String sql = "alter table " + getTableName() + " add "
					+ "foreign key(ID) references "
					+ "ANIMALS_SOURCE"
					+ "(ID) on update cascade on delete cascade";
			Statement st = getConnection().createStatement();
			st.execute(sql);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e1) {
			rollback();
			e1.printStackTrace();
		}

	}

	public List<AnimalPollutant> getList(EmissionSource er) throws DaoException {

		List<AnimalPollutant> list = new ArrayList<AnimalPollutant>();

		try {
			// ID alone selects every pollutant of the given source. There is no order clause.
			String sql = getSelectAllSql() + " where ID=?";
			PreparedStatement pst = prepareStatement(sql);

			try {
				pst.setInt(1, er.getId());
				ResultSet rs = executeQuery(pst);

				while (rs.next()) {
					list.add(rsToObject(rs, er));
				}

			} finally {
				pst.close();
			}

		} catch (SQLException ex) {
			throw new DaoException(ex);
		}

		return list;
	}

	private AnimalPollutant rsToObject(ResultSet rs, EmissionSource er)
			throws SQLException {
		AnimalPollutant p = new AnimalPollutant(er, Integer.valueOf(rs.getInt("CODE")),
				rs.getString("NAME"));

		// getDouble returns 0.0 for a SQL NULL, so missing values read as zero.
		p.setCold(rs.getDouble("COLD"));
		p.setTransitive(rs.getDouble("TRANSITIVE"));
		p.setWarm(rs.getDouble("WARM"));

		return p;
	}

	public void delete(int id) throws DaoException {
		try {
			// Removes every pollutant row that belongs to the given source id, not just a single
			// pollutant.
			String sql = "delete from " + getTableName() + " where id=?";
			PreparedStatement pst = prepareStatement(sql);

			try {
				pst.setInt(1, id);
				executeUpdate(pst);
			} finally {
				pst.close();
			}

		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}

	public void insert(List<AnimalPollutant> list) throws DaoException {
		try {
			String sql = getInsertSql();
			PreparedStatement pst = prepareStatement(sql);
			try {
				// The statement is executed once per element, so an empty list runs nothing.
				// Positions 1 and 2 carry the key columns, and 3 to 6 carry the fields in declared
				// order.
				for (AnimalPollutant p : list) {
					pst.setInt(1, p.getCode());
					pst.setInt(2, p.getId());
					
					pst.setDouble(3, p.getCold());
					pst.setString(4, p.getName());
					pst.setDouble(5, p.getTransitive());
					pst.setDouble(6, p.getWarm());
					
					executeUpdate(pst);
				}
			} finally {
				pst.close();
			}

		} catch (SQLException ex) {
			throw new DaoException(ex);
		}

	}

}
