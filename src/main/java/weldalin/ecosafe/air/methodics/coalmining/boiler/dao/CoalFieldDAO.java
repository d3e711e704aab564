/*
 * Keeps the COALFIELD lookup table of coal-field names in a HashMap keyed by code. The first find
 * or list loads the whole table, and runs a bundled script to fill it when it is empty. After
 * that, list answers from the map, and find goes to the database only for codes the map lacks.
 * Insert, update and delete each commit immediately and then adjust the map.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalField;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoalFieldDAO extends AbstractDao
{
	private final static String TABLE_NAME = "COALFIELD";
	private final static String[][] PK_FIELDS =
	{
	{ "CODE", "integer not null" } };
	private final static String[][] FIELDS =
	{
	{ "name", "varchar(100)" }
	};

	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

	private Map<Integer, CoalField> map = new HashMap<Integer, CoalField>();
	private boolean loaded = false;

	@Override
	protected String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	protected String[][] getPkFieldsList()
	{
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList()
	{
		return FIELDS;
	}

	@Override
	protected void executeScript() throws DaoException
	{
		URL scriptUrl = this.getClass().getResource(
				"/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/coalfield.sql");
		DAOFactory.execScript(getConnection(), scriptUrl, null);
	}

	/**
	 * Forces the full load first, so most calls after it are served from the map. A code still
	 * missing is queried on its own: it is cached if found, and otherwise null is returned without
	 * caching.
	 */
	public CoalField find(int code) throws DaoException
	{
		if (!loaded)
			list();
		CoalField result = map.get(code);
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
					CoalField coalField = new CoalField(code, rs
							.getString("name"));
					map.put(code, coalField);
					return coalField;
				}
				return null;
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
	}

	public void delete(CoalField coalField) throws DaoException
	{
		try
		{
			if (deleteStatement == null)
			{
				deleteStatement = prepareStatement(getDeleteSql());
			}
			deleteStatement.setInt(1, coalField.getCode());
			execute(deleteStatement);
			getConnection().commit();
			map.remove(coalField.getCode());
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	public void insert(CoalField coalField) throws DaoException
	{
		try
		{
			if (insertStatement == null)
			{
				insertStatement = prepareStatement(getInsertSql());
			}
			// Code is bound first and name second; update binds them the other way round, with the
			// code as the row key.
			insertStatement.setInt(1, coalField.getCode());
			insertStatement.setString(2, coalField.getName());
			execute(insertStatement);
			getConnection().commit();
			map.put(coalField.getCode(), coalField);
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	public void update(CoalField coalField) throws DaoException
	{
		try
		{
			if (updateStatement == null)
			{
				updateStatement = prepareStatement(getUpdateSql());
			}
			updateStatement.setString(1, coalField.getName());
			updateStatement.setInt(2, coalField.getCode());
			execute(updateStatement);
			getConnection().commit();
			map.remove(coalField.getCode());
			map.put(coalField.getCode(), coalField);
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	public List<CoalField> list() throws DaoException
	{
		// After the first load this returns the HashMap's values, whose order is not the by-name
		// order of the first query.
		if (loaded)
		{
			return new ArrayList<CoalField>(map.values());
		}
		try
		{
			PreparedStatement selectAllStatement = prepareStatement("select "
					+ getAllFields() + " from " + getTableName()
					+ " order by name");
			ResultSet rs = executeQuery(selectAllStatement);
			List<CoalField> result = new ArrayList<CoalField>();
			map.clear();
			try
			{
				fillMap(result, rs);
				// An empty table is seeded from coalfield.sql and queried again. rs is reassigned
				// so the finally block closes the second result set.
				if (map.size() == 0)
				{
					try
					{
						rs.close();
						executeScript();
						commit();
						rs = executeQuery(selectAllStatement);
						fillMap(result, rs);
					}
					catch (DaoException e)
					{
						e.printStackTrace();
					}
				}
				// loaded is set even when the seeding script failed, so later calls return
				// whatever the map holds without retrying.
				loaded = true;
			}
			finally
			{
				rs.close();
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new DaoException(e);
		}
	}

	/**
	 * Adds each row to both the result list and the map, in the query's name order.
	 */
	private void fillMap(List<CoalField> result, ResultSet rs)
			throws SQLException
	{
		while (rs.next())
		{
			CoalField coalField = new CoalField(rs.getInt("code"), rs
					.getString("name"));
			result.add(coalField);
			map.put(coalField.getCode(), coalField);
		}
	}
}
