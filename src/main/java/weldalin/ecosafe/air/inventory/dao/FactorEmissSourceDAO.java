/*
 * Stores per-source emission factors in table BKFVNIZ, one row per code, year and source number
 * (NIZ). getList reads them ordered by source and year; update replaces all rows of a code by
 * deleting and reinserting them. No method here commits except createForeignKey, so the
 * surrounding caller, such as FactorEmissDAO.update, owns the transaction. As in the per-year
 * table, factors of exactly 1.0 are skipped on insert.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.FactorEmissSource;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for FactorEmiss for certain source
 * 
 *
 */
public class FactorEmissSourceDAO extends AbstractDao
{

  private static final String TABLE_NAME = "BKFVNIZ";

  /**
   * NIZ in the key lets the same code and year carry a separate factor for each source.
   */
  private final String[][] PK_FIELDS =
  {
    {
      "KODP", "varchar(20)"
    }
    ,
    {
      "YEAR_", "SMALLINT"
    }
    ,
    {
      "NIZ", "SMALLINT"
    }
  };

  /**
   * YEARPR takes part in the foreign key to B0302; insert always writes 0 into it.
   */
  private final String[][] FIELDS =
  {
    {
      "F", "numeric(5,2)"
    }
    ,
    {
      "YEARPR", "SMALLINT"
    }
  };

  @Override
  protected String[][] getPkFieldsList()
  {
    return PK_FIELDS;
  }

  @Override
  protected String[][] getFieldsList()
  {
    return FIELDS;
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

  @Override
  protected void createForeignKey()
  {
    try
    {
      String alSql = new StringBuilder("alter table ").append(getTableName()).append(
              " add foreign key(YEARPR,KODP,NIZ) references B0302(YEAR_,KODP,NIZ)" +
                      " on update cascade on delete cascade")
              .toString();
      Statement st = getConnection().createStatement();
      st.execute(alSql);
      commit();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    catch (DaoException e)
    {
      e.printStackTrace();
    }
  }

  public List<FactorEmissSource> getList(String nuCode) throws DaoException
  {
    List<FactorEmissSource> result = new ArrayList<FactorEmissSource>();
    try
    {
      // Sorting by NIZ first groups each source's years together, e.g. source 1 for 2019 and 2020,
      // then source 2 for 2019.
      PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " where KODP=? order by NIZ, YEAR_");
      try
      {
        selectAllStatement.setString(1, nuCode);
        ResultSet rs = executeQuery(selectAllStatement);
        while (rs.next())
        {
          FactorEmissSource p = new FactorEmissSource(rs.getInt("YEAR_"), rs.getDouble("F"), rs.getInt("NIZ"));
          result.add(p);
        }
        return result;
      }
      finally
      {
        selectAllStatement.close();
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Delete must precede insert because the same code, year and source key would otherwise be
   * inserted twice; neither step commits.
   */
  public void update(String nuCode, List<FactorEmissSource> factors) throws DaoException
  {
    delete(nuCode);
    insert(nuCode, factors);
  }

  private void insert(String nuCode, List<FactorEmissSource> factors) throws DaoException
  {
    try
    {
      // One prepared statement is reused for every element, rebinding all five placeholders each
      // time.
      PreparedStatement insertStatement = prepareStatement(getInsSql());
      try
      {
        for (FactorEmissSource p : factors)
        {
          // A factor of 1.0 produces no row, so it reads back as absent rather than as 1.0.
          if (p.getFactor() != 1.0)
          {
            insertStatement.setDouble(1, p.getFactor());
            // Placeholder 2 receives a constant 0 for YEARPR rather than a value from the element.
            insertStatement.setInt(2, 0); //YEARPR
            insertStatement.setString(3, nuCode);
            insertStatement.setInt(4, p.getYear());
            insertStatement.setInt(5, p.getSourceNumber());
            executeUpdate(insertStatement);
          }
        }
      }
      finally
      {
        insertStatement.close();
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Delete all factors emiss for enterprise
   * 
   * @param nuCode
   * @throws DaoException
   */
  void delete(String nuCode) throws DaoException
  {
    try
    {
      PreparedStatement deleteStatement = prepareStatement("delete from " + getTableName() + " where KODP=?");
      try
      {
        deleteStatement.setString(1, nuCode);
        executeUpdate(deleteStatement);
      }
      finally
      {
        deleteStatement.close();
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Delete factors emiss for certain source
   * 
   * @param nuCode
   * @throws DaoException
   */
  void delete(String nuCode, int sourceNumber) throws DaoException
  {
    try
    {
      PreparedStatement deleteStatement = prepareStatement("delete from " + getTableName()
              + " where KODP=? and NIZ=?");
      try
      {
        deleteStatement.setString(1, nuCode);
        deleteStatement.setInt(2, sourceNumber);
        executeUpdate(deleteStatement);
      }
      finally
      {
        deleteStatement.close();
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Renames the code in BKFVNIZ only; other tables need their own changeNuCode call and the caller
   * commits.
   */
  public void changeNuCode(String oldCode, String newCode) throws DaoException
  {
    try
    {
      PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
      try
      {
        statement.setString(1, newCode);
        statement.setString(2, oldCode);
        executeUpdate(statement);
      }
      finally
      {
        statement.close();
      }
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }
}
