/*
 * Maps emission-limits volumes to table TOMPDV, one row per enterprise code and volume number.
 * Reads return a Row holding the volume and its raw region code, which the controller turns into a
 * region object; the enterprise is not read here. update writes a row from a volume and delete
 * removes one by key; both commit on success and roll back on SQL error. Statement parameters
 * follow the order of the key array, then the field array.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.pdv.TomPDV;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Тома ПДВ предприятий: одна строка на предприятие (KODP) и порядковый номер тома (NUM).
 * Предприятие и регион строки заполняет контроллер.
 */
public class TomPDVDAO extends AbstractDao {

	private final String TABLE_NAME = "TOMPDV";

	/**
	 * In every statement that binds parameters, the key columns come first: enterprise code, then
	 * volume number.
	 */
	private final String[][] PK_FIELDS = {
			{ "KODP", "VARCHAR(20)" },
			{ "NUM", "SMALLINT" }
	};

	private final String[][] FIELDS = {
			{ "NUMBER_", "VARCHAR(50)" },	// номер (обозначение) тома
			{ "REG", "VARCHAR(18)" },		// регион
			{ "DATEB", "DATE" },			// дата разработки
			{ "DATEE", "DATE" },			// дата окончания
			{ "DEVELOPER", "VARCHAR(250)" },	// разработчик
			{ "NUMLIC", "VARCHAR(50)" },	// лицензия разработчика
			{ "NUMSAN", "VARCHAR(50)" },	// номер санитарного заключения
			{ "NAMESAN", "VARCHAR(250)" },	// кем выдано санитарное заключение
			{ "NUMPERM", "VARCHAR(50)" },	// номер разрешения
			{ "NUMDECIS", "VARCHAR(50)" }	// номер решения
	};

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Код региона прочитанной строки (поле REG)
	 */
	public static class Row {
		/**
		 * Volume built from the row, with no enterprise or region set.
		 */
		public final TomPDV tom;
		/**
		 * Raw REG value, which may be null.
		 */
		public final String region;

		Row(TomPDV tom, String region) {
			this.tom = tom;
			this.region = region;
		}
	}

	private Row initData(ResultSet rs) throws SQLException {
		// The volume number comes from the NUM key column; the enterprise column is not read into
		// the volume.
		TomPDV tom = new TomPDV(rs.getInt("NUM"));
		tom.setNumber(rs.getString("NUMBER_"));
		tom.setStartDate(rs.getDate("DATEB"));
		tom.setEndDate(rs.getDate("DATEE"));
		tom.setDeveloper(rs.getString("DEVELOPER"));
		tom.setNumLic(rs.getString("NUMLIC"));
		tom.setNumSan(rs.getString("NUMSAN"));
		tom.setNameSan(rs.getString("NAMESAN"));
		tom.setNumPermission(rs.getString("NUMPERM"));
		tom.setNumDecision(rs.getString("NUMDECIS"));
		return new Row(tom, rs.getString("REG"));
	}

	public Row find(String nu, int num) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setString(1, nu);
				statement.setInt(2, num);
				ResultSet rs = executeQuery(statement);
				try {
					// Only the first row is used, and a missing row gives null.
					return rs.next() ? initData(rs) : null;
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public List<Row> getList(String nu) throws DaoException {
		List<Row> result = new ArrayList<Row>();
		try {
			// The enterprise's volumes come ordered by number, and no rows give an empty list.
			PreparedStatement statement = prepareStatement(getSelectAllSql() + " where KODP=? order by NUM");
			try {
				statement.setString(1, nu);
				ResultSet rs = executeQuery(statement);
				try {
					while (rs.next()) {
						result.add(initData(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	private static Date toSql(java.util.Date date) {
		// Converts to java.sql.Date with the same milliseconds; null stays null.
		return date != null ? new Date(date.getTime()) : null;
	}

	/**
	 * Запись тома (новая или измененная) по ключу предприятие + номер
	 */
	public void update(TomPDV tom) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateInsertSql());
			try {
				// The enterprise must be set, or this line throws NullPointerException before
				// anything is written.
				statement.setString(1, tom.getNatureUser().getId());
				statement.setInt(2, tom.getId());
				statement.setString(3, tom.getNumber());
				// Only the region code is stored, and a null region writes SQL NULL.
				statement.setString(4, tom.getRegion() != null ? tom.getRegion().getCode() : null);
				statement.setDate(5, toSql(tom.getStartDate()));
				statement.setDate(6, toSql(tom.getEndDate()));
				statement.setString(7, tom.getDeveloper());
				statement.setString(8, tom.getNumLic());
				statement.setString(9, tom.getNumSan());
				statement.setString(10, tom.getNameSan());
				statement.setString(11, tom.getNumPermission());
				statement.setString(12, tom.getNumDecision());
				executeUpdate(statement);
			} finally {
				statement.close();
			}
			// The commit runs after the statement is closed, and only if binding and execution
			// succeeded.
			commit();
		} catch (SQLException e) {
			// Rollback undoes the failed write before the error is rethrown as DaoException.
			rollback();
			throw new DaoException(e);
		}
	}

	public void delete(String nu, int num) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getDeleteSql());
			try {
				statement.setString(1, nu);
				statement.setInt(2, num);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
}
