/*
 * Serves the list of document types from table DOC_TYPE_TABLE. When the in-memory list is found
 * empty, all rows are read into it; after that the same list is returned. getPermissionDocType
 * searches that list by code and falls back to a placeholder type with code 0 when nothing
 * matches. SQL errors are printed rather than thrown.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.PermissionDocType;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ДАО для доступа к таблице типов документов
 * 
 *
 */
public class PermissionDocTypeDAO extends AbstractDao
{
  /**
   * TABLE_NAME
   */
  static final String TABLE_NAME = "DOC_TYPE_TABLE";
  
  private static final String[][] PK_FIELDS = new String[][]
    {
      { "DOC_TYPE", "SMALLINT" },
    };

  private static final String[][] FIELDS = new String[][]
    {
       { "DOC_NAME", "VARCHAR(200)" },
       { "DOC_SHORT", "VARCHAR(50)" },      
    };

  @Override
  protected String[][] getPkFieldsList()
  {
    return PK_FIELDS;
  }

  /**
   * @return String[][] FIELDS
   */
  @Override
  protected String[][] getFieldsList()
  {
    return FIELDS;
  }

  /**
   * @return String getTableName
   */
  @Override
  protected String getTableName()
  {
    return TABLE_NAME;
  }
  
  /**
   * Shared cache that is returned to callers as-is. While it stays empty, for example when the
   * table has no rows, every call repeats the query.
   */
  List<PermissionDocType> list = new ArrayList<PermissionDocType>();

  /**
   * @return List<PermissionDocType> PermissionDocType
   * @throws DaoException
   */
  public List<PermissionDocType> getPermissionDocTypeList() throws DaoException
   {
     if (list == null || list.size() == 0 )
     {
       try
       {
         PreparedStatement ps = prepareStatement(getSelectAllSql());
         ResultSet rs = executeQuery(ps);
         
         while (rs.next())
         {
           // Rows are appended in the order the query returns them.
           list.add(getRecord(rs));
         }
       }
       catch (SQLException e)
       {
         e.printStackTrace();
       }
     }
    return list;
  }

  /**
   * @return PermissionDocType "не указан"
   */
  private PermissionDocType getNullType()
  {
    // Placeholder with code 0 and an empty short name; a new instance is built on every miss.
    return new PermissionDocType(0, "\u043d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d", "");
  }

  /**
   * @param rs
   * @return PermissionDocType result
   * @throws SQLException
   */
  private PermissionDocType getRecord(ResultSet rs) throws SQLException
  {
    return new PermissionDocType(rs.getInt("DOC_TYPE"), rs.getString("DOC_NAME"), rs.getString("DOC_SHORT"));
  }

  /**
   * @param code
   * @return PermissionDocType
   */
  public PermissionDocType getPermissionDocType(int code)
  {
    if (list == null || list.size() == 0 )
    {
      try
      {
        // Loads on demand, so callers do not need to call getPermissionDocTypeList first.
        getPermissionDocTypeList();
      }
      catch (DaoException e)
      {
        e.printStackTrace();
      }
    }

    // Linear search over the cached list that returns the first item whose getCode equals code.
    for( PermissionDocType item:list)
      if (item.getCode() == code)
        return item;
    return getNullType();
  }
}
