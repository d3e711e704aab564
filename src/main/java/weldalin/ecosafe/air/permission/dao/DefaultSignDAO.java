/*
 * Keeps default signer records, a name and a post for each SIGNID, in table DEFSIGN. The first
 * getSign call reads every row into an in-memory map, and later lookups are answered from that
 * map. update writes a record by trying an UPDATE and falling back to an insert when no row
 * matched, then commits. After that it refreshes the map entry if the map has already been loaded.
 * An SQLException during the write rolls the transaction back and is rethrown as DaoException.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.Sign;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Утверждающие по умолчанию
 * 
 *
 */
public class DefaultSignDAO extends AbstractDao 
{

    public static final int PERMISSION_SIGN1 = 2;
    public static final int PERMISSION_SIGN2 = 3;
    public static final int PERMISSION_SIGN3 = 6;
    
    private final String TABLE_NAME = "DEFSIGN";
    private final String[][] PK_FIELDS = new String[][]
      {
        { "SIGNID", "smallint" } 
      };
    
    /**
     * These column sizes are the limits that update and insert truncate to: 50 characters for the
     * name and 150 for the post.
     */
    private final String[][] FIELDS = new String[][]
      {
        { "FIO", "VARCHAR(50)" },
        { "POST", "VARCHAR(150)" },
      };
  
    /**
     * Cache keyed by SIGNID; it stays null until the first getSign call.
     */
    private Map<Integer, Sign> map;

    protected String[][] getFieldsList()
    {
    	return FIELDS;
    }

    protected String[][] getPkFieldsList()
    {
    	return PK_FIELDS;
    }

    protected String getTableName()
    {
    	return TABLE_NAME;
    }

    

    /**
     * Returns null for a signId that has no row, because the lookup is a plain HashMap get on the
     * loaded map.
     */
    public Sign getSign(int signId) throws DaoException
    {
      load();
      return map.get(signId);
    }

    private void load() throws DaoException
    {
      if (map == null)
      {
        map = new HashMap<Integer, Sign>();
        try
        {
          PreparedStatement st = prepareStatement(getSelectAllSql());
          try
          {
            ResultSet rs = executeQuery(st);
            while (rs.next())
            {
              // Every row of the table goes into the map with SIGNID as the key, so each id maps
              // to exactly one signer.
              map.put(rs.getInt("SIGNID"), new Sign(rs.getString("FIO"), rs.getString("POST")));
            }
          }
          finally
          {
            st.close();
          }
        }
        catch (SQLException e)
        {
          throw new DaoException(e);
        }
      }
    }

    
      /**
       * Обновляет данные утверждающего
       * @param id идентификатор
       * @param sign утверждающий
       * @throws DaoException
       */
	  public void update(int id, Sign sign) throws DaoException 
	  {
	    try
	    {
	      PreparedStatement st = prepareStatement(getUpdateSql());
	      try
	      {
            // The parameters bind FIO, then POST, then the key, so the update SQL lists the fields
            // before the key condition.
            st.setString(1, truncate(sign.getName(), 50));
            st.setString(2, truncate(sign.getPost(), 150));
            st.setInt(3, id);
	        int count = st.executeUpdate();
	
	        // Zero updated rows means there is no record for this id yet. An SQLException thrown
	        // from insert reaches the catch below, which rolls back both steps.
	        if (count < 1)
	        {
	          insert(id, sign);
	        }
	      }
	      finally
	      {
	        st.close();
	      }
	      commit();
          // When the cache has not been loaded, nothing is stored here; the next load reads the
          // committed row from the table.
          if (map != null)
            map.put(id, sign);
	    }
	    catch (SQLException e)
	    {
	      rollback();
	      throw new DaoException(e);
	    }
	  }
  
	  private void insert(int id, Sign sign) throws DaoException, SQLException 
	  {
	    PreparedStatement st = prepareStatement(getInsSql());
	    try
	    {
          st.setString(1, truncate(sign.getName(), 50));
          st.setString(2, truncate(sign.getPost(), 150));
          st.setInt(3, id);
	      st.execute();
	    }
	    finally
	    {
	      st.close();
	    }
	  }  
}
