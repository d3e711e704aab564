/*
 * Reads and writes the emission units of an air-emission inventory, stored one row per unit in
 * table B0101 under the key enterprise code KODP plus numeric ID, each row tied to a year and a
 * source number NIZ. Reads go through initData, which fills an EmissionUnitDetails from the row
 * and then from helper DAOs and service-locator controllers: per-period overrides, base methodics,
 * pollutants, gas cleaning and equipment info. Writes store base values in B0101, store per-period
 * values through EmissionUnitPeriodDAO and replace the child lists through the pollutant,
 * work-mode and gas-cleaning DAOs. Prepared statements are cached in fields until connectionClose
 * drops them. Helper DAOs and controllers are created on first use and then reused.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.EquipmentController;
import weldalin.common.qualifiers.FabricatingController;
import weldalin.common.qualifiers.NormDocController;
import weldalin.common.qualifiers.ProcessingController;
import weldalin.common.qualifiers.SubjectController;
import weldalin.ecosafe.air.inventory.CleaningPollutant;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.EmissionUnitKv;
import weldalin.ecosafe.air.inventory.EmissionUnitMet;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.PeriodData;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.WorkMode;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Local stateless session bean that implements EmissionControllerLocal on top of AbstractDao.
 * AbstractDao builds the SQL from getTableName, getPkFieldsList and getFieldsList, so those three
 * methods decide the table layout this class binds against.
 */
@Local(EmissionControllerLocal.class)
@Stateless
public class EmissionUnitDAO extends AbstractDao implements EmissionControllerLocal {
    /**
     * Also used when building the hand-written SQL below, so every statement in this class targets
     * the same table.
     */
    final static String TABLE_NAME = "B0101";

    /**
     * Two-part key: one ID can occur under several enterprise codes, so the key lookups and
     * deletes bind KODP and ID together.
     */
    private final static String[][] PK_FIELDS = {{"KODP", "varchar(20)"}, {"ID", "numeric(18)"}}; //переменная для первичного ключа, здесь двухсоставной
    /**
     * The order of this array matters: the parameter indexes in insert and update follow it
     * one-for-one, so a column added or moved here needs matching index changes in both methods.
     */
    private final static String[][] FIELDS = {{"IN_", "varchar(22)"}, {"KOB", "integer"}, {"KOBJ", "smallint"},
            {"KP", "varchar(8)"}, {"KTP", "integer"}, {"VRS", "NUMERIC(5,2)"}, {"VRG", "smallint"},
            {"KOD", "smallint"}, {"KODR", "integer"}, {"NUMMET", "NUMERIC(18)"},
            {"YEAR_", "smallint not null"}, {"NIZ", "smallint not null"}, {"NOSIMUL", "smallint"},
            {"CONTROLPERIOD", "TSMALL"} , {"CNT", "TSMALL"}, {"INUSE", "TN10"}, {"CONTROL", "TCHAR250"}};  //переменная для остальных полей
    /**
     * Statements prepared on first use and kept for reuse; connectionClose closes them and sets
     * them to null so the next call prepares them again.
     */
    private PreparedStatement selectAllStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement deleteAllStatement;
    private PreparedStatement deleteByNumberStatement;
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    /**
     * Child DAOs and controllers, each created or looked up by its getter on first use; code here
     * reads them through the getters, never through the fields directly.
     */
    private PollutantEmissController pollutantController;
    private EquipmentController equipmentController;
    private SubjectController subjectController;
    private FabricatingController fabricatingController;
    private ProcessingController processingController;

    private WorkModeDAO workModeDAO;
    private UnitGasCleaningDAO gasCleaningController;
    private NormDocController normDocController;
    /**
     * Cache of getControlNames: once filled it is returned for any later nuCode.
     */
    private List<String> controlList;
    private PreparedStatement selectUnitStatement;

    /**
     * Creates the table if needed, then creates the period DAO up front so its own setup runs with
     * this bean.
     */
    public EmissionUnitDAO() {
        super();
        createIfNotExists();
        getEmissionUnitPeriodDAO();
    }

    protected String[][] getFieldsList() {  //описание второстепенных полей таблицы получить
        return FIELDS;
    }

    @Override
    protected String[][] getPkFieldsList() { //описание первичного ключа таблицы получить
        return PK_FIELDS;
    }

    protected String getTableName() {  //получить название таблицы
        return TABLE_NAME;
    }

    @Override
    protected void executeScript() {
        createForeignKey();
    }

    //создание внешнего ключа на родительскую таблицу: по году/номеру предприятия/номеру источника
    protected void createForeignKey() {
        try {
            // The key ties each unit to its parent row in B0302 by year, enterprise and source.
            // Cascade means that deleting or renumbering the parent row deletes or updates its
            // units here.
            String s = new StringBuilder("alter table ").append(getTableName()).append(" add foreign key(YEAR_, KODP, NIZ")
                    .append(") references ").append("B0302").append("(YEAR_, KODP, NIZ) on update cascade on delete cascade")
                    .toString();
            Statement statement = getConnection().createStatement();
            statement.execute(s);
            // Errors are only printed, so a key that already exists does not stop the bean from
            // being built.
            commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-lazy form: each unit comes back with its pollutant list loaded.
     */
    @Override
    public List<EmissionUnit> getList(int year, int period, String nu, int sourceNumber) //получить список выбросов ИЗA нужного источника по заданным параметрам
            throws DaoException {
        return getList(year, period, nu, sourceNumber, false);
    }

    /**
     * Returns all units of one source in one year. The period is not part of the query; it only
     * picks base or period values inside initData. With lazy set, pollutants are not loaded, so
     * the gas-cleaning efficiency step in initData finds nothing to update.
     */
    public List<EmissionUnit> getList(int year, int period, String nu, int sourceNumber, boolean lazy)
            throws DaoException {
        List<EmissionUnit> result = new ArrayList();
        try {
            // Prepared once and reused; the parameters are bound again on every call.
            if (selectAllStatement == null)
                selectAllStatement = prepareStatement(new StringBuilder(getSelectAllSql()).append(" where YEAR_=? and KODP=? and NIZ=?").toString());

            selectAllStatement.setInt(1, year);
            selectAllStatement.setString(2, nu);
            selectAllStatement.setInt(3, sourceNumber);

            // The ResultSet is closed in finally, even when initData throws part-way through the
            // rows.
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while (rs.next()) {
                    EmissionUnit p = initData(rs, period, nu, lazy);
                    result.add(p);
                }
            } finally {
                rs.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return result;
    }

// получить параметры выброса по id и коду предприятия
 public EmissionUnit getEmissionUnit(String nu,  int period,long id,boolean lazy) throws DaoException {
        EmissionUnit result = null;
        try {
            if (selectUnitStatement == null)
                selectUnitStatement = prepareStatement(new StringBuilder(getSelectAllSql())
                        .append(" where KODP=? and ID=?").toString());

            selectUnitStatement.setString(1,nu);
            selectUnitStatement.setLong(2,id);

            ResultSet rs = executeQuery(selectUnitStatement);
            try {
                while (rs.next()) {
                    // Returns from inside the loop, so only the first row counts; the finally
                    // block still closes the ResultSet.
                    return  initData(rs,period,nu,lazy);
                }
            } finally {
                rs.close();
            }
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return result;
    }
    /**
     * Builds the per-period view of one source: for each unit ID it loads pollutants and work
     * modes for the given period. The result never holds an empty unit.
     */
    public List<EmissionUnitKv> getEmissionUnitKvList(int year,int period,String nu, int sourceNumber)
          throws DaoException {
       List<EmissionUnitKv>result = new ArrayList<EmissionUnitKv>();
      try {
       // Prepared on each call and closed in the outer finally, unlike the cached statements.
       PreparedStatement statement = prepareStatement(new StringBuilder("select ID from ")
               .append(getTableName()).append(" where YEAR_=? and KODP=? and NIZ=?").toString());
      try {
          statement.setInt(1,year);
          statement.setString(2,nu);
          statement.setInt(3,sourceNumber);

          ResultSet rs = executeQuery(statement);
          try {
              while (rs.next()) {
                  long id = rs.getLong("ID");
                  List<IPollutantAir> pollList = getPollutantEmissList(nu,period,id);
                  List<WorkMode> wmList = getWorkModes(nu,id,period);
                  // A unit is kept when it has at least one pollutant or at least one work mode
                  // for the period; a unit with neither is dropped.
                  if(pollList.size() >0 || wmList.size() >0) {
                  EmissionUnitKv unit =new EmissionUnitKv(id);
                  unit.setPollutants(pollList);
                  unit.setWorkModes(wmList);
                  result.add(unit);
                  }
              }
          } finally {
              rs.close();
          }
      }finally {
          statement.close();
      }
      } catch (SQLException e) {
          throw new DaoException(e);
      }
      return result;
    }
    /**
     * Stores the base methodics kind for one unit, keyed by enterprise, source number and unit
     * number rather than by ID.
     */
    public void saveBaseMet(String nuCode ,int sourceNumber, String unitNumber ,int baseMet) {
      getEmissionUnitBaseMetDAO().setBaseMet(nuCode ,sourceNumber,unitNumber ,baseMet);
    }
    
    /**
     * Maps one B0101 row to an EmissionUnitDetails. Period -1 means base values; any other period
     * lets stored period values override the base. The object is marked clean before return, so
     * only edits made later count as changes.
     */
    private EmissionUnit initData(ResultSet rs, int period, String nu, boolean lazy) throws SQLException, DaoException, ServiceLocatorException {
        long id = rs.getLong("ID");  //пусть настоящий ключ будет ИД
        EmissionUnitDetails result = new EmissionUnitDetails(id); // сам выброс
        result.setNumber(rs.getString("IN_")); //его номер

        // A code of 0 or less means no link, so no lookup is made; the same holds for an empty or
        // null product code KP.
        int code = rs.getInt("KOB");   // его оборудование
        if (code > 0)
            result.setEquipment(getEquipmentController().find(nu, code));

        code = rs.getInt("KOBJ");   // его объект
        if (code > 0)
            result.setSubject(getSubjectController().find(nu, code));

        String s = rs.getString("KP");  // его продукт
        if (s != null && s.length() > 0)
            result.setFabricating(getFabricatingController().find(s));

        code = rs.getInt("KTP");  // технологический процесс
        if (code > 0)
            result.setProcessing(getProcessingController().find(code));

        result.setHours(rs.getDouble("VRS")); //время эксплотации в часах
        result.setDays(rs.getInt("VRG"));  //время эксплотации в сутках

        // KOD is stored as the CalcKind ordinal. A code outside the enum range is ignored and the
        // calculation kind stays unset.
        code = rs.getInt("KOD");  // вид расчета
        if (code >= 0 && code < CalcKind.values().length) {
            result.setCalcKind(CalcKind.values()[code]);
        }

        // A negative methodics kind is stored as 0.
        int metodicKind = rs.getInt("KODR");
        if (metodicKind < 0)
            metodicKind = 0;
        result.setMethodicsKind(metodicKind);

        int sNumber = rs.getInt("NIZ");
        // When a base methodics exists for this unit and the kind is none, the kind is switched to
        // manual. Example: base value 5 and KOD 0, if none is ordinal 0, gives manual.
        int baseMetodicKind = getEmissionUnitBaseMetDAO().getBaseMet(nu,sNumber,result.getNumber());
        if (baseMetodicKind > 0 && result.getCalcKind() == CalcKind.none) {
            result.setCalcKind(CalcKind.manual);
        }
        result.setBaseMetodicKind(baseMetodicKind);
        result.setBaseMethodicsId(rs.getLong("NUMMET"));
        String mn = getMethodicsName(result.getCalcKind(), result.getMethodicsKind());
        result.setMethodicsName(mn);
        // The column stores the negation, NOSIMUL, so true in the database means the unit is not
        // simultaneous.
        result.setParentSimultaneity(!rs.getBoolean("NOSIMUL")); //одновременность
        result.setControlPeriod(rs.getInt("CONTROLPERIOD"));
        result.setControlName(rs.getString("CONTROL"));
        // CNT is read as a string first so that null or empty can be told apart from 0. Null or
        // empty gives a count of 1; otherwise the integer value is used.
        String str = rs.getString("CNT");
        if("".equals(str) || str == null )
        result.setParentCount(1);
        else
        result.setParentCount(rs.getInt("CNT"));
        // A missing INUSE value means the unit is in use.
        result.setParentInUse(rs.getString("INUSE")==null?true:rs.getBoolean("INUSE"));
        // Pollutants are loaded before the gas-cleaning step, which writes efficiencies into them.
        if (!lazy) {
            result.setPollutants(getPollutantEmissList(nu, period, result.getId())); //вытаскивание списка веществ для выброса
        }
        // для period == -1 берутся базовые значения, иначе заданные для периода (если есть)
        if (period == -1) {
            result.setMethodicsId(result.getBaseMethodicId());
            result.setCount(result.getParentCount());
            result.setInUse(result.isParentInUse());
            result.setSimultaneity(result.isParentSimultaneity());
        } else {
            // Each stored period value replaces the base only when its set flag is on. Example:
            // CNT null gives parent count 1; a period record with count 3 set gives an effective
            // count of 3, while the parent count stays 1.
            PeriodData periodData =getEmissionUnitPeriodDAO().getPeriodData(nu,id,period);
            result.setMethodicsId(periodData.isSetNumMet()? periodData.getNumMet(): result.getBaseMethodicId());
            result.setCount(periodData.isSetCnt()? periodData.getCnt(): result.getParentCount());
            result.setInUse(periodData.isSetInUse()? periodData.isInUse(): result.isParentInUse());
            result.setSimultaneity(periodData.isSetSimultaneity()? periodData.isSimultaneity(): result.isParentSimultaneity());
        }
      // обработка очистных устройств
        result.setGasCleaningList(getGasCleaningController().getList(nu, result.getId()));
        // For each pollutant cleaned by each gas-cleaning unit, the matching unit pollutant gets
        // its cleaning efficiency. Pollutants with no match are skipped.
        for (GasCleaning item : result.getGasCleaningList()){
            // выставляем КПД для веществ
            for (CleaningPollutant cPoll : item.getCleaningPollutants()) {
                PollutantES poll = (PollutantES) result.getPollutant(cPoll.getCode());
                if(poll !=null){
                    // Base reads take the value from getKpdP, period reads take it from getKpdF;
                    // both are written through setKpdF.
                    if(period ==-1)
                        poll.setKpdF(cPoll.getKpdP());
                    else
                        poll.setKpdF( cPoll.getKpdF());
                    // The efficiency set here counts as loaded data, not as an edit, so the
                    // pollutant's emission-dirty flag is cleared.
                    poll.resetEmissionDirty();
                }
            }
        }

        result.setEquipInfo(getSprinvDao().getSprinv(nu,result.getNumber()));

        // Marks the finished object clean, so the setters called above do not count as user
        // changes.
        result.resetDirty();

        return result;
    }

    /**
     * Created on first use and then reused by initData, insert and saveBaseMet.
     */
    private EmissionUnitBaseMetDAO getEmissionUnitBaseMetDAO(){
      if(emissBaseMetDao == null){
          emissBaseMetDao = new EmissionUnitBaseMetDAO();
      }
        return emissBaseMetDao;
    }
//////////////////////////// period ///////////////////////////////////
   private EmissionUnitPeriodDAO emissionUnitPeriodDAO;
   /**
    * More lazily created helpers and cached statements; connectionClose also clears the two
    * statement fields.
    */
   private EmissionUnitBaseMetDAO emissBaseMetDao;
   private SprinvDAO sprinvDao;
   private PreparedStatement selectEmissionYearStatement;
   private PreparedStatement selectEmissionUnitMetodicStatement;

   /**
    * Called from the constructor, so the instance exists before the first read.
    */
   private EmissionUnitPeriodDAO getEmissionUnitPeriodDAO(){
        if (emissionUnitPeriodDAO == null){
            emissionUnitPeriodDAO = new EmissionUnitPeriodDAO();
        }
        return emissionUnitPeriodDAO;
    }
    /**
     * Deletes one unit by enterprise and ID, then its pollutants, work modes and gas cleaning by
     * the same pair. The child deletes run only if the main delete did not throw.
     */
    @Override
    public void delete(String nu,EmissionUnit emission) throws DaoException {
        try {
            if (deleteStatement == null)
                deleteStatement = prepareStatement(getDeleteSql());

            deleteStatement.setString(1,nu);
            deleteStatement.setLong(2, emission.getId());
            executeUpdate(deleteStatement);
            // Child rows are removed by explicit calls; nothing in this method relies on the
            // database to cascade them.
            getPollutantEmissController().delete(nu,emission.getId());
            getWorkModeDAO().delete(nu, emission.getId());
            getGasCleaningController().delete(nu, emission.getId());
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Removes the rows of one source in one year from this table only; this method makes no
     * child-DAO calls.
     */
    @Override
    public void delete(int year, String nu, int sourceNumber) throws DaoException {
        try {
            if (deleteByNumberStatement == null)
                deleteByNumberStatement = prepareStatement(new StringBuilder("delete from ").append(getTableName())
                        .append(" where YEAR_=?  and KODP=? and NIZ=?").toString());

            deleteByNumberStatement.setInt(1, year);
            deleteByNumberStatement.setString(2, nu);
            deleteByNumberStatement.setInt(3, sourceNumber);
            executeUpdate(deleteByNumberStatement);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Same as the source delete, but for every source of the enterprise in that year.
     */
    @Override
    public void delete(int year, String nu) throws DaoException {
        try {
            if (deleteAllStatement == null)
                deleteAllStatement = prepareStatement(new StringBuilder("delete from ").append(getTableName())
                        .append(" where YEAR_=?  and KODP=?").toString());

            deleteAllStatement.setInt(1,year);
            deleteAllStatement.setString(2, nu);
            executeUpdate(deleteAllStatement);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Deletes every year of the enterprise here, then all of its pollutants, work modes and gas
     * cleaning through the child DAOs.
     */
    public void delete(String nu) throws DaoException {
        try {

                PreparedStatement statement=prepareStatement(new StringBuilder("delete from ").append(getTableName())
                        .append(" where KODP=?").toString());
            try {
                statement.setString(1,nu);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            getPollutantEmissController().delete(nu);
            getWorkModeDAO().delete(nu);
            getGasCleaningController().delete(nu);

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    /**
     * Static counter shared by all instances; it gives up to 100 distinct IDs within one
     * millisecond.
     */
    private static int delta = 0;
    /**
     * Writes a new unit and its child lists. For period -1 the current values go into the base
     * columns. For any other period the base columns keep the parent values and the current values
     * go into the period table.
     */
    @Override
    public void insert(int year,int period,String nu, int sourceNumber, EmissionUnit p) throws DaoException {
        try {
            if (insertStatement == null)
                insertStatement = prepareStatement(getInsertSql());

            long id = p.getId();
           // An ID of 0 means not yet assigned. The new ID is millis * 100 + delta, with delta
           // running 0..99 and then restarting. Example: millis 1000 and delta 7 give 100007. The
           // ID is written back into p, so the child DAOs below get the same key.
           if(id  == 0 ){
             if(delta == 100) delta = 0;
               id = (System.currentTimeMillis()*100L + delta++);
               p.setId(id);
           }
          // Index 1 is KODP and 2 is ID, then 3..19 follow FIELDS from IN_ to CONTROL. Missing
          // links are stored as 0, or as an empty string for KP.
          insertStatement.setString(1,nu);
          insertStatement.setLong(2,id);  //id
          insertStatement.setString(3, p.getNumber()); //ин
          insertStatement.setInt(4, p.getEquipment() == null ? 0 : p.getEquipment().getCode());
          insertStatement.setInt(5, p.getSubject() == null ? 0 : p.getSubject().getCode());
          insertStatement.setString(6, p.getFabricating() == null ? "" : p.getFabricating().getCode());
          insertStatement.setInt(7, p.getProcessing() == null ? 0 : p.getProcessing().getCode());
          insertStatement.setDouble(8, p.getHours());
          insertStatement.setInt(9, p.getDays());
          insertStatement.setInt(10, p.getCalcKind().ordinal());
          insertStatement.setInt(11, p.getMethodicsKind());

          // The first time a unit with a nonzero methodics kind is saved, that kind becomes its
          // stored base methodics. An existing nonzero base is left unchanged.
          if(p.getMethodicsKind() != 0) {
              int metodicKind = getEmissionUnitBaseMetDAO().getBaseMet(nu,sourceNumber, p.getNumber());
              if(metodicKind == 0 ){
                  saveBaseMet(nu, sourceNumber, p.getNumber(), p.getMethodicsKind());
              }
          }

          // For a period save p must be an EmissionUnitDetails, because its base methodics id is
          // read through a cast.
          insertStatement.setLong(12, period == -1 ? p.getMethodicsId() : ((EmissionUnitDetails)p).getBaseMethodicId() );

          insertStatement.setInt(13, year);
          insertStatement.setInt(14, sourceNumber);
          // Negated because the column holds NOSIMUL.
          insertStatement.setBoolean(15, period == -1 ? !p.isSimultaneity() : !p.isParentSimultaneity() );
            insertStatement.setInt(16, p.getControlPeriod());
          insertStatement.setInt(17, period == -1 ? p.getCount() : p.getParentCount() );
          insertStatement.setBoolean(18, period == -1 ? p.isInUse() : p.isParentInUse() );
          insertStatement.setString(19,p.getControlName());
           execute(insertStatement);
            // The period record takes the current count, methodics id, in-use flag and
            // simultaneity of p.
            if(period != -1) {
                PeriodData periodData = new PeriodData();
                periodData.setCnt(p.getCount());
                periodData.setNumMet(p.getMethodicsId());
                periodData.setInUse(p.isInUse());
                periodData.setSimultaneity(p.isSimultaneity());
                getEmissionUnitPeriodDAO().update(nu, id, period,periodData);
            }
            // Pollutants for this period are replaced, old rows deleted and then the list
            // inserted, only when p has at least one. An empty list leaves the stored rows as they
            // are.
            if (p.getPollutants() != null && p.getPollutants().size() > 0) {
                getPollutantEmissController().delete(nu,period, p.getId());
                getPollutantEmissController().insert(nu, period, id,p.getPollutants());
            }

            // Work modes are written only when the list is not empty.
            if(p.getWorkModes() != null && p.getWorkModes().size() > 0) {
                getWorkModeDAO().setList(nu,id, period,p.getWorkModes());
            }
        //gasCleaning
            if (p.getGasCleaningList() != null){
                // For a new unit the gas-cleaning list is replaced completely: all rows for the ID
                // are deleted, then each item is inserted.
                getGasCleaningController().delete(nu, p.getId());
                for (GasCleaning gs : p.getGasCleaningList()) {
                    getGasCleaningController().insert(nu, p.getId(), gs);
                }
            }

            // Clears the new and dirty flags, so a later update runs an UPDATE instead of another
            // insert.
            p.resetNew();
            p.resetDirty();

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Saves an edited unit; a unit still marked new goes to insert instead.
     */
    @Override
    public void update(int year,int period,String nu, int sourceNumber, EmissionUnit p) throws DaoException {
        // The year, period and source number are passed on unchanged, so the insert uses the same
        // base-versus-period rules.
        if (p.isNew()) {
            insert(year,period,nu, sourceNumber, p);
            return;
        }
        try {
            if (updateStatement == null)
                updateStatement = prepareStatement(getUpdateSql());

            // Indexes 1..17 follow FIELDS in order; 18 and 19 bind the key KODP and ID for the
            // WHERE clause.
            updateStatement.setString(1,p.getNumber());  // IN_
            updateStatement.setInt(2, p.getEquipment() == null ? 0 : p.getEquipment().getCode());  // KOB
            updateStatement.setInt(3, p.getSubject() == null ? 0 : p.getSubject().getCode());      // KOBJ
            updateStatement.setString(4, p.getFabricating() == null ? "" : p.getFabricating().getCode());  // KP
            updateStatement.setInt(5, p.getProcessing() == null ? 0 : p.getProcessing().getCode());  // KTP
            updateStatement.setDouble(6, p.getHours());   // VRS
            updateStatement.setInt(7, p.getDays());       // VRG
            updateStatement.setInt(8, p.getCalcKind().ordinal());  // KOD
            updateStatement.setInt(9, p.getMethodicsKind());        // kodr
            updateStatement.setLong(10,period == -1 ? p.getMethodicsId(): ((EmissionUnitDetails)p).getBaseMethodicId());  //  NUMMET
            updateStatement.setInt(11, year);
            updateStatement.setInt(12, sourceNumber);          // sourcenum
            updateStatement.setBoolean(13, period == -1 ? !p.isSimultaneity() : !p.isParentSimultaneity());   //NOSIMUL
            updateStatement.setInt(14, p.getControlPeriod());       // controlperiod
            updateStatement.setInt(15,period == -1 ? p.getCount() : p.getParentCount());          //cnt
            updateStatement.setBoolean(16,period == -1 ? p.isInUse() : p.isParentInUse());            //inuse
            updateStatement.setString(17,p.getControlName());
            updateStatement.setString(18,nu);//where
            updateStatement.setLong(19,p.getId());
            // Child data and period values are written only when the row exists. Dirty flags are
            // cleared even when no row matched.
            if (executeUpdate(updateStatement) > 0) {
                if(period != -1) {
                    PeriodData periodData = new PeriodData();
                    periodData.setCnt(p.getCount());
                    periodData.setNumMet(p.getMethodicsId());
                    periodData.setInUse(p.isInUse());
                    periodData.setSimultaneity(p.isSimultaneity());
                    getEmissionUnitPeriodDAO().update(nu, p.getId(), period,periodData);
                }
                // Unlike insert, a non-null empty list is written too, which deletes all stored
                // pollutants of the unit for this period.
                if (p.getPollutants() != null ) {
                    getPollutantEmissController().delete(nu,period,p.getId());
                    getPollutantEmissController().insert(nu,period, p.getId(),p.getPollutants());
                }

              if(p.getWorkModes() != null && p.getWorkModes().size() > 0) {
                  getWorkModeDAO().setList(nu, p.getId(), period,p.getWorkModes());
              }
                //GasClenings
                if (p.getGasCleaningList() != null ) {
                    // Gas cleaning is merged item by item: deleted items are removed, and dirty or
                    // new items go to the controller's update. Items with no flag set are skipped.
                    for (GasCleaning gs : p.getGasCleaningList()) {
                        if (gs.isDeleted()) {
                            getGasCleaningController().delete(gs);
                        } else if (gs.isDirty() || gs.isNew()) {
                            getGasCleaningController().update(nu, p.getId(), gs);
                        }
                    }
                }
            }
            // Runs even when the UPDATE matched no rows.
            p.resetDirty();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
/////////////////////////КОНТРОЛЛЕРЫ пошли/////////////////////////
    public void deleteEquipment(String nu,int code)
            throws DaoException {
        // Deletes a piece of equipment only when no unit of the enterprise refers to it in KOB.
        try {
            PreparedStatement selectStatement = prepareStatement(new StringBuilder("select ID from ").append(getTableName())
                    .append(" where KODP=? and KOB=?").toString());
            selectStatement.setString(1, nu);
            selectStatement.setInt(2, code);
            ResultSet rs = executeQuery(selectStatement);
            try {
                // One referencing row is enough to refuse. The DaoException says the equipment is
                // in use and reaches the caller, because only SQLException is caught here.
                if (rs.next())
                    throw new DaoException("Удаление невозможно, данное оборудование используется!");
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        try {
            // Reached only when the check found no reference.
            getEquipmentController().delete(nu,code);
        } catch (ServiceLocatorException e) {
            throw new DaoException(e);
        }
    }
////// ЛОКАЛЬНЫЕ подКОНТРОЛЛЕРЫ /////////////
    //по веществам выброса///
    public List<IPollutantAir> getPollutantEmissList(String nu, int period, long id)
            throws DaoException {
        // Pollutants are read per enterprise, period and unit ID.
        return getPollutantEmissController().getList(nu,period,id);
    }
    /**
     * Created on first use as a PollutantEmissDAO.
     */
    @Override
    public PollutantEmissController getPollutantEmissController() {
        if (pollutantController == null) {
            pollutantController = new PollutantEmissDAO();
        }
        return pollutantController;
    }
    // по режимам работы///
   public WorkModeDAO getWorkModeDAO(){
        // Created on first use as a WorkModeDAO.
        if (workModeDAO == null) {
            workModeDAO = new WorkModeDAO();
        }
        return workModeDAO;
    }
    //по оборудованию//
    EquipmentController getEquipmentController() throws ServiceLocatorException { //получить список оборудования
        // Looked up once through the service locator and cached; the getters for subject, product
        // and process below work the same way.
        if (equipmentController == null) {
            equipmentController = (EquipmentController)
                      ServiceLocatorFactory.getLocator().getService(EquipmentController.class.getName());
        }

        return equipmentController;
    }

    SubjectController getSubjectController() throws ServiceLocatorException {  //полчучить список обьектов
        if (subjectController == null) {
            subjectController = (SubjectController)
                    ServiceLocatorFactory.getLocator().getService(SubjectController.class.getName());
        }

        return subjectController;
    }

    FabricatingController getFabricatingController() throws ServiceLocatorException {  //получить список типов продуктов
        if (fabricatingController == null) {
            fabricatingController = (FabricatingController)
                    ServiceLocatorFactory.getLocator().getService(FabricatingController.class.getName());
        }
       return fabricatingController;
    }

   ProcessingController getProcessingController() throws ServiceLocatorException {   //получить список технологических процессов
        if (processingController == null) {
            processingController = (ProcessingController)
                        ServiceLocatorFactory.getLocator().getService(ProcessingController.class.getName());
        }
        return processingController;
    }

    /**
     * Work modes are read per enterprise, unit ID and period.
     */
    public List<WorkMode> getWorkModes(String nuCode, long id,int period) throws DaoException {
        return getWorkModeDAO().getList(nuCode,id,period);
    }

    /////////////////////////////// Служебные пипеци //////////////////////////////////////////////////////
    @Override
    public void connectionClose(ConnectionEvent e) {
        // Closes each cached statement that exists. If one close throws, the rest are skipped, but
        // all fields are still set to null below.
        try{
            if (selectAllStatement != null)
               selectAllStatement.close();

            if (deleteAllStatement != null)
                  deleteAllStatement.close();

            if (deleteByNumberStatement != null)
                 deleteByNumberStatement.close();

            if (deleteStatement != null)
                 deleteStatement.close();

            if (insertStatement != null)
                 insertStatement.close();

            if (updateStatement != null)
               updateStatement.close();

            if (selectUnitStatement != null)
               selectUnitStatement.close();

            if (selectEmissionYearStatement != null)
               selectEmissionYearStatement.close();

            if (selectEmissionUnitMetodicStatement != null)
               selectEmissionUnitMetodicStatement.close();
       } catch (SQLException e1){
           e1.printStackTrace();
       }

        // Null fields make each method prepare its statement again on the next connection.
        selectAllStatement = null;
        deleteAllStatement = null;       //удалить все
        deleteByNumberStatement = null;  //удалить по номеру
        deleteStatement = null;
        insertStatement = null;          //добавление
        updateStatement = null;          //обновление
        selectUnitStatement = null;
        selectEmissionYearStatement = null;
        selectEmissionUnitMetodicStatement = null;
        // Called last, after this class has dropped its own statements.
        super.connectionClose(e);
    }

    /**
     * Renames an enterprise code in this table, then in the pollutant and work-mode tables through
     * their DAOs.
     */
    public void changeNuCode(String oldCode, String newCode) throws DaoException {
        try {
            PreparedStatement preparedStatement = prepareStatement(new StringBuilder("update ").append(getTableName())
                    .append(" set KODP=? where KODP=?").toString());
            try {
                preparedStatement.setString(1, newCode);
                preparedStatement.setString(2, oldCode);
                executeUpdate(preparedStatement);
            } finally {
                preparedStatement.close();
            }
            getPollutantEmissController().changeNuCode(oldCode,newCode);
            getWorkModeDAO().changeNuCode(oldCode,newCode);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Created on first use as a UnitGasCleaningDAO.
     */
    public UnitGasCleaningDAO getGasCleaningController() {
        if (gasCleaningController == null) {
            gasCleaningController = new UnitGasCleaningDAO();
        }
        return gasCleaningController;
    }

    /**
     * Gas-cleaning units are read by enterprise and unit ID.
     */
    public List<GasCleaning> getGasCleaningList(String nu, long unitId) throws DaoException {
        return getGasCleaningController().getList(nu, unitId);
    }
//////////////////////////////////// methodics code //////////////////////////////////////
    public NormDocController getNormDocController() throws ServiceLocatorException {
        // Looked up once through the service locator and cached.
        if (normDocController == null) {
            normDocController = (NormDocController)
                    ServiceLocatorFactory.getLocator().getService(NormDocController.class.getName());
        }
        return normDocController;
    }


    /**
     * Builds the name shown for a calculation. Ordinal 1 gives the fixed instrumental-measurement
     * text. Ordinals 2..4 ask NormDocController with first argument 3 and the methodics kind.
     * Every other case, and a failed lookup, gives an empty string.
     */
    public String getMethodicsName(CalcKind calcKind, int methodicsKind){
       switch (calcKind.ordinal()){
           case 1:
               return  "Инструментальный замер";
           case 2:
           case 3:
           case 4:
               try {
                   return getNormDocController().getMethodicsName(3,methodicsKind);
               } catch (ServiceLocatorException e) {
                   e.printStackTrace();
               }
               // After a ServiceLocatorException the switch falls through to the empty-string
               // return.
               break;
       }
        return  "";
    }

    /**
     * Copies a unit's methodics under a new ID within the same enterprise and source, and returns
     * the new ID. The caller has to store it in the new unit.
     */
    public long cloneMethodics(String nuCode,int niz,EmissionUnit euOld,EmissionUnit euNew)throws DaoException {
        try {
            int methodicKind = euOld.getMethodicsKind();
            long oldId =  euOld.getMethodicsId();
            int num =0;
            long newId = genNewId();
      // Finds the highest sequence number for this enterprise, methodics kind and source. With no
      // rows, max is NULL and getInt returns 0.
      PreparedStatement statement = prepareStatement("select max(num) from LISTMETODICS "+
              " where kodp=? and kod=? and niz=? ");
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, methodicKind);
                statement.setInt(3, niz);
                ResultSet rs = executeQuery(statement);
                if (rs.next()) {
                    num = rs.getInt(1);
                }
            } finally {
                statement.close();
            }
            // Next sequence number. Example: max 4 gives 5; no rows gives 1.
            num++;
           // Copies the old LISTMETODICS row under the new ID and number, uses the new unit's
           // number as NAME and puts the copy-of-calculation prefix in front of PRIM. KODP,
           // SOURCENAME and NIZ are taken from the old row.
           statement = prepareStatement("insert into LISTMETODICS " +
                   "(ID,NUM,KOD,PRIM,NAME,KODP,SOURCENAME,NIZ) " +
                   "select ?,?,KOD,'копия расчета '||PRIM,?,KODP,SOURCENAME,NIZ " +
                   "from LISTMETODICS where  ID=?");
          //добавление
            try {
                statement.setLong(1,newId);
                statement.setInt(2,num);
                statement.setString(3,euNew.getNumber());
                statement.setLong(4,euOld.getMethodicsId());
                execute(statement);
                commit();
            } finally {
                statement.close();
            }

            try {
                // The stored procedure receives the kind, the old ID and the new ID. It runs after
                // the header row is committed, so the copy header already exists when it is
                // called.
                statement = prepareStatement("execute procedure COPYMETODICS(?,?,?) ");
                statement.setLong(1,methodicKind);
                statement.setLong(2,euOld.getMethodicsId());
                statement.setLong(3,newId);
                execute(statement);
                commit();
            } finally {
                statement.close();
            }

            // Each of the two steps commits on its own, so a failure in the procedure leaves the
            // header copy in place.
            return newId;

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }


    /**
     * Copies a methodics from one unit to another that may belong to another enterprise or source.
     * The new unit gets the calculation fields and the new ID in memory, and the new LISTMETODICS
     * row gets its enterprise, source name and number.
     */
    public long cloneMethodics(EmissionUnit euOld,EmissionUnit euNew)throws DaoException {
        try {  //euOld - существующий
            int methodicKind = euOld.getMethodicsKind();
            // The sequence search below uses this source number from the old unit together with
            // the enterprise code of the new unit.
            int niz =  euOld.getEmissionSource().getNumber();
            String nuCodeNew =  euNew.getEmissionSource().getNatureUser().getId();
            int num =0;
            long newId = genNewId();

        // These fields are set on euNew before any SQL runs, so they stay set even if the copy
        // fails later.
        euNew.setCalcKind(euOld.getCalcKind());
        euNew.setMethodicsKind(euOld.getMethodicsKind());
        euNew.setMethodicsId(newId);
        euNew.setMethodicsName(euOld.getMethodicsName());

          //search max num
          PreparedStatement statement = prepareStatement("select max(num) from LISTMETODICS "+
              " where kodp=? and kod=? and niz=? ");
            // Same max-plus-one numbering as in the other cloneMethodics.
            try {  // find max num
                statement.setString(1, nuCodeNew);
                statement.setInt(2, methodicKind);
                statement.setInt(3, niz);
                ResultSet rs = executeQuery(statement);
                if (rs.next()) {
                    num = rs.getInt(1);
                }
            } finally {
                statement.close();
            }
            num++;
   //копируем данные метода
           statement = prepareStatement("insert into LISTMETODICS " +
                   "(ID,NUM,KOD,PRIM,NAME,KODP,SOURCENAME,NIZ) " +
                   "select ?,?,KOD,'копия расчета '||PRIM,?,?,?,? " +
                   "from LISTMETODICS where  ID=?");
            try {
                statement.setLong(1,newId);
                statement.setInt(2,num);
                statement.setString(3,euNew.getNumber());
                statement.setString(4,nuCodeNew);
                statement.setString(5,euNew.getEmissionSource().getName());
                statement.setInt(6,euNew.getEmissionSource().getNumber());
                statement.setLong(7,euOld.getMethodicsId());
                execute(statement);
                commit();
            } finally {
                statement.close();
            }
            try {
                // Same procedure call; the new unit is then marked as holding a cloned methodics
                // before the commit.
                statement = prepareStatement("execute procedure COPYMETODICS(?,?,?) ");
                statement.setLong(1,methodicKind);
                statement.setLong(2,euOld.getMethodicsId());
                statement.setLong(3,newId);
                execute(statement);
                ((EmissionUnitDetails)euNew).setCloneMethodic(true);
                commit();
            } finally {
                statement.close();
            }

            return newId;

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Returns the distinct control names from the CONTROL column. The result is cached on first
     * call, so later calls return that list whatever nuCode they pass.
     */
    public List<String> getControlNames(String nuCode) {
          if(controlList != null) return controlList;
          controlList = new SortedList();
      try {
          int mode;
          // Empty code: every enterprise. A code containing "*": its last character is dropped and
          // the rest is passed to SpisokAllPRName. Any other code: that enterprise only.
          if("".equals(nuCode) )
              mode = 0;
          else if (nuCode.contains("*")) {
              mode = 1;
              // Example: "12*" becomes "12". Only the last character is removed, so the "*" must
              // be at the end.
              nuCode = nuCode.substring(0,nuCode.length()-1);
          } else mode = 2;

          String sql;
          switch (mode ){
              case 0 :  sql = (new StringBuilder("select distinct CONTROL from ")
                        .append(getTableName()).append(" order by 1")).toString();
                        break;
              // Control values are read for every KODP returned by SpisokAllPRName; the left join
              // also gives null CONTROL rows, which the loop below skips.
              case 1 : sql =(new StringBuilder("select distinct b.CONTROL from ")
                        .append("SpisokAllPRName(?)")
                        .append(" a left join ").append(getTableName())
                        .append(" b on b.KODP=a.KODP")).toString();
                       break;
              default: sql =(new StringBuilder("select distinct CONTROL from ")
                        .append(getTableName()).append(" where KODP=?")).toString();
          }
          PreparedStatement selectNameStatement = prepareStatement(sql);
          // Mode 0 has no placeholder, so a parameter is bound only in the other two modes.
          if (mode != 0)
              selectNameStatement.setString(1, nuCode);
          ResultSet rs = executeQuery(selectNameStatement);
        try {
            while (rs.next()) {
               String name = rs.getString(1);
               // Names are trimmed; null or blank names are skipped.
               if( name!= null && name.trim().length() >0 ){
                   controlList.add(name.trim());
               }

            }
        } finally {
            rs.close();
        }
    } catch (SQLException e) {
        e.printStackTrace();
    } catch (DaoException e) {
        e.printStackTrace();
    }
       // The enterprise's-own-means entry is always present, even after a query error or when no
       // rows were found.
       if(!controlList.contains("Силами предприятия")) {
           controlList.add("Силами предприятия");
       }
     return controlList;
    }

    /**
     * Loads the same unit (same enterprise, source number and unit number) in every year it
     * appears, as a map from YEAR_ to the fully loaded unit. A later row with the same year
     * replaces an earlier one.
     */
    public Map<Integer,EmissionUnit> getEmissionYearList(String nuCode, EmissionUnit selectUnit) throws DaoException {
        Map<Integer,EmissionUnit> result = new HashMap<Integer,EmissionUnit>();
       try {
           if (selectEmissionYearStatement == null)
               selectEmissionYearStatement = prepareStatement(new StringBuilder(getSelectAllSql())
                       .append(" where KODP=? and NIZ=? and IN_=?").toString());

           selectEmissionYearStatement.setString(1,nuCode);
           selectEmissionYearStatement.setInt(2,selectUnit.getEmissionSource().getNumber());
           selectEmissionYearStatement.setString(3,selectUnit.getNumber());

           ResultSet rs = executeQuery(selectEmissionYearStatement);
           try {
               while (rs.next()) {
                   EmissionUnit p = initData(rs, rs.getInt("YEAR_"), nuCode,false);
                   result.put(rs.getInt("YEAR_"),p);
               }
           } finally {
               rs.close();
           }
       } catch (ServiceLocatorException e) {
           throw new DaoException(e);
       } catch (SQLException e) {
           throw new DaoException(e);
       }
       return result;
    }

    /**
     * Collects the methodics settings of one unit across years, without loading pollutants or
     * links: one base entry per year, plus per-period entries when the calculation uses methodics.
     * Returns null on any SQL or DAO error.
     */
    public EmissionUnitMet getEmissionUnitMetInfo(String nuCode,int sourceNum, String number) {
        EmissionUnitMet result = new EmissionUnitMet(sourceNum, number);
        try {
            if (selectEmissionUnitMetodicStatement == null) {
                selectEmissionUnitMetodicStatement = prepareStatement(new StringBuilder(getSelectAllSql())
                        .append(" where KODP=? and NIZ=? and IN_=?").toString());
            }
            selectEmissionUnitMetodicStatement.setString(1, nuCode);
            selectEmissionUnitMetodicStatement.setInt(2,sourceNum);
            selectEmissionUnitMetodicStatement.setString(3,number);
            ResultSet rs = executeQuery(selectEmissionUnitMetodicStatement);
            try {
                while (rs.next()) {
                    int year = rs.getInt("YEAR_");
                    long id = rs.getLong("ID");
                    EmissionUnitDetails unit = new EmissionUnitDetails(id);
                    unit.setNumber(rs.getString("IN_"));
                    // Same KOD and KODR handling as initData: an out-of-range kind is ignored and
                    // a negative methodics kind becomes 0.
                    int code = rs.getInt("KOD");
                    if (code >= 0 && code < CalcKind.values().length) {
                        unit.setCalcKind(CalcKind.values()[code]);
                    }
                    int metodicKind = rs.getInt("KODR");
                    if (metodicKind < 0)
                        metodicKind = 0;
                    unit.setMethodicsKind(metodicKind);
                    unit.setMethodicsId(rs.getLong("NUMMET"));
                    String mn = getMethodicsName(unit.getCalcKind(), unit.getMethodicsKind());
                    unit.setMethodicsName(mn);
                    unit.resetDirty();
                    // The base entry of each year is stored under period -1.
                    result.addEmissionUnit(year, -1, unit);
                    // Only units calculated by methodics get period entries; each is a clone of
                    // the base entry with the period's methodics ID.
                    if( code == CalcKind.methodics.ordinal())
                    {  // меняем методику на разрешенные периоды
                       Map<Integer,Long> kvNum  = getEmissionUnitPeriodDAO().getPeriodList(nuCode,id);
                        for(int kv: kvNum.keySet()) {
                            EmissionUnitDetails cUnit = (EmissionUnitDetails) unit.clone();
                            long metId = kvNum.get(kv);
                            // Periods whose stored methodics ID is 0 get no entry, so for those
                            // periods readers fall back to the base entry.
                            if (metId != 0) {
                                cUnit.setMethodicsId(kvNum.get(kv));
                                mn = getMethodicsName(cUnit.getCalcKind(), cUnit.getMethodicsKind());
                                cUnit.setMethodicsName(mn);
                                result.addEmissionUnit(year, kv, cUnit);
                            }
                        }
                    }
                }
            } finally {
                rs.close();
            }
        }catch ( SQLException | DaoException e){
            e.printStackTrace();
            // Callers cannot tell an error from a missing result except by this null.
            return null;
        }
        return  result;
    }

    /**
     * Removes a methodics link. Period -1 clears KOD, KODR and NUMMET in this table. Any other
     * period clears only NUMMET in the period table B0101P for that ID and KV. Both match by ID
     * alone, without KODP, and errors are printed rather than thrown.
     */
    public void delLinkMet(long id,int period) {
        PreparedStatement statement=null;
        try {
            try {
                // Period -1 also resets the calculation kind, so a later read no longer treats the
                // unit as calculated.
                if (period == -1) {
                    statement = prepareStatement(new StringBuilder("update ").append(getTableName())
                            .append(" set ").append("KOD = 0, KODR = 0, NUMMET = 0 ")
                            .append(" where ID=?").toString());
                    statement.setLong(1, id);
                } else {
                    // The period row keeps its other values; NUMMET 0 means the period falls back
                    // to the base methodics on read.
                    statement = prepareStatement("update B0101P set  NUMMET = 0  where ID=? and KV=?");
                    statement.setLong(1, id);
                    statement.setInt(2, period);
                }
                execute(statement);
                commit();
            }finally {
                statement.close();
            }
        }catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use; initData reads the equipment info through it by enterprise and unit
     * number.
     */
    private SprinvDAO getSprinvDao(){
        if(sprinvDao ==null){
            sprinvDao = new SprinvDAO();
        }
        return sprinvDao;
    }
}
