/*
 * Stores and reads per-year emission factors for one code in table BKFV, one row per code and
 * year. Reads go through getList. Writes replace the whole set for a code in update, which deletes
 * the old rows, reinserts the new ones and hands the per-source factors to a lazily created
 * FactorEmissSourceDAO before a single commit. Factors equal to 1.0 are never written, so a year
 * stored at 1.0 comes back from getList as no row at all.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.FactorEmiss;
import weldalin.ecosafe.air.inventory.FactorEmissSource;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FactorEmissDAO extends AbstractDao {

  final static String TABLE_NAME = "BKFV";

  /**
   * Composite key: a code may hold one factor per year, so inserting the same code and year twice
   * fails unless delete ran first.
   */
  private final String[][] PK_FIELDS = {{"KODP", "varchar(20)"}, {
          "YEAR_", "SMALLINT"}};

  /**
   * numeric(5,2) keeps two decimals and at most three integer digits, so a value such as 123.45
   * fits and 1234.5 does not.
   */
  private final String[][] FIELDS = {{"F", "numeric(5,2)"}};

  private FactorEmissSourceDAO factorEmissSourceDAO;

  @Override
  protected String[][] getFieldsList() {
    return FIELDS;
  }

  @Override
  protected String[][] getPkFieldsList() {
    return PK_FIELDS;
  }

  @Override
  protected String getTableName() {
    return TABLE_NAME;
  }

  @Override
  protected void executeScript() {
    createForeignKey();
  }

  @Override
  protected void createForeignKey() {
    // Links KODP to B0002.KOD with cascades, so renaming or removing a code in B0002 carries
    // through to these rows; any failure is only printed, so executeScript returns normally either
    // way.
    try {
      String alSql = new StringBuilder("alter table ").append(getTableName())
              .append(" add foreign key(KODP) references ").append("B0002(KOD)")
              .append(
                      " on update cascade on delete cascade")
              .toString();
      Statement st = getConnection().createStatement();
      st.execute(alSql);
      commit();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DaoException e) {
      e.printStackTrace();
    }
  }

  public List<FactorEmiss> getList(String nuCode)
          throws DaoException {
    List<FactorEmiss> result = new ArrayList<FactorEmiss>();
    try {
      // Rows come back in ascending YEAR_ order; an unknown code gives an empty list, not null.
      PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql()
              + " where KODP=? order by YEAR_");
      try {
        selectAllStatement.setString(1, nuCode);
        ResultSet rs = executeQuery(selectAllStatement);
        while (rs.next()) {
          FactorEmiss p = new FactorEmiss(rs.getInt("YEAR_"),
                  rs.getDouble("F"));
          result.add(p);
        }
        return result;
      } finally {
        selectAllStatement.close();
      }
    } catch (SQLException e) {
      throw new DaoException(e);
    }
  }

  /**
   * Replaces all factors of the code in one transaction: delete, reinsert, then the per-source
   * factors, committed once. A SQLException or a DaoException from the inner calls rolls back
   * before passing up.
   */
  public void update(String nuCode, List<FactorEmiss> factors, List<FactorEmissSource> sourceFactors)
          throws DaoException {
    try {
      // Deleting first clears the composite keys, so the reinsert cannot collide with rows of the
      // same code and year.
      delete(nuCode);
      insert(nuCode, factors);
      getFactorEmissSourceDAO().update(nuCode, sourceFactors);
      // Single commit point for all three steps, including the per-source rows.
      commit();
    } catch (DaoException e) {
      rollback();
      throw e;
    } catch (SQLException e) {
      rollback();
      throw new DaoException(e);
    }
  }

  /**
   * Binds the factor, code and year at placeholders 1 to 3 of getInsSql and runs the statement
   * once per kept element; nothing is committed here.
   */
  private void insert(String nuCode, List<FactorEmiss> factors)
          throws DaoException {
    try {
      PreparedStatement insertStatement = prepareStatement(getInsSql());
      try {
        for (FactorEmiss p : factors) {
          // Skips neutral factors, e.g. a list for 2019 at 1.0 and 2020 at 0.8 writes only the
          // 2020 row.
          if (p.getFactor() != 1.0) {
            insertStatement.setDouble(1, p.getFactor());
            insertStatement.setString(2, nuCode);
            insertStatement.setInt(3, p.getYear());
            executeUpdate(insertStatement);
          }
        }
      } finally {
        insertStatement.close();
      }
    } catch (SQLException e) {
      throw new DaoException(e);
    }
  }

  /**
   * Removes every year for the code; it does not commit, so callers such as update decide when it
   * becomes final.
   */
  void delete(String nuCode) throws DaoException {
    try {
      PreparedStatement statement = prepareStatement(
          "delete from " + getTableName() + " where KODP=?");
      try {
        statement.setString(1, nuCode);
        executeUpdate(statement);
      } finally {
        statement.close();
      }
    } catch (SQLException e) {
      throw new DaoException(e);
    }
  }
  
  /**
   * Moves all rows of oldCode to newCode in this table only, without committing.
   */
  public void changeNuCode(String oldCode, String newCode) throws DaoException{
    try {
      PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
      try {
        statement.setString(1, newCode);
        statement.setString(2, oldCode);
        executeUpdate(statement);
      } finally {
        statement.close();
      }
    } catch (SQLException e) {
      throw new DaoException(e);
    }
  }

  public List<FactorEmissSource> getSourcesList(String nuCode) throws DaoException {
    return getFactorEmissSourceDAO().getList(nuCode);
  }

  /**
   * Created on first use and reused afterwards, so update and getSourcesList work through the same
   * instance.
   */
  public FactorEmissSourceDAO getFactorEmissSourceDAO() {
    if (factorEmissSourceDAO == null) {
      factorEmissSourceDAO = new FactorEmissSourceDAO();
    }
    return factorEmissSourceDAO;
  }  
  
  

}
