/*
 * Stateless remote bean for fabricating records in table KLPROIZ, each a string code KP with a
 * NAME, cached in a map sorted by code. Writes run a lazily prepared statement, commit, and then
 * update the cache. find looks in the cache first and goes to the database only until list has
 * loaded the full table. The statements are closed and cleared when the connection closes, so they
 * are prepared again on the next use.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.FabricatingController;
import weldalin.gias.qualifiers.FabricatingDetails;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(FabricatingController.class)
@Stateless
public class FabricatingDAO extends AbstractDao implements FabricatingController {
	
	private static final String TABLE_NAME = "KLPROIZ";

	private static final String PK_FIELDS[][] = { 
		{ "KP", "varchar(8)" }, 
	};
	private static final String FIELDS[][] = { { "NAME", "varchar(100)" }, };

	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

	/**
	 * Sorted by code, so list returns records in code order.
	 */
	private Map<String, Fabricating> map = new TreeMap<String, Fabricating>();
	
	/**
	 * Becomes true once list has read every row; after that, a cache miss in find means no such
	 * record exists.
	 */
	private boolean loaded;
	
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
	 * The cache is updated only after the commit, so a failed delete leaves the entry in place.
	 */
	public void delete(String code) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setString(1, code);
			execute(deleteStatement);
			commit();
			map.remove(code);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * A row found in the database is added to the cache, so the next find for that code skips the
	 * query.
	 */
	public Fabricating find(String code) throws DaoException {
		Fabricating result = map.get(code);
		if (result == null && !loaded) {
			try {
				if (selectStatement == null)
					selectStatement = prepareStatement(getSelectSql());
				selectStatement.setString(1, code);
				ResultSet rs = executeQuery(selectStatement);
				try {
					if (!rs.next())
						return null;
					FabricatingDetails fd = new FabricatingDetails(code, rs.getString("NAME"));
					map.put(code, fd);
					return fd;
				} finally {
					rs.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
		}
		return result;
	}

	public void insert(Fabricating data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setString(1, data.getCode());
			insertStatement.setString(2, data.getName());
			execute(insertStatement);
			commit();
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}

	}

	/**
	 * Clears and refills the cache on each call until loaded is set. loaded stays false if reading
	 * fails, so the next call reloads.
	 */
	public List<Fabricating> list() throws DaoException {
		if (!loaded) {
			map.clear();
			try {
				if (selectAllStatement == null)
					selectAllStatement = prepareStatement(getSelectAllSql());
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						FabricatingDetails fd = new FabricatingDetails(rs.getString("KP"), rs.getString("NAME"));
						map.put(fd.getCode(), fd);
					}
					loaded = true;
				} finally {
					rs.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
		}
		return new ArrayList<Fabricating>(map.values());
	}

	/**
	 * Binds NAME as parameter 1 and the key KP as parameter 2, then replaces the cached entry with
	 * the passed object.
	 */
	public void update(Fabricating data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			updateStatement.setString(1, data.getName());
			updateStatement.setString(2, data.getCode());
			executeUpdate(updateStatement);
			commit();
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * A failing close skips the later closes, but all five fields are still nulled.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectStatement != null)
				selectStatement.close();
			if (selectAllStatement != null)
				selectAllStatement.close();
			if (deleteStatement != null)
				deleteStatement.close();
			if (insertStatement != null)
				insertStatement.close();
			if (updateStatement != null)
				updateStatement.close();
		} catch (Exception ex) {
			// ignore
		}
		updateStatement = null;
		selectStatement = null;
		selectAllStatement = null;
		deleteStatement = null;
		insertStatement = null;
	}

}
