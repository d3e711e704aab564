/*
 * Reads, replaces and writes the emission sources attached to one permission in
 * RAZRVBR_UNION_SOURCE, where each row is keyed by permission id, enterprise code KODP and source
 * number NIZ. getList turns each row into a PermissionSource and resolves KODP to a NatureUser
 * through the controller, using a cache that lasts one call. insert writes rows in the same column
 * order and commits once after the last row, and remove deletes every row for the id.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.permission.PermissionSource;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Источники выбросов к разрешению (декларации)
 */
public class PermissionUnionSourceDAO extends PermissionSourceDAO {

	static final String TABLE_NAME = "RAZRVBR_UNION_SOURCE";
	
	private static final String[][] PK_FIELDS = { 
		{ "RAZR", "TID" },
		{ "KODP", "TPREDPR" },
		{ "NIZ", "TNIZ" }
	};

	private static final String deleteAllSql = "delete from RAZRVBR_UNION_SOURCE where RAZR=?";

	private static final String selectSql = "select RAZR, KODP, NIZ, NKIZ, KIND, WORKSHOP, FABRIC FROM RAZRVBR_UNION_SOURCE where RAZR=?";
	
	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Loads all sources of the permission with this id. An id with no rows yields an empty list,
	 * and any SQLException is rethrown as DaoException after the statement is closed.
	 */
	@Override
	public List<EmissionSource> getList(long id) throws DaoException{
		List<EmissionSource> result = new ArrayList<EmissionSource>();

		// Per-call cache, so a KODP shared by many rows is looked up only once. A null lookup
		// result is stored too, but get then returns null, so that code is looked up again on its
		// next row.
		Map<String, NatureUser> nuMap = new HashMap<String, NatureUser>();

		try {
			PreparedStatement statement = prepareStatement(selectSql);
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					PermissionSource es = new PermissionSource(rs.getInt("NIZ"), rs.getString("NKIZ"));
					String kodp = rs.getString("KODP");
					// Codes of two characters or fewer are skipped. The placeholder "0" that
					// insert writes for a source without a nature user has length 1, so that
					// source reads back with no nature user.
					if (kodp != null && rs.getString("KODP").length() > 2) {
						try {
							NatureUser nu = nuMap.get(kodp);
							if (nu == null) {
								nu = getNatureUserController().findNatureUser(kodp);
								nuMap.put(kodp, nu);
							}
							es.setNatureUser(nu);
						} catch (ServiceLocatorException e) {
							// A locator failure only prints the stack trace, and the source is
							// still added to the result without a nature user.
							e.printStackTrace();
						}
					}
					// KIND holds the enum ordinal that insert writes. A value outside the enum's
					// range throws ArrayIndexOutOfBoundsException, which is not wrapped in
					// DaoException.
					es.setKind(EmissionSource.Kind.values()[rs.getInt("KIND")]);
					es.setWorkshop(rs.getString("WORKSHOP"));
					es.setFabricating(rs.getString("FABRIC"));
					result.add(es);
				}
			} finally {
				statement.close();
			}	
		} catch (SQLException e) {
			throw new DaoException(e);
		}

		return result;
	}

	@Override
	public void remove(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(deleteAllSql);
			try {
				statement.setLong(1, id);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void insert(List<EmissionSource> list, long id) throws DaoException{
		// A null list is a no-op, while an empty list still reaches commit().
		if (list == null)
			return;
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				for (EmissionSource item : list) {
					// The bind order RAZR, KODP, NIZ, name, kind, workshop, fabricating must match
					// the parameter order of the statement that getInsertSql() returns.
					int i = 1;
					statement.setLong(i++, id);
					// Every item must be a PermissionSource, otherwise the cast throws
					// ClassCastException.
					PermissionSource es = (PermissionSource)item;
					// Без природопользователя KODP пишется как 0
					if (es.getNatureUser() == null)
						statement.setString(i++, "0");
					else 
						statement.setString(i++, es.getNatureUser().getId());
					statement.setInt(i++, es.getNumber());
					statement.setString(i++, es.getName());
					statement.setInt(i++, es.getKind().ordinal());
					statement.setString(i++, es.getWorkshopName());
					statement.setString(i++, es.getFabricating());
					executeUpdate(statement);
				}
				// There is one commit after all rows, so the rows of this call are committed
				// together.
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// Any SQL failure, including one thrown by commit, calls rollback before it is wrapped
			// in DaoException.
			rollback();
			throw new DaoException(e);
		}
	}

}
