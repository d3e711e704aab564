/*
 * Reads table KLEFSUM, whose rows pair a sum-group code with a member pollutant code, and groups
 * the member codes under each group code in a map sorted by group. The map is built on the first
 * call to getSumGroups and returned unchanged after that. If the table is empty, the bundled
 * script is run and committed, and the query is repeated.
 */
package weldalin.gias.qualifiers.air.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SumGroupDAO extends AbstractDao {
	private static final String TABLE_NAME = "KLEFSUM";
	private static final String[][] PK_FIELDS = {{"GRSUM", "SMALLINT"}, {"KDZV", "SMALLINT"}};
	private static final String[][] FIELDS = {{"TTYPE","varchar(4)"}};
	/**
	 * This stays null until the first getSumGroups call, which loads it once.
	 */
	private Map<Integer, List<Integer>> map;
	
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	protected void executeScript() throws DaoException {
		final URL url = getClass().getResource("/weldalin/gias/qualifiers/air/dao/scripts/klefsum.sql");
        DAOFactory.execScript(getConnection(), url, null);
	}
	
	private void fillList(final PreparedStatement statement) throws SQLException {
		// A fresh map on each call means the second pass after seeding does not add to the results
		// of the first.
		map = new TreeMap<Integer, List<Integer>>();
		final ResultSet rs = executeQuery(statement);
		try {
			while (rs.next()) {
				int group = rs.getInt("GRSUM");
				List<Integer> list = map.get(group);
				if (list==null) {
					list = new ArrayList<Integer>();
					map.put(group, list);
				}
				// Member codes keep the order the rows are returned in; a repeated pair adds the
				// code twice.
				list.add(rs.getInt("KDZV"));
			}
		} finally {
			rs.close();
		}
	}

	private void load() throws WeldalinException {
		try {
			final PreparedStatement statement = prepareStatement(getSelectAllSql());
			fillList(statement);
			// No rows means an empty table, so it is seeded by the script and read again with the
			// same statement.
			if (map.size()==0) {
				executeScript();
				commit();
				fillList(statement);
			}
		} catch (SQLException e) {
			throw new WeldalinException(e.getMessage());
		} catch (DaoException e) {
			throw new WeldalinException(e.getMessage());
		}
		
	}

	public Map<Integer, List<Integer>> getSumGroups() throws WeldalinException {
		if (map==null) {
			load();
		}
		return map;
	}

}
