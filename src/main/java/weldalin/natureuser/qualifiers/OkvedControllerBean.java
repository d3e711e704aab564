/*
 * Looks up classifier entries in the KLOKVED table as Okved objects, either one by code or as
 * lists. find checks a static map shared by every bean instance before it queries, and caches each
 * row it finds there, so a known code is read from the database once per class loading. Codes that
 * match no row are not cached and are queried again on every call. Both getList methods query on
 * every call. Database errors are printed and swallowed, so callers get null or an empty or
 * partial list instead of an exception.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Okved;
import weldalin.ecosafe.natureuser.OkvedController;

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
@Local(value = { OkvedController.class })
public class OkvedControllerBean extends AbstractDao implements OkvedController {
	
    // Filled only by find(); getList() results are never added. Each access is synchronized, but
    // concurrent finds may both query and put the same code.
    private static Map<String, Okved> map = Collections.synchronizedMap(new TreeMap<String, Okved>());
    // While false, a code missing from the map sends find to the database.
    private static boolean loaded = false;
		
	private static String TABLE_NAME = "KLOKVED";

    // Column name and SQL type pairs for the key, handed to AbstractDao through getPkFieldsList.
    private static final String[][] PK_FIELDS = new String [][] {
		{ "KOD","varchar(8) not null"},
	};

    private static final String[][] FIELDS = new String [][] {
 		{ "NAME","VARCHAR(500)"},
 		{ "PRAZDEL","VARCHAR(2)"},
 		{ "NOMDESCR","VARCHAR(1000)"},	    
	};
    	
	/*
	 * @see weldalin.common.dao.jdbc.AbstractDao#getPkFieldsList()
	 */
	@Override
	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	/* 
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	@Override
	public String[][] getFieldsList() {
		return FIELDS;
	}
	
	/* 
	 * @see weldalin.common.dao.jdbc.AbstractDao#getTableName()
	 */
	protected String getTableName() {
		return TABLE_NAME;
	}

    /* 
     * @see weldalin.ecosafe.natureuser.OkvedController#find(java.lang.String)
     */
    @Override
    public Okved find(String code) {
        // TreeMap.get throws NullPointerException for a null key under natural ordering, so a null
        // code has to return here before the map is touched.
        if (code == null)
            return null;
        Okved okved =  map.get(code);
        if (okved == null && ! loaded){
            try {
                PreparedStatement statement = prepareStatement(getSelectSql());
                try {
                    statement.setString(1, code);
                    ResultSet rs = executeQuery(statement);
                    if(rs.next()){
                        // The entry carries the requested code, not a KOD read back from the row;
                        // the argument order PRAZDEL, code, NAME matches the list methods.
                        okved = new OkvedDetails(rs.getString("PRAZDEL"), code, rs.getString("NAME"));
                    }
                } finally {
                    statement.close();
                }
                // Only hits are cached; a miss leaves the map unchanged.
                if(okved != null){
                    map.put(okved.getCode(), okved);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (DaoException e) {
                e.printStackTrace();
            }               
        }
        return okved;
    }

    /**
     * получить весь список
     */

    @Override
    public List<Okved> getList() {
        List<Okved> list = new ArrayList<Okved>();
        try {
            PreparedStatement statement = prepareStatement(getSelectAllSql());
            try {
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    Okved okved = new OkvedDetails(rs.getString("PRAZDEL"),
                            rs.getString("KOD"), rs.getString("NAME"));
                    list.add(okved);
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

    /* 
     * @see weldalin.ecosafe.natureuser.OkvedController#getList(java.lang.String)
     */
    @Override
    public List<Okved> getList(String part) {
        List<Okved> list = new ArrayList<Okved>();
        try {
            // Prefix match on PRAZDEL: part "0" selects rows whose PRAZDEL is "0" or starts with
            // "0", and an empty part selects every row with a non-null PRAZDEL.
            PreparedStatement statement = prepareStatement(getSelectAllSql() + " where PRAZDEL LIKE ? || '%'");
            try {
                statement.setString(1, part);
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    Okved okved = new OkvedDetails(rs.getString("PRAZDEL"), rs.getString("KOD"), rs.getString("NAME"));
                    list.add(okved);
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
    protected URL getScriptUrl() {
        // Absolute classpath name; Class.getResource returns null when the resource is absent.
        return getClass().getResource("/weldalin/scripts/okved.sql");
        
    }	
}
