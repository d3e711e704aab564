/*
 * Reads and writes per-pollutant maximum concentration rows of table B0304MAP for one declaration
 * code (KODP) and region. Lookups and the region delete touch only rows whose YEAR_ is 0. Each row
 * read is given the pollutant's name and limit from the pollutant directory, plus its per-source
 * list fetched through a lazily created MaxSourceDAO. Replacing a region's list runs delete, then
 * insert, then commit, with rollback on failure, and a code rename updates this table and then the
 * source table.
 */
package weldalin.ecosafe.air.pdv.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.pdv.MaxPollutant;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO-класс для максимальных концентраций загрязняющих веществ (B0304MAP)
 */
public class MaxPollutantDAO extends AbstractDao {

	/**
	 * Название таблицы
	 */
	private final String TABLE_NAME = "B0304MAP";
	/**
	 * Ключевые поля
	 */
	private final String[][] PK_FIELDS = {
			{ "YEAR_", "SMALLINT" },
			{ "KODP", "VARCHAR(20)" },
			{ "NP", "SMALLINT" },
			{ "REG", "VARCHAR(18)" },
			{ "KDZV", "SMALLINT" },
	};
	/**
	 * Описание остальных полей
	 */
	private final String[][] FIELDS = {
			{ "KONCGZ", "NUMERIC(15,5)" },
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
	 * Выбор данных для области декларации
	 * @param nu
	 * @param region
	 * @return
	 * @throws DaoException
	 */
	public List<MaxPollutant> getList(String nu, String region) throws
			DaoException {
		List<MaxPollutant> result = new ArrayList<MaxPollutant>();
		try {
			// Filtering on YEAR_=0 limits the result to current rows; rows of other years for the
			// same code and region are ignored.
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() +
					" where YEAR_=0 and KODP=? and REG=?");
			try {
				selectAllStatement.setString(1, nu);
				selectAllStatement.setString(2, region);
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						MaxPollutant mp = initData(rs);
						if (mp != null) {
							// The sources of the same declaration and pollutant code are loaded
							// with a separate query per row, so a region with N pollutants costs
							// N+1 queries.
							mp.setSourceList(getMaxSourceDAO().getList(nu, mp.getCode()));
							result.add(mp);
						}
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

	private MaxSourceDAO maxSourceDAO;

	/**
	 * Creates the child DAO on first use and reuses it afterwards; getList and changeNuCode share
	 * the same instance.
	 */
	MaxSourceDAO getMaxSourceDAO() {
		if (maxSourceDAO == null)
			maxSourceDAO = new MaxSourceDAO();
		return maxSourceDAO;
	}

	/**
	 * Обновление списка максимумов для области декларации
	 * @param nu
	 * @param region
	 * @param list
	 * @throws DaoException
	 */
	public void update(String nu, String region,
					   List<MaxPollutant> list) throws DaoException {
		try {
			// The whole YEAR_=0 set for this code and region is removed before the new list is
			// written, so pollutants absent from list disappear; only B0304MAP is written, and the
			// source lists held by each MaxPollutant are not saved here.
			delete(nu, region);
			insert(nu, region, list);
			// Commit runs only after both steps succeed; on either failure rollback is called
			// before the exception leaves, and an SQLException from commit itself is wrapped in
			// DaoException.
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
	 * Добавить список максимумов для области декларации
	 * @param nu
	 * @param region
	 * @param list
	 * @throws DaoException
	 */
	public void insert(String nu, String region,
					   List<MaxPollutant> list) throws DaoException {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsSql());
			try {
				for (MaxPollutant poll : list) {
					// Positions 1-2 take the FIELDS columns and 3-7 the PK_FIELDS columns in
					// declared order; YEAR_ is written as 0 so getList finds these rows again.
					insertStatement.setDouble(1, poll.getConcJz());
					insertStatement.setDouble(2, poll.getConcSzz());
					insertStatement.setInt(3, 0);
					insertStatement.setString(4, nu);
					insertStatement.setInt(5, poll.getArea());
					insertStatement.setString(6, region);
					insertStatement.setInt(7, poll.getCode());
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
	 * Удалить список максимумов для области декларации
	 * @param nu
	 * @param region
	 * @throws DaoException
	 */
	public void delete(String nu, String region) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("delete from " + getTableName() +
					" where YEAR_=0 and KODP=? and REG=?");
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
	 * Удалить данные для декларации
	 * @param nu
	 * @throws DaoException
	 */
	public void delete(String nu) throws DaoException {
		try {
			// Unlike the region delete, this removes rows of every year and region for the
			// declaration.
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
	 * Инициализация MaxPollutant от значений ResultSet
	 * @param rs
	 * @return
	 * @throws SQLException
	 * @throws DaoException
	 */
	private MaxPollutant initData(ResultSet rs) throws SQLException,
			DaoException {
		int code = rs.getInt("KDZV");
		Pollutant p = null;
		try {
			// Any failure of the directory lookup, including locating the service, becomes a
			// DaoException.
			p = getPollutantsController().getPollutant(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		// When the code is not in the directory the name stays null and the limit is left unset,
		// but the row is still returned.
		MaxPollutant result = new MaxPollutant(code, (p != null) ? p.getName() : null);
		if (p != null)
			result.setPdk(p.getMaxPermConc());
		result.setArea(rs.getInt("NP"));
		result.setConcJz(rs.getDouble("KONCGZ"));
		result.setConcSzz(rs.getDouble("KONCSZZ"));
		return result;
	}

	private PollutantsController pollutantsController;

	/**
	 * Получить справочник веществ
	 * @return
	 * @throws ServiceLocatorException
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		// Looked up through the service locator by class name on the first call, then cached for
		// this DAO instance.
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
			PreparedStatement statement = prepareStatement("update " + getTableName() +
					" set KODP=? where KODP=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
			// The source table is renamed after this one, and neither step commits here.
			getMaxSourceDAO().changeNuCode(oldCode, newCode);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
