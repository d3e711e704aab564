/*
 * Stores control points for a declaration code (NUCODE) and region in table POINTSGRCONTR, each
 * with coordinates, a point kind, an angle and speed, a concentration, two emission values, a
 * period and a performer. Reading turns each row into a PointGrContr named through the pollutant
 * directory, which is located once and cached. Saving a region's list replaces it wholesale:
 * delete, insert, then commit, with rollback on failure. This table has no YEAR_ column, so every
 * operation sees all rows for its keys.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.PointKind;
import weldalin.ecosafe.air.pdv.PointGrContr;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO-класс для точек контроля (POINTSGRCONTR)
 */
public class PointGrContrDAO extends AbstractDao {
	/**
	 * Наименование таблицы
	 */
	private final String TABLE_NAME = "POINTSGRCONTR";
	/**
	 * Ключевые поля
	 */
	private final String[][] PK_FIELDS = {
			{ "NUCODE", "VARCHAR(20)" },
			{ "REG", "VARCHAR(18)" },
			{ "NUM", "SMALLINT" },
			{ "CODE", "SMALLINT" }
	};
	/**
	 * Остальные поля таблицы
	 */
	private final String[][] FIELDS = {
			{ "X", "double precision" },
			{ "Y", "double precision" },
			{ "KIND", "smallint" },
			{ "ANGLE", "SMALLINT" },
			{ "SPEED", "float" },
			{ "CONC", "double precision" },
			{ "ES", "double precision" },
			{ "EY", "double precision" },
			{ "PERIOD", "VARCHAR(50)" },
			{ "PERFORMER", "VARCHAR(50)" },
	};

	/** @inheritDoc */
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	/** @inheritDoc */
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	/** @inheritDoc */
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Получение списка из БД
	 * @param nu
	 * @param region
	 * @return
	 * @throws DaoException
	 */
	public List<PointGrContr> getList(String nu, String region) throws DaoException {
		List<PointGrContr> result = new ArrayList<PointGrContr>();
		try {
			// Rows of the code and region come back in whatever order the database returns; no
			// rows give an empty list.
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() +
					" where NUCODE=? and REG=?");
			try {
				selectAllStatement.setString(1, nu);
				selectAllStatement.setString(2, region);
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
	 * Обновление списка данных для декларации
	 * @param nu
	 * @param region
	 * @param list
	 * @throws DaoException
	 */
	public void update(String nu, String region,
					   List<PointGrContr> list) throws DaoException {
		try {
			// Points missing from list are dropped by the delete; the commit runs only if both
			// steps succeed, otherwise rollback is called and the exception rethrown, wrapped when
			// it is an SQLException.
			delete(nu, region);
			insert(nu, region, list);
			commit();
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Добавление набора данных для декларации
	 * @param nu
	 * @param region
	 * @param list
	 * @throws DaoException
	 */
	public void insert(String nu, String region,
					   List<PointGrContr> list) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsSql());
			try {
				for (PointGrContr poll : list) {
					// Positions 1-10 follow FIELDS and 11-14 follow PK_FIELDS, in declared order.
					insertStatement.setDouble(1, poll.getX());
					insertStatement.setDouble(2, poll.getY());
					// The kind is stored as its enum ordinal, for example the third constant as 2;
					// initData maps it back by index, so reordering PointKind changes the meaning
					// of stored rows.
					insertStatement.setDouble(3, poll.getKind().ordinal());
					insertStatement.setInt(4, poll.getAngle());
					insertStatement.setFloat(5, poll.getU());
					insertStatement.setDouble(6, poll.getConc());
					insertStatement.setDouble(7, poll.getEmissionS());
					insertStatement.setDouble(8, poll.getEmissionY());
					// Period and performer are cut to 50 characters, the width of their
					// VARCHAR(50) columns.
					insertStatement.setString(9, truncate(poll.getPeriod(), 50));
					insertStatement.setString(10, truncate(poll.getPerformer(), 50));
					insertStatement.setString(11, nu);
					insertStatement.setString(12, region);
					insertStatement.setInt(13, poll.getNumber());
					insertStatement.setInt(14, poll.getCode());
					// No commit is issued here, and an empty list executes no insert.
					executeUpdate(insertStatement);
				}
			} finally {
				insertStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Удаление набора данных для декларации и области
	 * @param nu
	 * @param region
	 * @throws DaoException
	 */
	public void delete(String nu, String region) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() +
					" where NUCODE=? and REG=?");
			try {
				statement.setString(1, nu);
				statement.setString(2, region);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Удаление данных для декларации
	 * @param nu
	 * @throws DaoException
	 */
	public void delete(String nu) throws DaoException {
		try {
			// Removes the declaration's points in every region.
			PreparedStatement statement = prepareStatement("delete from " + getTableName() +
					" where NUCODE=?");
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
	 * Инициализация PointGrContr от значений ResultSet
	 * @param rs
	 * @return
	 * @throws SQLException
	 * @throws DaoException
	 */
	private PointGrContr initData(ResultSet rs) throws SQLException,
			DaoException {
		int code = rs.getInt("CODE");
		Pollutant p = null;
		try {
			// Any directory failure, including locating the service, becomes a DaoException; an
			// unknown code leaves the name null.
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PointGrContr result = new PointGrContr(
				rs.getInt("NUM"),
				code,
				(p != null) ? p.getName() : null);
		// ANGLE is read as int and narrowed to short, and SPEED is read as double and narrowed to
		// float.
		result.setAngle((short)rs.getInt("ANGLE"));
		result.setConc(rs.getDouble("CONC"));
		result.setEmissionS(rs.getDouble("ES"));
		result.setEmissionY(rs.getDouble("EY"));
		// A stored KIND outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException,
		// which is not wrapped in DaoException.
		result.setKind(PointKind.values()[rs.getInt("KIND")]);
		result.setPerformer(rs.getString("PERFORMER"));
		result.setPeriod(rs.getString("PERIOD"));
		result.setU((float)rs.getDouble("SPEED"));
		result.setX(rs.getDouble("X"));
		result.setY(rs.getDouble("Y"));
		return result;
	}

	private PollutantsController pollutantsController;

	/**
	 * Справочник веществ
	 * @return
	 * @throws ServiceLocatorException
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		// Located through the service locator on the first call and cached for the life of this
		// DAO.
		if (pollutantsController == null)
			pollutantsController =
					(PollutantsController) ServiceLocatorFactory.getLocator().
							getService(PollutantsController.class.getName());
		return pollutantsController;
	}

	/**
	 * Изменение номера НУ в таблице
	 * @param oldCode
	 * @param newCode
	 * @throws DaoException
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
			// Renames only this table; the maximum tables are renamed by
			// MaxPollutantDAO.changeNuCode.
			PreparedStatement statement = prepareStatement("update " + getTableName() +
					" set NUCODE=? where NUCODE=?");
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
