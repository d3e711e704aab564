/*
 * Session bean that reads entries of KL_NU_KAT, a tree in which each row names its parent through
 * PAR_ID, and builds an entry's name path. find checks a class-wide cache first and queries the
 * table on a miss, caching what it finds. getList always queries and returns the children of one
 * parent. getPathText climbs from an entry toward the root by calling find repeatedly. Database
 * errors are printed and yield null or the list built so far, not an exception.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Nu_Kat;
import weldalin.ecosafe.natureuser.Nu_KatController;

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
@Local(Nu_KatController.class)
public class Nu_KatControllerBean extends AbstractDao implements Nu_KatController {

	/**
	 * Because it is static, every instance of the bean shares this cache; the synchronized wrapper
	 * lets concurrent calls read and fill it. Keys are decimal id strings.
	 */
	private static Map<String, Nu_Kat> map = Collections.synchronizedMap(new TreeMap<String, Nu_Kat>());
	/**
	 * While false, a cache miss in find goes to the database; if it were true, a miss would return
	 * null without a query.
	 */
	private static boolean loaded = false;

	private static String TABLE_NAME = "KL_NU_KAT";

	private final static String[][] PK_FIELDS = { { "ID", "TINTEGER not null" } };
	private final static String[][] FIELDS = { { "PAR_ID", "TINTEGER" }, { "KAT", "TINTEGER" },
			{ "NAME", "TCHAR500" }, { "IND", "TCHAR10" } };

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
	 * Classpath location of klnukat.sql; Class.getResource returns null if the file is absent.
	 */
	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/klnukat.sql");
	}

	/**
	 * An entry is cached under its parsed int id written back out, so find("7") caches under "7";
	 * a lookup spelled with leading zeros, such as "07", is never found in the cache.
	 */
	@Override
	public Nu_Kat find(String id) {
		if (null == id) return null;
		Nu_Kat nu_kat = map.get(id);
		if (null == nu_kat) {
			if (!loaded) {
				try {
					PreparedStatement statement = prepareStatement(getSelectSql());
					try {
						statement.setString(1, id);
						ResultSet rs = executeQuery(statement);
						// The details constructor parses the given id string, so a matched row
						// needs decimal text here.
						if (rs.next())
							nu_kat = new Nu_KatDetails(id, rs.getInt("PAR_ID"), rs.getInt("KAT"), rs.getString("NAME"), rs.getString("IND"));
					} finally {
						statement.close();
					}
					if (null != nu_kat) {
						String sId = Integer.valueOf(nu_kat.getID()).toString();
						map.put(sId, nu_kat);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
		}
		return nu_kat;
	}

	@Override
	public List<Nu_Kat> getList() {
		return getList(new String("0"));
	}

	/**
	 * A null or empty part defaults to "0", the same parent getList() asks for, matched against
	 * GNV(PAR_ID); results are not cached.
	 */
	@Override
	public List<Nu_Kat> getList(String part) {
		List<Nu_Kat> list = new ArrayList<Nu_Kat>();
		try {
			if (null == part) part = "0";
			if (part.length() == 0) part = "0";
			PreparedStatement statement = prepareStatement((new StringBuilder()).append(getSelectAllSql()).append(" where GNV(PAR_ID) = ?").toString());
			try {
				statement.setString(1, part);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Nu_Kat nu_kat = new Nu_KatDetails(rs.getInt("ID"), rs.getInt("PAR_ID"), rs.getInt("KAT"), rs.getString("NAME"), rs.getString("IND"));
					list.add(nu_kat);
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

	@Override
	public List<Nu_Kat> getList(int part) {
		return getList(Integer.valueOf(part).toString());
	}

	/**
	 * For item 12 named B, with parent 3 named A whose parent 0 has no row, ret goes from "" to "B
	 * " to "A B ", keeping a trailing space; an unknown id gives the empty string, and a NULL
	 * PAR_ID reads as parent 0.
	 */
	@Override
	public String getPathText(String id) {
		String ret = "";
		Nu_Kat item = find(id);
		// walk up the parent chain, prepending each name
		while (null != item) {
			ret = (new StringBuilder()).append(item.getName()).append(" ").append(ret).toString();
			item = find(Integer.valueOf(item.getParID()).toString());
		}
		return ret;
	}

	@Override
	public String getPathText(int id) {
		return getPathText(Integer.valueOf(id).toString());
	}

}
