/*
 * Session bean that reads KLOK29 entries, each with a code, a name and a razdel. find checks a
 * class-wide synchronized cache first, then runs a single-row query and caches a found entry under
 * its code. Both getList methods query the table on every call and never touch the cache. Database
 * errors are printed and give null or whatever list was built so far.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Ok29;
import weldalin.ecosafe.natureuser.Ok29Controller;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(Ok29Controller.class)
public class Ok29ControllerBean extends AbstractDao implements Ok29Controller {

	private static Map<String, Ok29> map = Collections.synchronizedMap(new TreeMap<String, Ok29>());
	private static boolean loaded = false;

	private static String TABLE_NAME = "KLOK29";

	private final static String[][] PK_FIELDS = { { "KOD", "TOK29 not null" } };
	/**
	 * INCLUDE and NOTINCLUDE are SQL subselects over KLOK29_GetDop for the current KOD, not stored
	 * column types; the entries built here read only KOD, NAME and RAZDEL.
	 */
	private final static String[][] FIELDS = { { "NAME", "TCHAR1000" },
			{ "RAZDEL", "VARCHAR(1)" },
			{ "INCLUDE", "(Select Str from KLOK29_GetDop(KLOK29.KOD,1))" },
			{ "NOTINCLUDE", "(Select Str from KLOK29_GetDop(KLOK29.KOD,0))" } };

	@Override
	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	public String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * A found entry is cached under its own getCode value. While loaded is false, every miss
	 * queries the table, and codes with no row are never cached, so each repeated lookup of them
	 * queries again.
	 */
	@Override
	public Ok29 find(String code) {
		if (null == code)
			return null;
		Ok29 ok29 = map.get(code);
		if (null == ok29) {
			if (!loaded) {
				try {
					PreparedStatement statement = prepareStatement(getSelectSql());
					try {
						statement.setString(1, code);
						ResultSet rs = executeQuery(statement);
						if (rs.next())
							ok29 = new Ok29Details(rs.getString("RAZDEL"),
									code, rs.getString("NAME"));
					} finally {
						statement.close();
					}
					if (null != ok29) {
						map.put(ok29.getCode(), ok29);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		}
		return ok29;
	}

	/**
	 * Returns every row, or an empty list for an empty table or a database error.
	 */
	@Override
	public List<Ok29> getList() {
		List<Ok29> list = new ArrayList<Ok29>();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Ok29 ok29 = new Ok29Details(rs.getString("RAZDEL"),
							rs.getString("KOD"), rs.getString("NAME"));
					list.add(ok29);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Prefix match on RAZDEL: part "A" returns the entries in razdel A, and an empty part matches
	 * every non-null RAZDEL. RAZDEL holds one character, so a part longer than one matches
	 * nothing.
	 */
	@Override
	public List<Ok29> getList(String part) {
		List<Ok29> list = new ArrayList<Ok29>();
		try {
			PreparedStatement statement = prepareStatement((new StringBuilder())
					.append(getSelectAllSql())
					.append(" where RAZDEL LIKE ? || '%'")
					.toString());
			try {
				statement.setString(1, part);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Ok29 ok29 = new Ok29Details(rs.getString("RAZDEL"),
							rs.getString("KOD"), rs.getString("NAME"));
					list.add(ok29);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Classpath location of ok29.sql; Class.getResource returns null if the file is absent.
	 */
	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/ok29.sql");
	}
}
