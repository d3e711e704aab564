/*
 * Reads and writes emission-source rows of table B0302, keyed by year, nature-user code (KODP) and
 * source number (NIZ), and keeps the pollutant, emission-unit, EmissionSourcesKvDAO, gas-cleaning
 * and emission-mode records of each source in step through child DAOs it creates lazily. Every row
 * is turned into an object by initData, which resolves workshop, work area and nature user through
 * service-locator controllers and falls back to the PEK table for an empty TECHPROC. Inserts and
 * updates both bind their values through setParams, and update then syncs each child collection by
 * its deleted, dirty or new flags. Deletes and user-code changes run on this table and then on the
 * same child DAOs. Several prepared statements are cached in fields and dropped in
 * connectionClose, and only setSourceRegions, updateNotNormList and createForeignKey issue a
 * commit of their own.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.WorkareaController;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceDetails;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.PassportGou;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.ConcurrentVersionException;
import and.dbcomp.dao.DaoException;
import and.util.SortedList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * The SQL behind getSelectAllSql, getInsSql, getUpdateSql, getDeleteSql and getWhere is inherited
 * from AbstractDao; this class supplies the table name and the column lists through the three
 * overrides below.
 */
public class EmissionSourcesDAO extends AbstractDao {

    public static final String TABLE_NAME = "B0302";

    /**
     * Mode value for countSource. It makes countSource count every matching source and,
     * separately, those whose FLARE column is 1. It is the only mode countSource handles, so any
     * other value returns {0, 0}.
     */
    public static final int cmBYFLARE = 0;
    /**
     * Composite row key: year, nature-user code, source number. Key-bound statements here bind it
     * in this order, as the first three parameters of selects and deletes or as the last three in
     * setParams.
     */
    private final String[][] PK_FIELDS = {
        {"YEAR_", "integer"}, {"KODP", "varchar(20)"}, {"NIZ", "integer"}
    };
    /**
     * Column name and SQL type pairs. setParams binds one value per entry in exactly this order,
     * so adding, removing or moving a column needs the same change there. TIZ and FLARE together
     * encode EmissionSource.Kind, and RECALCMODE holds an enum ordinal.
     */
    private final String[][] FIELDS = {
        {"REG", "varchar(18) not null"}, {"TIZ", "smallint"}, {"VID", "smallint"}, {"STAC", "smallint"}, {"VR", "smallint"},
        {"VS", "NUMERIC(5,1)"}, {"DI", "NUMERIC(7,3)"}, {"DL", "NUMERIC(6,2)"}, {"SH", "NUMERIC(6,2)"}, {"OB", "NUMERIC(10,5)"},
        {"SK", "NUMERIC(9,5)"}, {"TE", "NUMERIC(6,1)"}, {"KN1", "INTEGER"}, {"KN2", "INTEGER"}, {"KK1", "INTEGER"}, {"KK2", "INTEGER"},
        {"PL", "NUMERIC(8,1)"}, {"KF", "NUMERIC(5,2)"}, {"SSS", "INTEGER"}, {"TIPV", "SMALLINT"}, {"NP", "SMALLINT"}, {"NZ", "VARCHAR(22)"},
        {"NKIZ", "TNKIZ"}, {"NOTNORM", "SMALLINT"}, {"VERSION", "INTEGER"},
        {"FLARE", "NUMERIC(1,0)"},
        {"GN1", "TGEOCOORD"}, {"GN2", "TGEOCOORD"},
        {"GK1", "TGEOCOORD"}, {"GK2", "TGEOCOORD"},
        {"KHA", "TN10"}, {"LINKID", "RID"}, {"RECALCMODE", "TN10"}, {"TECHPROC", "TCHAR500"}
    };
    /**
     * Cached statements are prepared on first use and rebound on every call. connectionClose
     * closes them and sets them back to null, so the next call prepares them again on the new
     * connection.
     */
    private PreparedStatement selectAllStatement;
    private PreparedStatement selectByRegStatement;
    private PreparedStatement selectInRegStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement insertStatement;
    private PreparedStatement updateStatement;
    private WorkshopController workshopController;
    /**
     * Cache of distinct source names. It stays null until getSourceNames first runs; after that,
     * insert and update append new names to it.
     */
    private List<String> namesList;
    /**
     * Child DAOs are created on first use by their getters, so each instance of this class owns
     * its own set.
     */
    private PollutantSSController pollutantSSController;
    private EmissionUnitDAO emissionControllerLocal;
    private EmissionSourcesKvDAO emissionSourcesKvController;
    private GasCleaningDAO gasCleaningController;
    /**
     * Used only by checkVersion and closed with the other cached statements.
     */
    private PreparedStatement checkVersionStatement;
    private PreparedStatement selectStatement;
    private EmissionModeDAO emisisonModeDAO;
    private WorkareaController workareaController;
    private NatureUserController nuController;

    /**
     * A failure in createFields is printed and swallowed, so the constructor never throws for it.
     */
    public EmissionSourcesDAO() {
        super();
        try {
            createFields();
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }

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

    /**
     * Links (YEAR_, REG, KODP) to INVENTORY(YEAR_, REGION, NUCODE) with cascading update and
     * delete. Changing or deleting an INVENTORY row therefore changes or removes the matching
     * source rows here. On any SQL or DAO error the transaction is rolled back and the error is
     * only printed.
     */
    protected void createForeignKey() {
        try {
            String foreignKey = "alter table " + getTableName() + " add foreign key(YEAR_" + ", REG, KODP)"
                    + " references " + "INVENTORY" + "(YEAR_, REGION, NUCODE)"
                    + " on update cascade on delete cascade";
            Statement statement = getConnection().createStatement();
            try {
                statement.execute(foreignKey);
                commit();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }
    }

    /**
     * Looks the controller up once through the service locator and keeps it. If the lookup fails,
     * the error is printed and null is returned, and the next call tries the lookup again.
     */
    protected NatureUserController getNatureUserController() {
        if (nuController == null) {
            try {
                nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
            } catch (ServiceLocatorException e) {
                e.printStackTrace();
            }
        }
        return nuController;
    }

    /**
     * All sources of one user for one year, ordered by NIZ. The nature user is looked up once and
     * the same object is attached to every row.
     */
    public List<EmissionSource> getList(int year, String nu) throws DaoException {
        List<EmissionSource> result = new ArrayList<EmissionSource>();
        try {
            if (selectAllStatement == null) {
                selectAllStatement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? order by NIZ");
            }
            selectAllStatement.setInt(1, year);
            selectAllStatement.setString(2, nu);

            ResultSet rs = executeQuery(selectAllStatement);
            NatureUser nUser = getNatureUserController().findNatureUser(nu);
            try {
                while (rs.next()) {
                    result.add(initData(rs, nUser));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Counts rows without loading them. The statement is prepared and closed on each call.
     */
    public int getSourcesCount(int year, String nu) throws DaoException {
        int result = 0;
        try {
            PreparedStatement statement = prepareStatement("SELECT count(*) from " + getTableName() + " where YEAR_=? and KODP=?");
            try {
                statement.setInt(1, year);
                statement.setString(2, nu);

                ResultSet rs = executeQuery(statement);
                try {
                    if (rs.next()) {
                        result = rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * REG starting ? is a prefix match on the region code. Region "12" therefore also counts
     * sources whose REG is "1201" or "12015".
     */
    public int getSourcesCount(int year, String nu, String region) throws DaoException {
        int result = 0;
        try {
            PreparedStatement statement = prepareStatement("SELECT count(*) from " + getTableName() + " where YEAR_=? and KODP=? and REG starting ?");
            try {
                statement.setInt(1, year);
                statement.setString(2, nu);
                statement.setString(3, region);

                ResultSet rs = executeQuery(statement);
                try {
                    if (rs.next()) {
                        result = rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Exact match on REG, unlike getListInReg, which also returns sources of child regions whose
     * code starts with reg.
     */
    public List<EmissionSource> getList(int year, String nu, String reg) throws DaoException {
        List<EmissionSource> result = new ArrayList<EmissionSource>();
        try {
            if (selectByRegStatement == null) {
                selectByRegStatement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? and REG=? order by NIZ");
            }
            selectByRegStatement.setInt(1, year);
            selectByRegStatement.setString(2, nu);
            selectByRegStatement.setString(3, reg);

            ResultSet rs = executeQuery(selectByRegStatement);
            NatureUser natureUser = getNatureUserController().findNatureUser(nu);

            try {
                while (rs.next()) {
                    EmissionSource es = initData(rs, natureUser);
                    result.add(es);
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }

        return result;
    }

    /**
     * Prefix match on REG, so every region whose code starts with reg is included. The cached
     * statement has the same SQL as in countSource and is shared with it.
     */
    public List<EmissionSource> getListInReg(int year, String nu, String reg) throws DaoException {
        List<EmissionSource> result = new ArrayList<EmissionSource>();
        try {
            if (selectInRegStatement == null) {
                selectInRegStatement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? and REG STARTING ? order by NIZ");
            }
            selectInRegStatement.setInt(1, year);
            selectInRegStatement.setString(2, nu);
            selectInRegStatement.setString(3, reg);
            ResultSet rs = executeQuery(selectInRegStatement);
            NatureUser nUser = getNatureUserController().findNatureUser(nu);
            try {
                while (rs.next()) {
                    result.add(initData(rs, nUser));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Returns {total, flare count}. For example, if five rows match and two of them have FLARE =
     * 1, cmBYFLARE yields {5, 2}. Any other mode leaves both counts at 0, because the switch has
     * no other branch.
     */
    public int[] countSource(int year, String nu, String reg, int mode) throws DaoException {
        int[] result = new int[2];
        result[0] = 0;
        result[1] = 0;
        try {
            // The statement is shared with getListInReg. Both create it with identical SQL, so
            // whichever method runs first prepares it.
            if (selectInRegStatement == null) {
                selectInRegStatement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? and REG STARTING ? order by NIZ");
            }
            selectInRegStatement.setInt(1, year);
            selectInRegStatement.setString(2, nu);
            selectInRegStatement.setString(3, reg);
            ResultSet rs = executeQuery(selectInRegStatement);
            try {
                while (rs.next()) {
                    switch (mode) {
                        case cmBYFLARE:
                            if (rs.getInt("FLARE") == 1) {
                                result[1]++;
                            }
                            result[0]++;
                            break;
                    }
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Loads only the listed source numbers. A null or empty array returns an empty list without
     * querying.
     */
    public List<EmissionSource> getList(int year, String nu, Integer[] numbers) throws DaoException {
        List<EmissionSource> result = new ArrayList<EmissionSource>();
        if (numbers == null || numbers.length == 0) {
            return result;
        }
        try {
            // Builds the IN list from the array text. For example, {3, 7, 12} gives "[3, 7, 12]",
            // the brackets are cut off to give "3, 7, 12", and the clause becomes " and NIZ in (3,
            // 7, 12)".
            String num = Arrays.toString(numbers);
            num = num.substring(1, num.length() - 1);
            num = " and NIZ in (" + num + ")";
            // Prepared on every call rather than cached, because the IN list changes the SQL text.
            PreparedStatement statement = prepareStatement(getSelectAllSql() + " where YEAR_=? and KODP=? " + num + " order by NIZ");
            statement.setInt(1, year);
            statement.setString(2, nu);
            ResultSet rs = executeQuery(statement);
            NatureUser nUser = getNatureUserController().findNatureUser(nu);
            try {
                while (rs.next()) {
                    result.add(initData(rs, nUser));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Matches on user code and LINKID across all years, without ordering.
     */
    public List<EmissionSource> getList(String nu, long linkId) throws DaoException {
        List<EmissionSource> result = new ArrayList<EmissionSource>();
        try {
            PreparedStatement statement = prepareStatement(getSelectAllSql() + " where KODP=? and LINKID=?");
            statement.setString(1, nu);
            statement.setLong(2, linkId);
            ResultSet rs = executeQuery(statement);
            NatureUser nUser = getNatureUserController().findNatureUser(nu);
            try {
                while (rs.next()) {
                    result.add(initData(rs, nUser));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
        return result;
    }

    /**
     * Loads a single source with its pollutants, or returns null when the key has no row. The
     * cached statement binds year, user code and number in that order into the inherited where
     * clause.
     */
    public EmissionSource getEmissionSource(int year, String nuCode, int number) throws DaoException {
        try {
            if (selectStatement == null) {
                selectStatement = prepareStatement(getSelectAllSql() + getWhere());
            }
            selectStatement.setInt(1, year);
            selectStatement.setString(2, nuCode);
            selectStatement.setInt(3, number);
            ResultSet rs = executeQuery(selectStatement);
            NatureUser nUser = getNatureUserController().findNatureUser(nuCode);

            try {
                if (!rs.next()) {
                    return null;
                }
                EmissionSource es = initData(rs, nUser);
                // Pollutants are loaded here, while the list methods above return sources without
                // them.
                es.setPollutants(getPollutantSSList(year, nuCode, number));
                // If updateSedFactor reports a change, the freshly loaded source is marked dirty,
                // overriding the resetDirty done in initData, so that a later update writes the
                // changed state.
                if (es.updateSedFactor()) {
                    es.setDirty();
                }
                return es;
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Maps the current row to an EmissionSourceDetails built from NIZ and NKIZ. It may run extra
     * lookups for workshop, work area and PEK while the caller's result set is still open.
     */
    private EmissionSource initData(ResultSet rs, NatureUser nu) throws SQLException, DaoException {
        EmissionSourceDetails result = new EmissionSourceDetails(rs.getShort("NIZ"), rs.getString("NKIZ"));
        result.setYear(rs.getInt("YEAR_"));
        result.setAmount(rs.getFloat("OB"));
        result.setBoiler(rs.getBoolean("TIPV"));
        result.setAreaWidth(rs.getFloat("PL"));
        result.setX1(rs.getInt("KN1"));
        result.setX2(rs.getInt("KK1"));
        result.setY1(rs.getInt("KN2"));
        result.setY2(rs.getInt("KK2"));
        result.setX1G(rs.getDouble("GN1"));
        result.setX2G(rs.getDouble("GK1"));
        result.setY1G(rs.getDouble("GN2"));
        result.setY2G(rs.getDouble("GK2"));
        result.setDiameter(rs.getFloat("DI"));
        result.setHeight(rs.getFloat("VS"));
        result.setHours(rs.getInt("VR"));
        int tiz = rs.getInt("TIZ");
        int flare = rs.getInt("FLARE");
        // Kind is chosen by an index that EmissionSource.Kind.calcFlare derives from TIZ and
        // FLARE. An index outside Kind.values() throws ArrayIndexOutOfBoundsException.
        result.setKind(EmissionSource.Kind.values()[EmissionSource.Kind.calcFlare(tiz, flare)]);

        result.setLength(rs.getFloat("DL"));

        result.setMobile(rs.getBoolean("STAC"));

        String nuCode = rs.getString("KODP");
        String ndiv = rs.getString("NZ");
        // The workshop is looked up only when NZ is non-empty. Any failure is printed and the
        // source simply loads without a workshop.
        if (ndiv != null && ndiv.length() > 0) {
            try {
                result.setWorkshop(getWorkshopController().find(nuCode, ndiv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // NP is read as text and used as the work-area number. As with the workshop, an empty
        // value skips the lookup and a failure is only printed.
        ndiv = rs.getString("NP");
        if (ndiv != null && ndiv.length() > 0) {
            try {
                result.setWorkarea(getWorkareaController().find(nuCode, ndiv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.setRate(rs.getFloat("SK"));
        result.setReliefFactor(rs.getFloat("KF"));
        result.setSanZone(rs.getInt("SSS"));
        result.setTemperature(rs.getFloat("TE"));
        // VID values 2 and 3 both read back as volley. These are the values setParams writes
        // whenever isVolley is true.
        result.setVolley(rs.getInt("VID") > 1);
        result.setWidth(rs.getFloat("SH"));
        result.setNotNorm(rs.getBoolean("NOTNORM"));
        result.setVersion(rs.getInt("VERSION"));
        // KHA is stored as 0 or 1 by setParams, and any positive value reads back as true.
        result.setKHA(rs.getInt("KHA") > 0);
        result.setLinkId(rs.getLong("LINKID"));
        // The stored ordinal indexes RecalcMode.values(), so reordering that enum changes the
        // meaning of existing rows.
        result.setRecalcMode(EmissionSource.RecalcMode.values()[rs.getInt("RecalcMode")]);

        String techProc = rs.getString("TECHPROC");
        // A null or empty TECHPROC triggers the PEK lookup. If PEK has no matching row, the value
        // stays exactly as read.
        if ("".equals(techProc) || techProc == null) {
            //если техпроцесс не задан, берём его из таблицы PEK
            PreparedStatement pekStatement = prepareStatement("select P3 from PEK where KODP=? and YEAR_=? and NUM=? and NT=54");
            pekStatement.setString(1, nuCode);
            pekStatement.setInt(2, result.getYear());
            pekStatement.setInt(3, result.getNumber());
            ResultSet pekRs = executeQuery(pekStatement);
            if (pekRs.next()) {
                techProc = pekRs.getString("P3");
            }
            pekStatement.close();
        }

        result.setTechProcStr(techProc);

        result.setNatureUser(nu);
        // Clears the dirty flag that the setters above may have raised, so a freshly loaded source
        // counts as unmodified.
        result.resetDirty();
        return result;
    }

    /**
     * Created once through the service locator. Unlike getNatureUserController, a lookup failure
     * is thrown to the caller; initData catches it.
     */
    WorkareaController getWorkareaController() throws ServiceLocatorException {
        if (workareaController == null) {
            workareaController = (WorkareaController) ServiceLocatorFactory.getLocator().getService(WorkareaController.class.getName());
        }
        return workareaController;
    }

    /**
     * Same lazy lookup as getWorkareaController, for workshops.
     */
    WorkshopController getWorkshopController() throws ServiceLocatorException {
        if (workshopController == null) {
            workshopController = (WorkshopController) ServiceLocatorFactory.getLocator().getService(WorkshopController.class.getName());
        }
        return workshopController;
    }

    /**
     * Deletes one source by key, then its pollutants, emission units, EmissionSourcesKvDAO rows,
     * gas cleaning and emission modes. No commit is issued here; setSourceRegions, for example,
     * commits after calling it.
     */
    void delete(int year, String nu, int number) throws DaoException {
        try {
            if (deleteStatement == null) {
                deleteStatement = prepareStatement(getDeleteSql());
            }
            deleteStatement.setInt(1, year);
            deleteStatement.setString(2, nu);
            deleteStatement.setInt(3, number);
            executeUpdate(deleteStatement);
            getPollutantSSController().delete(year, nu, number);
            getEmissionUnitController().delete(year, nu, number);
            getEmissionSourcesKvController().delete(year, nu, number);
            getGasCleaningController().delete(year, nu, number);
            getEmissionModeDAO().delete(nu, year, number);
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Removes every source of one user in one region for a year. The NIZ values are read first and
     * the child rows are deleted for each number, because those numbers can no longer be found
     * once the main rows are gone.
     */
    void delete(int year, String region, String nu) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement("select NIZ from " + getTableName() + " where YEAR_=? and REG=? and KODP=?");
            try {
                statement.setInt(1, year);
                statement.setString(2, region);
                statement.setString(3, nu);
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    int sourceNumber = rs.getInt(1);
                    getEmissionSourcesKvController().delete(year, nu, sourceNumber);
                    getPollutantSSController().delete(year, nu, sourceNumber);
                    getEmissionUnitController().delete(year, nu, sourceNumber);
                    getGasCleaningController().delete(year, nu, sourceNumber);
                }
            } finally {
                statement.close();
            }
            // Parameters are bound as year, user, region here, which differs from the year,
            // region, user order of the select above.
            PreparedStatement deleteAllStatement = prepareStatement("delete from " + getTableName() + " where YEAR_=? and "
                    + " KODP=? and REG=?");
            try {
                deleteAllStatement.setInt(1, year);
                deleteAllStatement.setString(2, nu);
                deleteAllStatement.setString(3, region);
                executeUpdate(deleteAllStatement);
            } finally {
                deleteAllStatement.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Removes every row of this user in all years, followed by the same user's rows in every child
     * DAO.
     */
    void delete(String nu) throws DaoException {
        try {
            PreparedStatement deleteStatement = prepareStatement("delete from " + getTableName() + " where KODP=?");
            try {
                deleteStatement.setString(1, nu);
                executeUpdate(deleteStatement);
                getPollutantSSController().delete(nu);
                getEmissionUnitController().delete(nu);
                getEmissionSourcesKvController().delete(nu);
                getGasCleaningController().delete(nu);
                getEmissionModeDAO().delete(nu);
            } finally {
                deleteStatement.close();
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Writes only the main row through the cached insert statement; setParams supplies every
     * column including the key.
     */
    private void doInsert(int year, int period, String reg, String nu, EmissionSource p) throws SQLException, DaoException {
        if (insertStatement == null) {
            insertStatement = prepareStatement(getInsSql());
        }
        setParams(insertStatement, year, reg, nu, p);
        execute(insertStatement);
    }

    /**
     * Binds every FIELDS column in declaration order, then YEAR_, KODP and NIZ. One binding serves
     * both getInsSql and getUpdateSql, where the key ends up in the where clause.
     */
    private void setParams(PreparedStatement statement, int year, String reg, String nu, EmissionSource p) throws SQLException {
        int ind = 1;
        statement.setString(ind++, reg);
        statement.setInt(ind++, EmissionSource.Kind.calcOrdinal(p.getKind().ordinal()));
        // VID packs two flags: 0 means neither, 1 not organized, 2 volley, 3 both.
        statement.setInt(ind++, p.isNotOrganized() ? (p.isVolley() ? 3 : 1) : (p.isVolley() ? 2 : 0));
        statement.setBoolean(ind++, p.isMobile());
        statement.setInt(ind++, p.getHours());

        statement.setDouble(ind++, p.getHeight());
        statement.setDouble(ind++, p.getDiameter());
        statement.setDouble(ind++, p.getLength());
        statement.setDouble(ind++, p.getWidth());
        statement.setDouble(ind++, p.getAmount());

        statement.setDouble(ind++, p.getRate());
        statement.setDouble(ind++, p.getTemperature());

        statement.setInt(ind++, p.getX1());
        statement.setInt(ind++, p.getY1());
        statement.setInt(ind++, p.getX2());
        statement.setInt(ind++, p.getY2());
        statement.setDouble(ind++, p.getAreaWidth());

        statement.setDouble(ind++, p.getReliefFactor());
        statement.setInt(ind++, p.getSanZone());
        statement.setBoolean(ind++, p.isBoiler());
        statement.setInt(ind++, p.getArea());
        // The workshop number and the name are cut to 22 and 300 characters before binding.
        statement.setString(ind++, truncate(p.getWorkshop() != null ? p.getWorkshop().getNumber() : null, 22));
        statement.setString(ind++, truncate(p.getName(), 300));
        statement.setBoolean(ind++, p.isNotNorm());
        // Writes the version one above the object's version, which matches the value checkVersion
        // sets when it claims a row.
        statement.setInt(ind++, p.getVersion() + 1);
        statement.setInt(ind++, p.getKind().isFlare() ? 1 : 0);
        statement.setDouble(ind++, p.getX1G());
        statement.setDouble(ind++, p.getY1G());
        statement.setDouble(ind++, p.getX2G());
        statement.setDouble(ind++, p.getY2G());
        statement.setInt(ind++, p.isKHA() ? 1 : 0);
        statement.setLong(ind++, p.getLinkId());
        statement.setInt(ind++, p.getRecalcMode().ordinal());
        statement.setString(ind++, p.getTechProcStr());

        // Key values come last, matching the PK_FIELDS order.
        statement.setInt(ind++, year);
        statement.setString(ind++, nu);
        statement.setInt(ind++, p.getNumber());
    }

    /**
     * Inserts the main row, then child rows only for non-empty collections. Pollutants go in as
     * one list; emission units and gas cleaning go in one at a time. The name is added to the
     * cached name list.
     */
    public void insert(int year, int period, String reg, String nu, EmissionSource source) throws DaoException {
        try {
            doInsert(year, period, reg, nu, source);
            if (source.getPollutants() != null && source.getPollutants().size() > 0) {
                getPollutantSSController().insert(year, nu, source.getNumber(), source.getPollutants());
            }
            if (source.getEmissions() != null && source.getEmissions().size() > 0) {
                for (EmissionUnit e : source.getEmissions()) {
                    getEmissionUnitController().insert(year, period, nu, source.getNumber(), e);
                }
            }
            if (source.getGasCleaningList() != null && source.getGasCleaningList().size() > 0) {
                for (GasCleaning gs : source.getGasCleaningList()) {
                    getGasCleaningController().insert(year, nu, source.getNumber(), gs);
                }
            }
            addNameToList(source.getName());
            // Emission modes are written whenever the list is non-null, including when it is
            // empty.
            if (source.getEmissionModes() != null) {
                getEmissionModeDAO().setList(nu, year, period, source.getNumber(), source.getEmissionModes());
            }
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Saves a source and its children. An update that changes no row falls back to an insert, so
     * this also works for sources that were never stored. The dirty flag is reset only after all
     * steps succeed.
     */
    public void update(int year, int period, String reg, String nu, EmissionSource source) throws DaoException {
        try {
            // A positive old number that differs from the current one renumbers the stored row
            // first. For example, old 5 and new 8 run NIZ=8 where NIZ=5, so the update below,
            // keyed by 8, finds the row.
            if (source.getOldNumber() > 0 && source.getOldNumber() != source.getNumber()) {
                changeNumber(year, nu, source);
            }
            if (updateStatement == null) {
                updateStatement = prepareStatement(getUpdateSql());
            }
            setParams(updateStatement, year, reg, nu, source);
            // If no row has this key, the update changes nothing and the source is inserted
            // instead.
            if (executeUpdate(updateStatement) == 0) {
                doInsert(year, period, reg, nu, source);
            }
            // Pollutants are replaced as a whole: all stored ones for the number are deleted and
            // the current list is inserted. A non-null empty list therefore clears them.
            if (source.getPollutants() != null) {
                getPollutantSSController().delete(year, nu, source.getNumber());
                getPollutantSSController().insert(year, nu, source.getNumber(), source.getPollutants());
            }
            // Emission units flagged deleted are removed and dirty ones are updated; units with
            // neither flag are left untouched.
            if (source.getEmissions() != null) {
                for (EmissionUnit emission : source.getEmissions()) {
                    if (emission.isDeleted()) {
                        getEmissionUnitController().delete(nu, emission);
                    } else if (emission.isDirty()) {
                        getEmissionUnitController().update(year, period, nu, source.getNumber(), emission);
                    }
                }
            }
            // Gas cleaning entries flagged deleted are removed; dirty or new ones go through
            // update.
            if (source.getGasCleaningList() != null) {
                for (GasCleaning gs : source.getGasCleaningList()) {
                    if (gs.isDeleted()) {
                        getGasCleaningController().delete(gs);
                    } else if (gs.isDirty() || gs.isNew()) {
                        getGasCleaningController().update(year, nu, source.getNumber(), gs);
                    }
                }
            }
            addNameToList(source.getName());
            if (source.getEmissionModes() != null) {
                getEmissionModeDAO().setList(nu, year, period, source.getNumber(), source.getEmissionModes());
            }
            source.resetDirty();
        } catch (SQLException sqle) {
            throw new DaoException(sqle);
        }
    }

    /**
     * Changes NIZ only in the main row, from getOldNumber to getNumber, within the given year and
     * user.
     */
    private void changeNumber(int year, String nu, EmissionSource source) throws SQLException, DaoException {
        PreparedStatement updateStatement = prepareStatement("update " + getTableName() + " set NIZ=?"
                + " where YEAR_=? and KODP=? and NIZ=?");
        updateStatement.setInt(1, source.getNumber());
        updateStatement.setInt(2, year);
        updateStatement.setString(3, nu);
        updateStatement.setInt(4, source.getOldNumber());
        executeUpdate(updateStatement);
    }

    /**
     * Does nothing until getSourceNames has filled the cache. Otherwise it appends a non-null name
     * only when it is not already present.
     */
    private void addNameToList(String name) {
        if (namesList == null) {
            return;
        }
        if (name != null && namesList.indexOf(name) < 0) {
            namesList.add(name);
        }
    }

    /**
     * The query runs only on the first call; later calls return the cached list. It holds distinct
     * non-blank NKIZ values across all users and years, trimmed. On an error the list built so far
     * is kept and returned, and no retry follows.
     */
    public List<String> getSourceNames() {
        if (namesList != null) {
            return namesList;
        }
        namesList = new SortedList();
        try {
            PreparedStatement selectNameStatement = prepareStatement("select distinct NKIZ from " + getTableName() + " order by 1");
            ResultSet rs = executeQuery(selectNameStatement);
            try {
                while (rs.next()) {
                    String name = rs.getString(1);
                    if (name != null && name.trim().length() > 0) {
                        namesList.add(name.trim());
                    }
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DaoException de) {
            de.printStackTrace();
        }
        return namesList;
    }

    /**
     * Created on first use and then reused for the life of this DAO.
     */
    private PollutantSSController getPollutantSSController() {
        if (pollutantSSController == null) {
            pollutantSSController = new PollutantSSDAO();
        }
        return pollutantSSController;
    }

    public EmissionUnitDAO getEmissionUnitController() {
        if (emissionControllerLocal == null) {
            emissionControllerLocal = new EmissionUnitDAO();
        }
        return emissionControllerLocal;
    }

    public GasCleaningDAO getGasCleaningController() {
        if (gasCleaningController == null) {
            gasCleaningController = new GasCleaningDAO();
        }
        return gasCleaningController;
    }

    public List<PollutantES> getPollutantSSList(int year, String nu, int sourceNumber) throws DaoException {
        return getPollutantSSController().getList(year, nu, sourceNumber);
    }

    /**
     * Always asks the emission-unit DAO for period 0.
     */
    public List<EmissionUnit> getEmissionList(int year, String nu, int sourceNumber) throws DaoException {
        return getEmissionUnitController().getList(year, 0, nu, sourceNumber);
    }

    public List<GasCleaning> getGasCleaningList(int year, String nu, int sourceNumber) throws DaoException {
        return getGasCleaningController().getList(year, nu, sourceNumber);
    }

    private EmissionSourcesKvDAO getEmissionSourcesKvController() {
        if (emissionSourcesKvController == null) {
            emissionSourcesKvController = new EmissionSourcesKvDAO();
        }
        return emissionSourcesKvController;
    }

    /**
     * Highest source number of a user in a year. max over no rows is SQL NULL, which getInt reads
     * as 0, so a user with no sources gets 0. With numbers 1, 2 and 9 it returns 9.
     */
    public int getMaxNumber(String nuCode, int year) throws SQLException, DaoException {
        PreparedStatement statement = prepareStatement("select max(NIZ) from " + getTableName()
                + " where KODP=? and YEAR_=?");
        try {
            statement.setString(1, nuCode);
            statement.setInt(2, year);
            ResultSet rs = executeQuery(statement);
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } finally {
            statement.close();
        }
    }

    /**
     * Closes each cached statement after the base class handles the event. The first failing close
     * skips the remaining closes, and the exception is swallowed.
     */
    @Override
    public void connectionClose(ConnectionEvent e) {
        super.connectionClose(e);
        try {
            if (selectByRegStatement != null) {
                selectByRegStatement.close();
            }
            if (selectInRegStatement != null) {
                selectInRegStatement.close();
            }
            if (selectAllStatement != null) {
                selectAllStatement.close();
            }
            if (deleteStatement != null) {
                deleteStatement.close();
            }
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (updateStatement != null) {
                updateStatement.close();
            }
            if (checkVersionStatement != null) {
                checkVersionStatement.close();
            }
            if (selectStatement != null) {
                selectStatement.close();
            }
        } catch (Exception e1) {
        }
        // These fields are reset even when a close failed, so each cached statement is prepared
        // again on the next use.
        updateStatement = null;
        selectByRegStatement = null;
        selectInRegStatement = null;
        selectAllStatement = null;
        deleteStatement = null;
        insertStatement = null;
        checkVersionStatement = null;
        selectStatement = null;
    }

    /**
     * Number, name and region of every source of a user in a year, in the order the database
     * returns them.
     */
    public List<EmissionSourceRegion> getSourceRegions(String nuCode, int year) throws DaoException {
        List<EmissionSourceRegion> list = new ArrayList<EmissionSourceRegion>();
        try {
            PreparedStatement statement = prepareStatement("select NIZ, NKIZ, REG from " + getTableName()
                    + " where KODP=? and YEAR_=?");
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);

                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    list.add(new EmissionSourceRegion(rs.getInt("NIZ"), rs.getString("NKIZ"), rs.getString("REG")));
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * Applies region edits in one transaction. Entries flagged deleted are removed, entries
     * flagged changed get their new REG, and all others are skipped. Everything is committed once
     * after the loop, and an SQLException rolls the whole batch back.
     */
    public void setSourceRegions(String nuCode, int year, List<EmissionSourceRegion> list) throws DaoException {
        try {
            PreparedStatement updateStatement = prepareStatement("UPDATE " + getTableName() + " SET REG=?"
                    + " where KODP=? and YEAR_=? and NIZ=?");
            try {
                for (EmissionSourceRegion reg : list) {
                    if (reg.isDeleted()) {
                        // removes that source number from the given year only, with its related rows
                        delete(year, nuCode, reg.getNumber());
                    } else if (reg.isChange()) {
                        updateStatement.setString(1, reg.getRegion());
                        updateStatement.setString(2, nuCode);
                        updateStatement.setInt(3, year);
                        updateStatement.setInt(4, reg.getNumber());
                        updateStatement.executeUpdate();
                    }
                }
                commit();
            } finally {
                updateStatement.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

    /**
     * Distinct years with data for a user, optionally limited to regions. When includeChildReg is
     * set, each region becomes a LIKE prefix. For example, {"12", "15"} gives (REG LIKE ? OR REG
     * LIKE ?) bound to "12%" and "15%".
     */
    public int[] getYears(String nuCode, String[] regions, boolean includeChildReg) throws DaoException {
        int[] years = new int[100];
        int n = 0;
        try {
            String sql = "select distinct YEAR_ from " + getTableName() + " where KODP=? ";
            if (regions != null && regions.length > 0) {
                sql += "AND (";
                for (int i = 0; i < regions.length; i++) {
                    if (i > 0) {
                        sql += " OR ";
                    }
                    if (includeChildReg) {
                        sql += "REG LIKE ? ";
                    } else {
                        sql += "REG=? ";
                    }
                }
                sql += ")";
            }
            sql += " order by 1";
            PreparedStatement statement = prepareStatement(sql);
            try {
                // Parameter 1 is the user code, so region values start at index 2.
                statement.setString(1, nuCode);
                if (regions != null) {
                    for (int i = 0; i < regions.length; i++) {
                        statement.setString(i + 2, includeChildReg ? regions[i] + "%" : regions[i]);
                    }
                }
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    years[n++] = rs.getInt(1);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        // Copies only the n filled slots, so the result is exactly as long as the number of years
        // read.
        int[] result = new int[n];
        System.arraycopy(years, 0, result, 0, n);
        return result;
    }

    /**
     * Distinct years across the whole table, in ascending order, trimmed the same way as the
     * overload above.
     */
    public int[] getYears() throws DaoException {
        int[] years = new int[100];
        int n = 0;
        try {
            PreparedStatement statement = prepareStatement("select distinct YEAR_ from " + getTableName() + " order by 1");
            try {
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    years[n++] = rs.getInt(1);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        int[] result = new int[n];
        System.arraycopy(years, 0, result, 0, n);
        return result;
    }

    /**
     * Optimistic lock for sources that are already stored. It moves VERSION from v to v+1 only if
     * the row still holds v or has no version. Zero affected rows throws
     * ConcurrentVersionException. For example, with v = 4, the row becomes 5 only if nobody else
     * has already raised it.
     */
    protected void checkVersion(int year, String nu, EmissionSource data) throws SQLException, DaoException {
        if (data.isNew() == false) {
            if (checkVersionStatement == null) {
                checkVersionStatement = prepareStatement(getCheckVersionSql());
            }
            checkVersionStatement.setInt(1, data.getVersion() + 1);
            checkVersionStatement.setInt(2, year);
            checkVersionStatement.setString(3, nu);
            checkVersionStatement.setInt(4, data.getNumber());
            checkVersionStatement.setInt(5, data.getVersion());
            int count = executeUpdate(checkVersionStatement);
            if (count == 0) {
                throw new ConcurrentVersionException("Данные изменены другим пользователем или процессом.");
            }
        }
    }

    /**
     * The VERSION IS NULL branch lets rows that never had a version pass the check once.
     */
    @Override
    protected String getCheckVersionSql() {
        return "update " + getTableName() + " set VERSION=?"
                + " where YEAR_=? and KODP=? and NIZ=? and (VERSION=? OR VERSION IS NULL)";
    }

    /**
     * Moves all rows from one user code to another in this table, then in each child DAO, across
     * all years.
     */
    public void changeNuCode(String oldCode, String newCode) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=?"
                    + " where KODP=?");
            try {
                statement.setString(1, newCode);
                statement.setString(2, oldCode);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            getPollutantSSController().changeNuCode(oldCode, newCode);
            getEmissionUnitController().changeNuCode(oldCode, newCode);
            getEmissionSourcesKvController().changeNuCode(oldCode, newCode);
            getGasCleaningController().changeNuCode(oldCode, newCode);
            getEmissionModeDAO().changeNuCode(oldCode, newCode);
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Region of one source, or null when no row has that key.
     */
    public String getEmissionSourceRegion(String nuCode, int year, int sourceNumber) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement("select REG from " + getTableName()
                    + " where YEAR_=? and KODP=? and NIZ=?");
            try {
                statement.setInt(1, year);
                statement.setString(2, nuCode);
                statement.setInt(3, sourceNumber);
                ResultSet rs = executeQuery(statement);
                if (!rs.next()) {
                    return null;
                }
                return rs.getString("REG");
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Distinct user codes that have sources in a year, optionally limited to rows whose REG starts
     * with one of the given regions. The TreeSet keeps the codes sorted and unique.
     */
    public Collection<String> getFormPresence(int year, String[] regions) throws DaoException {
        TreeSet<String> list = new TreeSet<String>();
        String sql = "SELECT DISTINCT KODP FROM " + getTableName() + " WHERE YEAR_=? ";
        if (regions != null && regions.length > 0) {
            sql += "AND (";
            for (int i = 0; i < regions.length; i++) {
                if (i > 0) {
                    sql += " OR ";
                }
                sql += "REG LIKE ? ";
            }
            sql += ")";
        }
        sql += " ORDER BY KODP";
        try {
            PreparedStatement statement = prepareStatement(sql);
            try {
                statement.setInt(1, year);
                if (regions != null) {
                    for (int i = 0; i < regions.length; i++) {
                        statement.setString(i + 2, regions[i] + "%");
                    }
                }
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    list.add(rs.getString("KODP"));
                }
                return list;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Works only on rows with YEAR_ 0. It first clears NOTNORM for the user in the region, then
     * sets it to 1 for each listed source number by user and NIZ. A single commit covers both
     * steps, and any failure rolls back.
     */
    public void updateNotNormList(String nuCode, String regionCode, List<EmissionSource> sources) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement("update " + getTableName() + " set NOTNORM=0 where YEAR_=0 and KODP=? and REG=?");
            try {
                statement.setString(1, nuCode);
                statement.setString(2, regionCode);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            statement = prepareStatement("update " + getTableName() + " set NOTNORM=1 where YEAR_=0 and KODP=? and NIZ=?");
            try {
                for (EmissionSource es : sources) {
                    statement.setString(1, nuCode);
                    statement.setInt(2, es.getNumber());
                    executeUpdate(statement);
                }
            } finally {
                statement.close();
            }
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
     * Created on first use and reused.
     */
    EmissionModeDAO getEmissionModeDAO() {
        if (emisisonModeDAO == null) {
            emisisonModeDAO = new EmissionModeDAO();
        }
        return emisisonModeDAO;
    }

    /**
     * Fills a source's child collections. With checkLoad false, every part is reloaded; with true,
     * only the parts not yet loaded are. Pollutants also require withPolls. Each emission unit
     * gets its work modes for the period, and each gas-cleaning entry with a passport number gets
     * its passport, looked up by the entry's id.
     */
    public void loadEmissionSourceData(EmissionSource ss, int year, String nuCode, int period,
            boolean checkLoad, boolean withPolls) throws DaoException {
        if ((!checkLoad || !ss.isPollutantsLoad()) && withPolls) {
            ss.setPollutants(getPollutantSSList(year, nuCode, ss.getNumber()));
            if (ss.updateSedFactor()) {
                ss.setDirty();
            }
        }
        if (!checkLoad || !ss.isEmissionsLoad()) {
            ss.setEmissions(getEmissionUnitController().getList(year, period, nuCode, ss.getNumber()));
            for (EmissionUnit eu : ss.getEmissions()) {
                eu.setWorkModes(getEmissionUnitController().getWorkModes(nuCode, eu.getId(), period));
            }
        }
        if (!checkLoad || !ss.isGasCleaningLoad()) {
            ss.setGasCleaningList(getGasCleaningList(year, nuCode, ss.getNumber()));
            for (GasCleaning gc : ss.getGasCleaningList()) {
                if (gc.getNumPassport() != null) {
                    gc.setPassport(getPassportGou(gc.getId()));
                }
            }
        }
    }

    /**
     * The passport DAO is owned by the gas-cleaning DAO rather than created here.
     */
    private PassportGouDAO getPassportGouDAO() {
        return getGasCleaningController().getPassportDao();
    }

    public PassportGou getPassportGou(long id) throws DaoException {
        return getPassportGouDAO().find(id);
    }

    public List<String> getControlNames(String nuCode) {
        return getEmissionUnitController().getControlNames(nuCode);
    }

    /**
     * Counts a user's sources for a year. With isPG set, only sources that have at least one b0304
     * row with the same user, year and number are counted.
     */
    public int getSourceEmissionCount(String nuCode, int year, boolean isPG) throws DaoException {
        try {
            String sql = "select count(*) from " + getTableName() + " s where YEAR_=? and KODP=?";
            if (isPG) {
                sql += " and exists(select * from b0304 p where p.KODP=s.KODP and p.YEAR_=s.YEAR_ and p.NIZ=s.NIZ)";
            }
            PreparedStatement selectStatement = prepareStatement(sql);
            // Bound out of textual order but to the right indexes: 1 is YEAR_ and 2 is KODP.
            selectStatement.setString(2, nuCode);
            selectStatement.setInt(1, year);
            ResultSet rs = executeQuery(selectStatement);
            try {
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
}
