/*
 * Reads and writes coal grades in COALM_COALS and keeps every row it has seen in a TreeMap keyed
 * by code, so repeated lookups skip the database. Each Coal is built from its row plus three
 * lookups: the coal field from CoalFieldDAO, its per-firebox values from CoalQiDAO, and an ash
 * name from a PollutantsController found through the service locator. Insert, update and delete
 * each commit at once and then update the map. list reads the whole table once, seeding it from a
 * bundled SQL script when it holds fewer than ten coals, and after that serves the map alone.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.dao.jdbc.TemplateDao;
import weldalin.ecosafe.air.methodics.coalmining.boiler.Coal;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalField;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxQi;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CoalDAO extends TemplateDao<Coal> implements CoalController
{
	private final static String TABLE_NAME = "COALM_COALS";
	private final static String[][] PK_FIELDS =
	{
	{ "CODE", "integer not null" } };
	/**
	 * kind holds the ordinal of CoalBase.CoalKind, so reordering that enum changes the meaning of
	 * stored rows.
	 */
	private final static String[][] FIELDS =
	{
	{ "kind", "integer not null" },
	{ "coalfield", "integer not null" }, // код места добычи угля
	{ "stamp", "varchar(50)" },
	{ "q", "double precision" }, // теплота сгорания рабочая высшая
	{ "a", "double precision" }, // зольность рабочая
	{ "s", "double precision" }, // общая сера на сухую массу
	{ "ashcode", "integer" }
	};

	@Override
	protected String[][] getFieldsList()
	{
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList()
	{
		return PK_FIELDS;
	}

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected void executeScript() throws DaoException
	{
		URL scriptUrl = this.getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/coals.sql");
		DAOFactory.execScript(getConnection(), scriptUrl, null);
	}

	/**
	 * Statements are prepared on first use and kept for reuse on later calls.
	 */
	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;
	private PollutantsController pollutantDAO;
	private CoalQiDAO coalQiDAO;
	/**
	 * Static, so one CoalFieldDAO and its cache are shared by all CoalDAO instances.
	 */
	private static CoalFieldDAO coalFieldDAO;

	/**
	 * The TreeMap keeps values in code order, which list relies on when it answers from the cache.
	 */
	private Map<Integer, Coal> map = new TreeMap<Integer, Coal>();
	/**
	 * Set once list has read the whole table. Until then the map holds only coals reached through
	 * find or the write methods.
	 */
	private boolean loaded = false;

	@Override
	public void delete(Coal coal) throws DaoException
	{
		try
		{
			if (deleteStatement == null)
			{
				deleteStatement = prepareStatement(getDeleteSql());
			}
			// The coal row is deleted first, then each of its FireboxQi rows, and a single commit
			// follows. The map entry is dropped only after the commit, so a failing SQL call
			// leaves the cache as it was.
			deleteStatement.setInt(1, coal.getCode());
			execute(deleteStatement);
			Iterator<FireboxQi> it = coal.getFireboxQi();
			while (it.hasNext())
			{
				getCoalQiDAO().delete(it.next());
			}
			getConnection().commit();
			map.remove(coal.getCode());
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	@Override
	public Coal find(Object pk) throws DaoException
	{
		// pk must be an Integer. A code found in neither the map nor the table returns null and is
		// not cached, so the next call for that code queries again.
		int code = (Integer) pk;
		Coal result = map.get(code);
		if (result != null)
			return result;
		try
		{
			if (selectStatement == null)
			{
				selectStatement = prepareStatement(getSelectSql());
			}
			selectStatement.setInt(1, code);
			ResultSet rs = executeQuery(selectStatement);
			try
			{
				if (rs.next())
				{
					result = resultSetToCoal(code, rs);
					map.put(result.getCode(), result);
				}
			}
			finally
			{
				rs.close();
			}
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
		return result;
	}

	private Coal resultSetToCoal(int code, ResultSet rs) throws SQLException,
			DaoException
	{
		// kind is read back as an enum ordinal, so a stored value outside CoalKind's range throws
		// ArrayIndexOutOfBoundsException.
		Coal result = new Coal(code, CoalBase.CoalKind.values()[rs.getInt("kind")],
				getCoalFieldDAO().find(rs.getInt("coalfield")),
				rs.getString("stamp"), rs.getDouble("q"), rs.getDouble("a"),
				rs.getDouble("s"), getCoalQiDAO().list(code));
		result.setAshCode(rs.getInt("ashcode"));
		// A failed ash-name lookup is only printed, and the Coal is returned without a name.
		try
		{
			result.setAshName(getPollutantDAO().getName(result.getAshCode()));
		}
		catch (ServiceLocatorException e)
		{
			e.printStackTrace();
		}
		catch (WeldalinException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Coal createCoal() throws DaoException
	{
		// A new code is the current maximum plus one, so a maximum of 42 gives 43. On an empty
		// table, max returns SQL NULL, getInt reads it as 0, and the first code is 1.
		int code = getMaxCode() + 1;
		Coal coal = new Coal(code);
		insert(coal);
		return coal;
	}

	private static final String selectMaxCodeSql = "select max(code) from "
			+ TABLE_NAME;

	private int getMaxCode() throws DaoException
	{
		try
		{
			PreparedStatement statement = prepareStatement(selectMaxCodeSql);
			try
			{
				ResultSet rs = executeQuery(statement);
				if (!rs.next())
				{
					return 0;
				}
				return rs.getInt(1);
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	@Override
	public void insert(Coal data) throws DaoException
	{
		try
		{
			if (insertStatement == null)
			{
				insertStatement = prepareStatement(getInsertSql());
			}
			insertStatement.setInt(1, data.getCode());
			// Stored as the enum ordinal, matching the lookup in resultSetToCoal; a missing coal
			// field is stored as 0.
			insertStatement.setInt(2, data.getKind().ordinal());
			insertStatement.setInt(3,
					data.getCoalField() == null ? 0 : data.getCoalField()
							.getCode());
			insertStatement.setString(4, data.getStamp());
			insertStatement.setDouble(5, data.getQ());
			insertStatement.setDouble(6, data.getA());
			insertStatement.setDouble(7, data.getS());
			insertStatement.setInt(8, data.getAshCode());
			execute(insertStatement);
			getConnection().commit();
			map.put(data.getCode(), data);
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	@Override
	public void update(Coal data) throws DaoException
	{
		try
		{
			if (updateStatement == null)
			{
				updateStatement = prepareStatement(getUpdateSql());
			}
			updateStatement.setInt(1, data.getKind().ordinal());
			updateStatement.setInt(2,
					data.getCoalField() == null ? 0 : data.getCoalField()
							.getCode());
			updateStatement.setString(3, data.getStamp());
			updateStatement.setDouble(4, data.getQ());
			updateStatement.setDouble(5, data.getA());
			updateStatement.setDouble(6, data.getS());
			updateStatement.setInt(7, data.getAshCode());
			// The code is bound last as the row key; the passed object then replaces the cached
			// one.
			updateStatement.setInt(8, data.getCode());
			executeUpdate(updateStatement);
			getConnection().commit();
			map.remove(data.getCode());
			map.put(data.getCode(), data);
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	CoalFieldDAO getCoalFieldDAO()
	{
		if (coalFieldDAO == null)
		{
			coalFieldDAO = new CoalFieldDAO();
		}
		return coalFieldDAO;
	}

	CoalQiDAO getCoalQiDAO()
	{
		if (coalQiDAO == null)
		{
			coalQiDAO = new CoalQiDAO();
		}
		return coalQiDAO;
	}

	@Override
	public List<CoalField> getCoalFieldList() throws DaoException
	{
		return getCoalFieldDAO().list();
	}

	@Override
	public void updateQi(FireboxQi qi) throws DaoException
	{
		getCoalQiDAO().update(qi);
	}

	@Override
	public void insertQi(FireboxQi qi) throws DaoException
	{
		getCoalQiDAO().insert(qi);
	}

	PollutantsController getPollutantDAO() throws ServiceLocatorException
	{
		if (pollutantDAO == null)
		{
			pollutantDAO = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantDAO;
	}

	@Override
	public List<Coal> list() throws DaoException
	{
		// Once loaded, the write methods keep the map in step with the table, so a copy of its
		// values is returned in code order without a query.
		if (loaded)
		{
			return new ArrayList<Coal>(map.values());
		}
		List<Coal> result = new ArrayList<Coal>();

		try
		{
			PreparedStatement selectAllStatement = prepareStatement("select "
					+ getAllFields() + " from " + getTableName()
					+ " order by code");

			try
			{
				// A failed first read is only printed, and the size check below still runs on
				// whatever the map holds.
				fillList(result, selectAllStatement);
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			// Fewer than ten coals counts as an unseeded table. With 3 rows, for example, the
			// script runs, is committed, and the list is rebuilt from a fresh query.
			if (map.size() < 10)
			{
				executeScript();
				commit();
				result.clear();
				fillList(result, selectAllStatement);
			}

			loaded = true;
			return result;
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	private void fillList(List<Coal> result, PreparedStatement selectAllStatement)
			throws SQLException, DaoException
	{
		// Clearing first makes the map mirror exactly this query and drops entries that find had
		// cached earlier.
		map.clear();
		ResultSet rs = executeQuery(selectAllStatement);
		try
		{
			while (rs.next())
			{
				Coal data = resultSetToCoal(rs.getInt("code"), rs);
				result.add(data);
				map.put(data.getCode(), data);
			}
		}
		finally
		{
			rs.close();
		}
	}

}
