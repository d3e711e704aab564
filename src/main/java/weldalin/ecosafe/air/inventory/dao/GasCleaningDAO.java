/*
 * Manages gas-cleaning stages in table B0303, each row keyed by a generated ID and tied to a code,
 * year and source number. Reading a row also resolves its equipment through a
 * CleaningEquipmentController from the service locator, and loads its pollutant list and passport
 * number from GasCleaningPollutantDAO and PassportGouDAO by the same ID. Every delete path first
 * collects the IDs it is about to remove so the linked pollutant rows can be deleted too. Five
 * frequently used statements are prepared once, reused and dropped in connectionClose, after which
 * they are prepared again on next use.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.CleaningEquipmentController;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.GasCleaningDetails;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Класс для работы с очисткой
 */
public class GasCleaningDAO extends AbstractDao
{

  final static String TABLE_NAME = "B0303";

  /**
   * A single numeric ID key; year, code and source are ordinary not-null columns, so one source
   * can hold several cleaning stages.
   */
  private static final String[][] PK_FIELDS =
  {
    {
      "ID", "numeric(18)"
    }
  };

  /**
   * Column order here matches the placeholder order that setStatement binds: year, code, source,
   * equipment code, KOGF, VRG, VRT, with ID last.
   */
  private static final String[][] FIELDS =
  {
    {
      "YEAR_", "smallint not null"
    }
    ,
    {
      "KODP", "varchar(20) not null"
    }
    ,
    {
      "NIZ", "smallint not null"
    }
    ,
    {
      "KGU", "integer not null"
    }
    ,
    {
      "KOGF", "NUMERIC(6,2)"
    }
    ,
    {
      "VRG", "smallint"
    }
    ,
    {
      "VRT", "smallint"
    }
  };

  /**
   * Prepared lazily by getList and reused across calls until connectionClose resets it to null.
   */
  private PreparedStatement selectAllStatement;

  private PreparedStatement deleteStatement;

  /**
   * Used only by delete(int, String, int) for the year, code and source filter.
   */
  private PreparedStatement deleteByNumberStatement;

  private PreparedStatement insertStatement;

  private PreparedStatement updateStatement;

  private CleaningEquipmentController cleaningEquipmentController;

  private GasCleaningPollutantDAO pollutantDAO;

  private PassportGouDAO passportDao;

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

  @Override
  protected void createForeignKey()
  {
    try
    {
      // Binds each cleaning row to its source row in B0302 by YEAR_, KODP and NIZ with cascades;
      // failures are printed and not rethrown.
      String alSql = new StringBuilder("alter table ").append(getTableName()).append(" add foreign key(YEAR_, KODP, NIZ) references ").append(
          "B0302").append("(YEAR_, KODP, NIZ) on update cascade on delete cascade").toString();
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

  /**
   * Returns every stage for one year, code and source; the cached statement is rebound on each
   * call, and the result set is closed even when building an element fails.
   */
  public List<GasCleaning> getList(int year, String nu, int sourceNumber) throws DaoException
  {
    List<GasCleaning> result = new ArrayList<GasCleaning>();
    try
    {
      if (selectAllStatement == null)
      {
        selectAllStatement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? and NIZ=?");
      }
      selectAllStatement.setInt(1, year);
      selectAllStatement.setString(2, nu);
      selectAllStatement.setInt(3, sourceNumber);
      ResultSet rs = executeQuery(selectAllStatement);
      try
      {
        while (rs.next())
        {
          GasCleaning p = initData(rs, nu);
          result.add(p);
        }
        return result;
      }
      finally
      {
        rs.close();
      }
    }
    catch (ServiceLocatorException e)
    {
      throw new DaoException(e);
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Looked up by class name on first call and kept for later rows, so one lookup serves a whole
   * getList.
   */
  CleaningEquipmentController getCleaningEquipmentController() throws ServiceLocatorException
  {
    if (cleaningEquipmentController == null)
    {
      cleaningEquipmentController = (CleaningEquipmentController) ServiceLocatorFactory.getLocator().getService(
          CleaningEquipmentController.class.getName());
    }
    return cleaningEquipmentController;
  }

  /**
   * Builds a GasCleaningDetails from the current row, then fetches pollutants and the passport
   * number with the row's ID; each row therefore costs extra queries.
   */
  private GasCleaning initData(ResultSet rs, String nu) throws SQLException, DaoException, ServiceLocatorException
  {
    long id = rs.getLong("ID");
    GasCleaningDetails result = new GasCleaningDetails(id);
    result.setCleaningEquipment(getCleaningEquipmentController().find(rs.getInt("KGU")));
    result.setKpd(rs.getDouble("KOGF"));
    result.setWorkTime(rs.getInt("VRG"));
    result.setWorkTimeEq(rs.getInt("VRT"));
    result.setCleaningPollutants(getPollutantDAO().getList(result.getId()));
    result.setNumPassport(getPassportDao().getNumber(result.getId()));
    // Marks the freshly loaded object clean, so values set from the database do not count as user
    // changes.
    result.resetDirty();
    return result;
  }

  public PassportGouDAO getPassportDao()
  {
    if (passportDao == null)
    {
      passportDao = new PassportGouDAO();
    }
    return passportDao;
  }

  /**
   * Removes one stage by ID and then its pollutant and passport rows; no commit is made here.
   */
  public void delete(GasCleaning g) throws DaoException
  {
    try
    {
      if (deleteStatement == null)
      {
        deleteStatement = prepareStatement(getDeleteSql());
      }
      deleteStatement.setLong(1, g.getId());
      executeUpdate(deleteStatement);
      getPollutantDAO().delete(g.getId());
      getPassportDao().delete(g.getId());
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }
  
  public void delete(String nuCode) throws DaoException
  {
    try
    {
      PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where KODP=?");
      try
      {
        // Pollutant IDs are read before the B0303 rows are deleted, because afterwards the select
        // in deletePollutant would find nothing.
        deletePollutant(nuCode);
        statement.setString(1, nuCode);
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

  /**
   * Selects the IDs of all stages of the code and deletes each one's pollutants; the stage rows
   * themselves remain for the caller to delete.
   */
  private void deletePollutant(String nuCode) throws DaoException
  {
    try
    {
      PreparedStatement statement = prepareStatement("select ID from " + getTableName() + " where KODP=?");
      try
      {
        statement.setString(1, nuCode);
        ResultSet rs = executeQuery(statement);
        while (rs.next())
        {
          getPollutantDAO().delete(rs.getLong("ID"));
        }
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

  /**
   * Created on first use and shared by all read, insert and delete paths of this instance.
   */
  private GasCleaningPollutantDAO getPollutantDAO()
  {
    if (pollutantDAO == null)
    {
      pollutantDAO = new GasCleaningPollutantDAO();
    }
    return pollutantDAO;
  }

  /**
   * Удалить для всех ступеней очистки(узл уловит) для определенного источника
   */
  public void delete(int year, String nu, int sourceNum) throws DaoException
  {
    try
    {
      // Same ordering rule as the other deletes: pollutants are removed while their parent IDs can
      // still be selected.
      deletePollutant(year, nu, sourceNum);
      if (deleteByNumberStatement == null)
      {
        deleteByNumberStatement = prepareStatement("delete from " + getTableName() + " where YEAR_=? " + " and KODP=? and NIZ=?");
      }
      deleteByNumberStatement.setInt(1, year);
      deleteByNumberStatement.setString(2, nu);
      deleteByNumberStatement.setInt(3, sourceNum);
      executeUpdate(deleteByNumberStatement);
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  private void deletePollutant(int year, String nu, int sourceNum) throws DaoException
  {
    try
    {
      PreparedStatement statement = prepareStatement("select ID from " + getTableName() + " where YEAR_=? " + " and KODP=? and NIZ=?");
      try
      {
        statement.setInt(1, year);
        statement.setString(2, nu);
        statement.setInt(3, sourceNum);
        ResultSet rs = executeQuery(statement);
        while (rs.next())
        {
          getPollutantDAO().delete(rs.getLong("ID"));
        }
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

  /**
   * Удалить все очистки для определенного предприятия за определенный год (ВНИМАНИЕ! причем на ВСЕХ источниках)
   */
  public void delete(int year, String nu) throws DaoException
  {
    //Удаляем полютантника...
    try
    {
      // Covers every source of the code for that year, e.g. year 2020 with sources 1 and 2 removes
      // stages of both.
      deletePollutant(year, nu);
      PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where YEAR_=? " + " and KODP=?");      
      try
      {
        statement.setInt(1, year);
        statement.setString(2, nu);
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

  private void deletePollutant(int year, String nu) throws DaoException
  {
    try
    {
      //Удаляем полютантника...
      PreparedStatement statement = prepareStatement("select ID from " + getTableName() + " where YEAR_=? " + " and KODP=?");
      try
      {
        statement.setInt(1, year);
        statement.setString(2, nu);
        ResultSet rs = executeQuery(statement);
        while (rs.next())
        {
          getPollutantDAO().delete(rs.getLong("ID"));
        }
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

  /**
   * Equipment is required, since setStatement reads its code; without it the stage is silently not
   * stored.
   */
  public void insert(int year, String nu, int sourceNum, GasCleaning p) throws DaoException
  {
    // Если не было выбрано оборудование, ничего не делаем
    if (p.getCleaningEquipment() == null)
    {
      return;
    }
    try
    {
      if (insertStatement == null)
      {
        insertStatement = prepareStatement(getInsSql());
      }
      // An ID of 0 means none assigned yet, so a new one is generated and then bumped until no
      // stored row uses it, e.g. 500003 taken gives 500004.
      if (p.getId() == 0)
      {
        long id = genId();
        // на всякий случай проверяю, есть ли такой ID, есль да - то врубю +1 до нужного
        while (existsId(id))
        {
          id = id + 1;
        }
        p.setId(id);
      }
      setStatement(insertStatement, year, nu, sourceNum, p);
      // The parent row is written before the pollutants and passport that refer to its ID.
      execute(insertStatement);
      // An empty pollutant list writes nothing, unlike update, where a non-null empty list clears
      // the stored pollutants.
      if (p.getCleaningPollutants() != null && p.getCleaningPollutants().size() > 0)
      {
        getPollutantDAO().insert(p.getId(), p.getCleaningPollutants());
      }
      if (p.getPassport() != null)
      {
        // The passport is given the stage's ID before it is saved, so it is stored under this
        // stage.
        p.getPassport().setId(p.getId());
        getPassportDao().update(p.getPassport());
      }
      // Clears the new flag so a later update call takes the update branch instead of inserting
      // again.
      p.resetNew();
    }
    catch (SQLException e)
    {
      throw new DaoException(e);
    }
  }

  /**
   * Shared by insert and update: ID goes to placeholder 8, which for the update statement is where
   * the ID filter sits.
   */
  private void setStatement(PreparedStatement statement, int year, String nu, int sourceNum, GasCleaning p) throws SQLException
  {
    statement.setInt(1, year);
    statement.setString(2, nu);
    statement.setInt(3, sourceNum);
    statement.setInt(4, p.getCleaningEquipment().getCode());
    statement.setDouble(5, p.getKpd());
    statement.setInt(6, p.getWorkTime());
    statement.setInt(7, p.getWorkTimeEq());
    statement.setLong(8, p.getId());
  }

  /**
   * Prepares and closes a fresh statement per call; any row with that ID means the ID is taken.
   */
  private boolean existsId(long id) throws DaoException
  {
    try
    {
      PreparedStatement statement = prepareStatement("select ID from " + getTableName() + " where ID=?");
      statement.setLong(1, id);
      try
      {
        ResultSet rs = executeQuery(statement);
        if (!rs.next())
        {
          return false;
        }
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
    return true;
  }

  public void update(int year, String nu, int sourceNum, GasCleaning p) throws DaoException
  {
    // New stages are routed to insert, which also assigns their ID.
    if (p.isNew())
    {
      insert(year, nu, sourceNum, p);
    }
    else
    {
      try
      {
        if (updateStatement == null)
        {
          updateStatement = prepareStatement(getUpdateSql());
        }
        setStatement(updateStatement, year, nu, sourceNum, p);
        executeUpdate(updateStatement);
        // A null list leaves stored pollutants untouched, while a non-null list replaces them
        // fully by delete then insert.
        if (p.getCleaningPollutants() != null)
        {
          getPollutantDAO().delete(p.getId());
          getPollutantDAO().insert(p.getId(), p.getCleaningPollutants());
        }
        if (p.getPassport() != null)
        {
          p.getPassport().setId(p.getId());
          getPassportDao().update(p.getPassport());
        }
      }
      catch (SQLException e)
      {
        throw new DaoException(e);
      }
    }
  }

  

  @Override
  public void connectionClose(ConnectionEvent e)
  {
    super.connectionClose(e);
    try
    {
      if (selectAllStatement != null)
      {
        selectAllStatement.close();
      }
      if (deleteByNumberStatement != null)
      {
        deleteByNumberStatement.close();
      }
      if (deleteStatement != null)
      {
        deleteStatement.close();
      }
      if (insertStatement != null)
      {
        insertStatement.close();
      }
      if (updateStatement != null)
      {
        updateStatement.close();
      }
    }
    catch (Throwable ex)
    {
    }
    selectAllStatement = null;
    deleteByNumberStatement = null;
    deleteStatement = null;
    insertStatement = null;
    updateStatement = null;
  }

  /**
   * Renames the code in B0303 only; pollutant and passport rows are linked by ID and so are not
   * affected.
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

  /**
   * Static, so the counter is shared by every instance in the process.
   */
  private static int count = 0;

  /**
   * Multiplies the current milliseconds by 100 and adds a counter that runs 0 to 98, e.g. at 5000
   * ms successive calls give 500000, 500001 and so on; after 98 it wraps to 0, so more than 99
   * calls in one millisecond can repeat a value, which insert then skips past with existsId.
   */
  public long genId()
  {
    // избавимся от коллизий вызова метода генерации в рамках одной милисекунды
    if (count == 99)
    {
      count = 0;
    }
    return System.currentTimeMillis() * 100 + count++;
  }
}
