/*
 * Keeps KLOPF rows in a static TreeMap, keyed by integer code and shared by every instance of the
 * bean. find answers from the map, or queries a single row and caches it. getList loads the whole
 * table once and returns a copy of the entries in ascending code order. Both hold the map's lock
 * for the whole call, so a load never overlaps a lookup.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Okopf;
import weldalin.ecosafe.natureuser.OkopfController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * класс OkopfControllerBean
 * 
 * 
 */
@Stateless
@Local({OkopfController.class})
public class OkopfControllerBean extends AbstractDao implements OkopfController 
{
	private static Map<Integer,Okopf> map = new TreeMap<Integer,Okopf>();
	private static boolean loaded = false;
	private static String TABLE_NAME = "KLOPF";

	private static final String [][] PK_FIELDS = {{"KOPF","numeric(5,0) not null"}};
	public String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	private static final String [][]  FIELDS = {{"NAME","VARCHAR(150)"}};

	/* (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#getFieldsList()
	 */
	public String[][] getFieldsList() {
		return FIELDS;
	}
	
	protected String getTableName() 
	{
		return TABLE_NAME;
	}

	@Override
	public Okopf find(Integer code) 
	{
		synchronized (map) {
		Okopf okopf = map.get(code);			
		// Before the full load has succeeded, a cache miss goes to the database; after it, a code
		// that is not in the map returns null without a query.
		if(okopf == null && loaded == false) {
			try {
				PreparedStatement statement = prepareStatement(getSelectSql());
				try {
					statement.setInt(1,code.intValue());
					ResultSet rs = executeQuery(statement);
					if(rs.next()) {
						okopf = new OkopfDetails(code,rs.getString("NAME"));
					}

				} finally {
					statement.close();
				}
				
				if(okopf != null) {
					map.put(okopf.getCode(), okopf);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return okopf;
		}
	}
	
	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/okopf.sql");
	}	
	
	@Override
	public List<Okopf> getList() 
	{
		synchronized (map) {
			load();
			return new ArrayList<Okopf>(map.values());
		}
	}
	
	private void load() 
	{
		// loaded is set only after a successful query, so a failed load is retried.
		if(loaded == false) {
			// Entries that find cached earlier are discarded, so after the load the map holds
			// exactly what the table returned.
			map.clear();
			try {			
				PreparedStatement statement = prepareStatement(getSelectAllSql());
				try {
					ResultSet rs = executeQuery(statement);
					// Считываем коды по порядку
					while(rs.next()) {
						// Code and name are read by position, so the select-all statement must
						// list the key column first and the name second.
						Okopf okopf = new OkopfDetails(Integer.valueOf(rs.getInt(1)),rs.getString(2));
						map.put(okopf.getCode(), okopf);
					}

				} finally {
					statement.close();
				}
				loaded = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}		
		}
	}
}
