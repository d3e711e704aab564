/*
 * Reads and writes HOTBEDGASSURGE rows grouped by ID through prepared statements and never
 * commits, leaving transaction control to the caller. SQLException and DaoException propagate to
 * the caller, and each statement is closed in a finally block.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.hotbedgas.entity.HotbedGasSurge;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class HotbedGasSurgeDAO extends AbstractDao {
	private static final String TABLE_NAME = "HOTBEDGASSURGE";
	/**
	 * The composite key is ID, CODE and KIND; insert binds the key first and then these fields in
	 * this order.
	 */
	private static final String[][] PK_FIELDS = {{"ID", "INTEGER"}, {"CODE", "INTEGER"}, {"KIND", "INTEGER"}};
	private static final String[][] FIELDS = { {"CODE2", "INTEGER"}, {"KF", "DOUBLE PRECISION"}, {"KF2", "DOUBLE PRECISION"},
			{"KF3", "DOUBLE PRECISION"}, {"QUANTITY", "DOUBLE PRECISION"}};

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
	 * Deletes every row with this id, whatever its code and kind.
	 */
	public void remove(int id) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement(new StringBuilder("delete from ").append(getTableName())
				.append(" where id=?").toString());
		try {
			statement.setInt(1, id);
			executeUpdate(statement);
		}
		finally {
			statement.close();
		}
	}

	public void insert(HotbedGasSurge surge) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement(getInsertSql());
		try {
			statement.setInt(1, surge.getId());
			statement.setInt(2, surge.getCode());
			// Null integer properties are stored as 0 and null numeric properties as 0.0.
			statement.setInt(3, surge.getKind() != null ? surge.getKind() : 0);
			statement.setInt(4, surge.getCode2() != null ? surge.getCode2() : 0);
			statement.setDouble(5, surge.getKf() != null ? surge.getKf() : 0.0);
			statement.setDouble(6, surge.getKf2() != null ? surge.getKf2() : 0.0);
			statement.setDouble(7, surge.getKf3() != null ? surge.getKf3() : 0.0);
			statement.setDouble(8, surge.getQuantity() != null ? surge.getQuantity() : 0.0);
			executeUpdate(statement);
		}
		finally {
			statement.close();
		}
	}

	public Collection<HotbedGasSurge> getList(int id) throws SQLException, DaoException {
		Collection<HotbedGasSurge> list = new ArrayList<HotbedGasSurge>();
		// Appends a filter on id to the select-all query.
		PreparedStatement statement = prepareStatement(new StringBuilder(getSelectAllSql()).append(" where id=?")
				.toString());
		try {
			statement.setInt(1, id);
			ResultSet rs = executeQuery(statement);
			while (rs.next())
				list.add(rsToData(rs));
			return list;
		}
		finally {
			statement.close();
		}
	}

	/**
	 * The constructor takes id, kind, code and quantity in that order, not in column order. getInt
	 * and getDouble turn SQL NULL into 0.
	 */
	private HotbedGasSurge rsToData(ResultSet rs) throws SQLException {
		HotbedGasSurge result = new HotbedGasSurge(rs.getInt("ID"), rs.getInt("KIND"), rs.getInt("CODE"),
				rs.getDouble("QUANTITY"));
		result.setCode2(rs.getInt("CODE2"));
		result.setKf(rs.getDouble("KF"));
		result.setKf2(rs.getDouble("KF2"));
		result.setKf3(rs.getDouble("KF3"));
		return result;
	}
}
