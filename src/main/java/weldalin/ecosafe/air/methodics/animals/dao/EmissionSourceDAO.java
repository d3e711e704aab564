/*
 * Stores livestock emission sources in the ANIMALS_SOURCE table, one row per source keyed by ID
 * with its farm kind and name, and keeps each source's pollutant list in step through a held
 * AnimalPollutantDAO. Reads build an EmissionSource per row and then load its pollutants, so every
 * source returned already carries them. Writes change the source row first, then the pollutant
 * rows, and commit only after both. When a farm kind has no stored sources, getList seeds the
 * tables from a bundled SQL script and reads again.
 */
package weldalin.ecosafe.air.methodics.animals.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.animals.EmissionSource;
import weldalin.ecosafe.air.methodics.animals.FarmKind;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmissionSourceDAO extends AbstractDao {

  static final String TABLE_NAME = "ANIMALS_SOURCE";
  /**
   * Columns are name and SQL type pairs; insert binds ID, FARMKINDID and NAME in the order these
   * key and field arrays list them.
   */
  private static final String[][] PK_FIELDS = { {"ID", "INTEGER"} };
  private static final String[][] FIELDS = {
    {"FARMKINDID", "INTEGER NOT NULL"},
    {"NAME", "VARCHAR(250)"}
  };
  
  private AnimalPollutantDAO pollutantDAO = new AnimalPollutantDAO();
  
  protected String[][] getFieldsList() {
    return FIELDS;
  }
  
  protected String[][] getPkFieldsList() {
    return PK_FIELDS;
  }
  
  protected String getTableName() {
    return TABLE_NAME;
  }
  
  public EmissionSource find(int id) throws DaoException {
    try {
      PreparedStatement statement = prepareStatement(getSelectSql());
      try {
        statement.setInt(1, id);
        ResultSet rs = executeQuery(statement);
        // An unknown id gives null rather than an exception.
        if(!rs.next())
          return null;
        return rsToObject(rs, id);
      }
      finally {
        statement.close();
      }
    }
    catch(SQLException e) {
      throw new DaoException(e);
    }
  }
  
  private EmissionSource rsToObject(ResultSet rs, int id)
      throws SQLException, DaoException {
    // Each row costs one more query, since the pollutant list of the new source is loaded right
    // away.
    EmissionSource es = new EmissionSource(FarmKind.getFarmKind(rs.getInt("FARMKINDID")), id, rs.getString("NAME"));
    es.setPolutants(getPollutantDAO().getList(es));
    return es;
  }
  
  private AnimalPollutantDAO getPollutantDAO() {
    return pollutantDAO;
  }
  
  public void delete(EmissionSource es) throws DaoException {
    try {
      PreparedStatement statement = prepareStatement(getDeleteSql());
      try {
        statement.setInt(1, es.getId());
        executeUpdate(statement);
        
        // Pollutant rows are removed by source id after the source row, and commit follows both
        // statements.
        getPollutantDAO().delete(es.getId());
        
        commit();
      }
      finally {
        statement.close();
      }
    }
    catch(SQLException e) {
      throw new DaoException(e);
    }
    
  }

  private List<EmissionSource> load(int farmKindId) throws DaoException {
    List<EmissionSource> list = new ArrayList<EmissionSource>();

    try {
      // Adds the farm kind filter to the base select, so for farm kind 3 only rows with
      // FARMKINDID=3 are read.
      PreparedStatement statement = prepareStatement(getSelectAllSql()+" where FARMKINDID=?");
      try {
        statement.setInt(1, farmKindId);
        ResultSet rs = executeQuery(statement);
        while(rs.next()) {
          list.add(rsToObject(rs, rs.getInt("ID")));
        }
        return list;
      }
      finally {
        statement.close();
      }
    }
    catch(SQLException e) {
      throw new DaoException(e);
    }
  }

  public List<EmissionSource> getList(FarmKind farmKind) throws DaoException {
    List<EmissionSource> result = load(farmKind.getId());
    // no sources stored yet: fill the table from the bundled script and read again
    if(result.size() == 0) {
      executeScript();
      result = load(farmKind.getId());
    }
    return result;
  }

  public void insert(EmissionSource es) throws DaoException {
    try {
      PreparedStatement statement = prepareStatement(getInsertSql());
      try {
        statement.setInt(1, es.getId());
        statement.setInt(2, es.getFarmKindId());
        statement.setString(3, es.getName());
        executeUpdate(statement);
        
        getPollutantDAO().insert(es.getPolutants());
        
        commit();
      }
      finally {
        statement.close();
      }
    }
    catch(SQLException e) {
      throw new DaoException(e);
    }
        
  }

  /**
   * Highest stored ID; SQL max gives NULL when the table is empty.
   */
  protected String getMaxIdSql() {
    return "select max(ID) from "+getTableName();
  }
  
  public void update(EmissionSource es) throws DaoException {
    try {
      PreparedStatement statement = prepareStatement(getUpdateSql());
      try {
        statement.setInt(1, es.getFarmKindId());
        statement.setString(2, es.getName());
        statement.setInt(3, es.getId());
        executeUpdate(statement);
        
        // Replaces the whole pollutant list: every stored row of this source is deleted and the
        // current list inserted, so pollutants dropped from the object disappear from the table.
        getPollutantDAO().delete(es.getId());
        getPollutantDAO().insert(es.getPolutants());
        
        commit();
      }
      finally {
        statement.close();
      }
    }
    catch(SQLException e) {
      throw new DaoException(e);
    }
  }

  protected void executeScript() throws DaoException {
    URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/animals/request/sources.sql");
    // the script fills ANIMALS_POLLUTANT as well: its DAO creates that table first
    getPollutantDAO().getConnection();
    DAOFactory.execScript(getConnection(), url, null);
  }
}
