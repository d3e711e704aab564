/*
 * Keeps KLOKFS rows in a static TreeMap, keyed by short code and shared by every instance of the
 * bean. find returns a cached entry, or queries one row and caches it. getList loads the whole
 * table once and returns its entries in ascending code order. Both methods synchronize on the map,
 * so a lookup and a full load never run at the same time.
 */
package weldalin.natureuser.qualifiers;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.Okfs;
import weldalin.ecosafe.natureuser.OkfsController;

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
 * контроллер общероссийского классификатора форм собственности (ОКФС)
 * 
 * 
 */
@Stateless
@Local({OkfsController.class})
public class OkfsControllerBean extends AbstractDao implements OkfsController 
{
	private static Map<Short,Okfs> map = new TreeMap<Short,Okfs>();
	private static boolean loaded = false;
	private static String TABLE_NAME = "KLOKFS";

	private static final String [][] PK_FIELDS = {{"KOKFS","smallint not null"}};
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
	public Okfs find(Short code) 
	{
		synchronized (map) {
		Okfs okfs = map.get(code);			
		// The table is queried only on a cache miss before the full load has succeeded; after
		// that, a missing code returns null without a query.
		if(okfs == null && loaded == false) {
			try {
				PreparedStatement statement = prepareStatement(getSelectSql());
				try {
					statement.setInt(1,code.shortValue());
					ResultSet rs = executeQuery(statement);
					if(rs.next()) {
						okfs = new OkfsDetails(code,rs.getString("NAME"));
					}

				} finally {
					statement.close();
				}
				
				if(okfs != null) {
					map.put(okfs.getCode(), okfs);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return okfs;
		}
	}

	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/scripts/okfs.sql");
	}	

	@Override
	public List<Okfs> getList() 
	{
		synchronized (map) {
			load();
			// A new list is returned, so callers cannot change the shared map through it.
			return new ArrayList<Okfs>(map.values());
		}
	}
	
	private void load() 
	{
		// loaded is set only after the query succeeded, so a failed load is retried on the next call.
		if(loaded == false) {
			// Clearing first removes entries that find cached, so a retried load starts from an
			// empty map.
			map.clear();
			try {			
				PreparedStatement statement = prepareStatement(getSelectAllSql());
				try {
					ResultSet rs = executeQuery(statement);
					// Считываем коды по порядку
					while(rs.next()) {
						// Code and name are read by column position, and the code is narrowed to
						// short, so a value outside -32768..32767 would wrap.
						Okfs okfs = new OkfsDetails(Short.valueOf((short)rs.getInt(1)),rs.getString(2));
						map.put(okfs.getCode(), okfs);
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
