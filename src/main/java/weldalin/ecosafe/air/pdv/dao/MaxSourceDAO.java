/*
 * Reads and writes per-source contribution rows of table B0302MAX, keyed by declaration code,
 * year, pollutant code and source number (NIZ). MaxPollutantDAO uses getList to attach these rows
 * to each pollutant and changeNuCode to rename a declaration code here. Lookups and the two-key
 * delete touch only YEAR_=0 rows, while the whole-declaration delete and the rename cover every
 * year. No method here commits.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.pdv.MaxSource;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO-класс для максимальных концентраций ингредиентов (B0302MAX)
 */
public class MaxSourceDAO extends AbstractDao {

	/**
	 * Название таблицы
	 */
	private final String TABLE_NAME = "B0302MAX";
	/**
	 * Ключевые поля
	 */
	private final String[][] PK_FIELDS = {
			{ "YEAR_", "SMALLINT" },
			{ "KODP", "VARCHAR(20)" },
			{ "KDZV", "SMALLINT" },
			{ "NIZ", "SMALLINT" }
	};
	/**
	 * Описание остальных полей
	 */
	private final String[][] FIELDS = {
			{ "VKLAD", "NUMERIC(5,1)" },
			{ "KONCSZZ", "NUMERIC(15,5)" }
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
	 * Выбор данных
	 * @param nu
	 * @param pollCode
	 * @return
	 * @throws DaoException
	 */
	public List<MaxSource> getList(String nu, int pollCode) throws DaoException {
		List<MaxSource> result = new ArrayList<MaxSource>();
		try {
			// Returns an empty list when the declaration has no YEAR_=0 rows for the pollutant;
			// each row's pollutant code and source number come from the row itself.
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() +
					" where YEAR_=0 and KODP=? and KDZV=?");
			try {
				selectAllStatement.setString(1, nu);
				selectAllStatement.setInt(2, pollCode);
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						result.add(initData(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				selectAllStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	/**
	 * Выбор по ключевым значениям
	 * @param nu
	 * @param pollCode
	 * @param sourceNumber
	 * @return
	 * @throws DaoException
	 */
	public MaxSource getSource(String nu, int pollCode, int sourceNumber) throws
			DaoException {
		try {
			PreparedStatement selectStatement = prepareStatement(getSelectSql());
			try {
				// Parameters follow the PK_FIELDS order YEAR_, KODP, KDZV, NIZ, with YEAR_ fixed
				// at 0.
				selectStatement.setInt(1, 0);
				selectStatement.setString(2, nu);
				selectStatement.setInt(3, pollCode);
				selectStatement.setInt(4, sourceNumber);
				ResultSet rs = executeQuery(selectStatement);
				try {
					// Only the first matching row is read; no match gives null.
					if (rs.next()) {
						// Key values come from the arguments rather than the row, since the query
						// matched them exactly.
						MaxSource result = new MaxSource(pollCode, sourceNumber);
						result.setConcSzz(rs.getDouble("KONCSZZ"));
						result.setPercent(rs.getDouble("VKLAD"));
						return result;
					} else
						return null;
				} finally {
					rs.close();
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Удалить список данных по двум ключам
	 * @param nu
	 * @param pollCode
	 * @throws DaoException
	 */
	public void delete(String nu, int pollCode) throws DaoException {
		try {
			// Removes every source of one pollutant for the current year; other pollutants and
			// years remain.
			PreparedStatement statement = prepareStatement("delete from " + getTableName() +
					" where YEAR_=0 and KODP=? and KDZV=?");
			try {
				statement.setString(1, nu);
				statement.setInt(2, pollCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * Удалить данные для декларации
	 * @param nu
	 * @throws DaoException
	 */
	public void delete(String nu) throws DaoException {
		try {
			// Removes rows of every year and pollutant for the declaration.
			PreparedStatement statement = prepareStatement("delete from " + getTableName() +
					" where KODP=?");
			try {
				statement.setString(1, nu);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Инициализация MaxSource от значений ResultSet
	 * @param rs
	 * @return
	 * @throws SQLException
	 * @throws DaoException
	 */
	private MaxSource initData(ResultSet rs) throws SQLException, DaoException {
		// No directory lookup is made here, unlike in MaxPollutantDAO, so the result carries only
		// the two codes and the two numeric values.
		MaxSource result = new MaxSource(rs.getInt("KDZV"), rs.getInt("NIZ"));
		result.setConcSzz(rs.getDouble("KONCSZZ"));
		result.setPercent(rs.getDouble("VKLAD"));
		return result;
	}

	/**
	 * Изменение номера НУ в таблице
	 * @param oldCode
	 * @param newCode
	 * @throws DaoException
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
			// Renames rows of every year; finding no rows with oldCode is not treated as an error.
			PreparedStatement statement = prepareStatement("update " + getTableName() +
					" set KODP=? where KODP=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
