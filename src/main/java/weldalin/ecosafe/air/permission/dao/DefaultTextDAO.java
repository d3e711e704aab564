/*
 * Reads and writes the single text value kept for each ID in table DEFTEXT; the ID constants name
 * the two kinds of text stored there. getText runs a keyed select and returns null when the ID has
 * no row. update updates the text first and inserts it when nothing matched, then commits. On
 * SQLException it rolls back and rethrows the error as DaoException.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Текст исходных данных и условий действия 
 * 
 *
 */
public class DefaultTextDAO extends AbstractDao 
{

    /**
     * Идентификатор детального описание параметров выброса
     */
    public static final int PERM_DESCRIPTION = 1;
    /**
     * Идентификатор условий действия
     */
    public static final int PERM_CONDITION = 2;
  
    private final String TABLE_NAME = "DEFTEXT";
    private final String[][] PK_FIELDS = new String[][]
      {
        { "ID", "smallint" } 
      };
    
    /**
     * The 3000-character size here is the limit that update and insert truncate the text to.
     */
    private final String[][] FIELDS = new String[][]
      {
        { "TEXT", "VARCHAR(3000)" },
      };
  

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

    public String getText(int id) throws DaoException
    {
      try
      {
        PreparedStatement st = prepareStatement(getSelectSql());
        try
        {
          st.setInt(1, id);
          ResultSet rs = executeQuery(st);
          // A missing row yields null rather than an exception, and only the first matching row is
          // read.
          if (!rs.next())
            return null;
           return rs.getString("TEXT");
           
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

  /**
   * Обновляет текст описания или условий
   * @param id идентификатор
   * @param text значение
   * @throws DaoException
   */
  public void update(int id, String text) throws DaoException 
  {
    try
    {
      PreparedStatement st = prepareStatement(getUpdateSql());
      try
      {
        // The text binds before the ID, so the update SQL puts the field ahead of the key
        // condition; longer text is cut to 3000 characters.
        st.setString(1, truncate(text, 3000));
        st.setInt(2, id);
        int count = st.executeUpdate();

        // For example, the first update for PERM_CONDITION finds no row, so count is 0 and the row
        // is inserted before the commit.
        if (count < 1)
        {
          insert(id, text);
        }
      }
      finally
      {
        st.close();
      }
      commit();
    }
    catch (SQLException e)
    {
      rollback();
      throw new DaoException(e);
    }
  }
  
  private void insert(int id, String text) throws DaoException, SQLException 
  {
    // Here too the text is bound first and the ID second, matching the column order of the insert
    // SQL.
    PreparedStatement st = prepareStatement(getInsSql());
    try
    {
      st.setString(1, truncate(text, 3000));
      st.setInt(2, id);
      st.execute();
    }
    finally
    {
      st.close();
    }
  }  
}
