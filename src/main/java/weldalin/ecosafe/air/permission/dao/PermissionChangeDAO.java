/*
 * Records change notes for a permission in table SVEDRAZR. Each note is identified by the
 * permission ID, a change kind and a date, and carries a free-text authority. insert writes one
 * row per PermissionChange, getList rebuilds them and remove deletes all rows for an ID; none of
 * these commit. Kinds are stored as the ordinal of PermissionChange.ChangeKind and turned back
 * into constants by position, so the order of the enum constants is part of the stored format. A
 * cascading foreign key to RAZRVBR, added in executeScript, ties the rows to their permission.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.PermissionChange;

import and.dbcomp.dao.DaoException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Изменение разрешения
 * 
 *
 */
public class PermissionChangeDAO extends AbstractDao
{
  private static final String TABLE_NAME = "SVEDRAZR";

  /**
   * Because all three columns form the key, a permission can hold only one change of a given kind
   * on a given date; inserting a second one fails with an SQLException.
   */
  private final String[][] PK_FIELDS = new String[][]
    {
      { "ID", "NUMERIC(15)" },
      { "PRIZN", "SMALLINT" },
      { "DATEIZM", "DATE" },
    };

  /**
   * 250 characters, the limit that insert truncates the authority text to.
   */
  private final String[][] FIELDS = new String[][]
    {
      { "PRIM", "VARCHAR(250)" },
    };
  
  @Override
  protected String[][] getFieldsList()
  {
    return FIELDS;
  }

  @Override
  protected String[][] getPkFieldsList()
  {
    return PK_FIELDS;
  }

  @Override
  protected String getTableName()
  {
    return TABLE_NAME;
  }
  
  @Override
  protected void executeScript()
  {
    createForeignKey();
  }

  protected void createForeignKey()
  {
    try
    {
      // The cascade means that updating or deleting an RAZRVBR ID also updates or deletes its
      // change rows.
      String sql =
              "alter table " + getTableName() + " add foreign key(ID) references " + "RAZRVBR" +
              "(ID) on update cascade on delete cascade";
      Statement st = getConnection().createStatement();
      try
      {
        st.execute(sql);
        commit();
      }
      finally
      {
        st.close();
      }
    }
    catch (SQLException e)
    {
      rollback();
      e.printStackTrace();
    }
    catch (DaoException e)
    {
      rollback();
      e.printStackTrace();
    }
  }


  /**
   * Добавляет записи об изменении разрешения
   * @param permList список
   * @param id системный номер разрешения
   * @throws DaoException
   */
  public void insert(List<PermissionChange> permList, long id)
          throws DaoException
  {
      // A null list writes nothing; the statement is prepared only for a non-null list.
      if (permList == null) {
          return;
      }

      try {
          PreparedStatement ps = prepareStatement(getInsertSql());
          try
          {
              for (PermissionChange perm: permList) {
                  ps.setLong(1, id);
                  // Worked example: a change whose kind is the third ChangeKind constant is stored
                  // as 2, and getList maps 2 back through values()[2].
                  ps.setInt(2, perm.getKind().ordinal());
                  // The date is stored through a java.sql.Date built from its milliseconds. A null
                  // date throws NullPointerException, which is not wrapped in DaoException.
                  ps.setDate(3, new Date(perm.getDate().getTime()));
                  ps.setString(4, truncate(perm.getAuthority(), 250));
                  // Each row executes on its own, so rows already written in this call stay in the
                  // transaction when a later one fails.
                  executeUpdate(ps);
              }
          }
          finally
          {
              ps.close();
          }

      }
      catch (SQLException e)
      {
          throw new DaoException(e);
      }
  }
  /**
   * Возвращает список записей об изменении
   * @param id системный номер разрешения
   * @return список записей
   * @throws DaoException
   */
  public List<PermissionChange> getList(long id) throws DaoException{
      List<PermissionChange> result = new ArrayList<PermissionChange>();
      try {
          String sql= getSelectAllSql() + " where ID=?";
          PreparedStatement st = prepareStatement(sql);
          try {
              st.setLong(1, id);
              ResultSet rs = executeQuery(st);
              while(rs.next()) {
                  // A PRIZN value outside the enum's range throws ArrayIndexOutOfBoundsException,
                  // which is not caught here.
                  PermissionChange change= new PermissionChange(PermissionChange.ChangeKind.values()[rs.getInt("PRIZN")], rs.getDate("DATEIZM"), rs.getString("PRIM"));
                  result.add(change);
              }
          } finally {
              st.close();
          }
      } catch (SQLException e) {
          throw new DaoException(e);
      }
      return result;
  }
  /**
   * Удаляет все записи для разрешения
   * @param id системный номер записи
   * @throws DaoException
   */
  public void remove(long id) throws DaoException
  {
      try {
          // Deletes by ID alone, covering every kind and date for that permission, without
          // committing.
          String sql= "delete from " + getTableName() + " where ID=?";
          PreparedStatement st = prepareStatement(sql);
          try {
              st.setLong(1, id);
              executeUpdate(st);
          } finally {
              st.close();
          }
      } catch (SQLException e) {
          throw new DaoException(e);
      }
  }

  
}
