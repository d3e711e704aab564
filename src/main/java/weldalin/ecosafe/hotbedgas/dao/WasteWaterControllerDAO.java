/*
 * Keeps the waste water reference table HG_WASTEWATER in step with an in-memory map, exposed as a
 * stateless remote bean. load reads every row into a TreeMap keyed by CODE, and getMap loads that
 * map on first use; if the table is empty, getMap runs a bundled SQL script and loads again.
 * insert, update and delete write one row, commit, and then change the map to match, so the map
 * only changes after a successful commit. validateWasteWater reuses a stored entry that equals the
 * given one, or inserts the given one under a new code.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.hotbedgas.WasteWater;
import weldalin.ecosafe.hotbedgas.WasteWaterController;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 *
 * Классы водоотведения для ПНГ
 */
@Stateless
@Remote(WasteWaterController.class)
@SuppressWarnings("unchecked")
public class WasteWaterControllerDAO extends AbstractDao
        implements WasteWaterController {

    protected final static Logger logger = Logger.getLogger("weldalin.hg");
    private static final String TABLE_NAME = "HG_WASTEWATER";
     //{CODE}
    private static final String[][] PK_FIELDS = {
        {"CODE", "INTEGER"}};
    private static final String[][] FIELDS = {
        {"COD", "DOUBLE PRECISION"},
        {"AMOUNT", "DOUBLE PRECISION"},
        {"NAME", "VARCHAR(255)"}};

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
    /**
     * Cache of all rows keyed by code, created on first use by getMap; it lives as long as this
     * bean instance.
     */
    private Map<Integer, WasteWater> list;

    /**
     * Reads the full table into a fresh TreeMap, so values come back in ascending code order; a
     * later row with the same code replaces the earlier one.
     */
    private Map<Integer, WasteWater> load() throws DaoException {
        Map<Integer, WasteWater> list = new TreeMap<Integer, WasteWater>();
        try {
            PreparedStatement statement = prepareStatement(getSelectAllSql());
            try {
                ResultSet rs = executeQuery(statement);
                while (rs.next()) {
                    WasteWater p = new WasteWater(rs.getInt("CODE"));
                    p.setCOD(rs.getDouble("COD"));
                    p.setAmount(rs.getDouble("AMOUNT"));
                    p.setName(rs.getString("NAME"));
                    list.put(p.getCode(), p);
                }
            } finally {
                // Closing in finally releases the statement even when reading a row throws.
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return list;
    }

    /**
     * All readers and writers go through here, so the table is loaded, and seeded if empty, before
     * any lookup or change to the map.
     */
    private Map<Integer, WasteWater> getMap() throws DaoException {
        if (list == null) {
            list = load();
            // An empty table means no waste water classes exist yet, so the script fills it in and
            // the map is loaded again from the seeded rows.
            if (list.size() == 0) {
                // init waste water
                try {
                    executeScript();
                    commit();
                } catch (SQLException e) {
                    // Rolls back the partly applied script before passing the error on, so a later
                    // call finds the table empty and tries the seed again.
                    rollback();
                    throw new DaoException(e);
                } catch (DaoException e) {
                    rollback();
                    throw e;
                }
                list = load();
            }
        }
        return list;
    }

    public void delete(WasteWater data) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getDeleteSql());
            try {
                statement.setInt(1, data.getCode());
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            // The map is changed only after the commit; if the delete fails, a DaoException is
            // thrown and the entry stays in the map.
            commit();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        getMap().remove(data.getCode());
    }

    public WasteWater find(int code) throws DaoException {
        // Returns null when no row has this code.
        return getMap().get(Integer.valueOf(code));
    }

    public Collection<WasteWater> getList() throws DaoException {
        // Returns the values view of the cached map, in ascending code order, so it reflects later
        // inserts and deletes.
        return getMap().values();
    }

    /**
     * Inserts a new row named "Новое производство" with a new code and zero COD and amount, and
     * returns it.
     */
    public WasteWater create() throws DaoException {
        WasteWater data = new WasteWater();
        data.setName("Новое производство");
        insert(data);
        return data;
    }

    public void insert(WasteWater data) throws DaoException {
        try {
            PreparedStatement stat = prepareStatement(getInsertSql());
            try {
                // A missing code is filled from genId before binding; a code the caller already
                // set is used as given.
                if (data.getCode() == null) {
                    try {
                        data.setCode((int) genId());
                    } catch (DaoException e) {
                        throw new DaoException(e);
                    }
                }
                stat.setInt(1, data.getCode());
                // A null COD or amount is stored as 0, for example a null amount is written as
                // 0.0.
                stat.setDouble(2, data.getCOD() != null ? data.getCOD() : 0);
                stat.setDouble(3, data.getAmount() != null ? data.getAmount() : 0);
                // The name goes through Utilities.truncate with 255, the width declared for NAME
                // in FIELDS.
                stat.setString(4, Utilities.truncate(data.getName(), 255));
                executeUpdate(stat);
            } finally {
                stat.close();
            }
            commit();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        getMap().put(data.getCode(), data);
    }

    public void update(WasteWater data) throws DaoException {
        try {
            PreparedStatement stat = prepareStatement(getUpdateSql());
            try {
                stat.setDouble(1, data.getCOD() != null ? data.getCOD() : 0);
                stat.setDouble(2, data.getAmount() != null ? data.getAmount() : 0);
                stat.setString(3, Utilities.truncate(data.getName(), 255));

                //WHERE
                stat.setInt(4, data.getCode());
                executeUpdate(stat);
            } finally {
                stat.close();
            }
            commit();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        // The cache then holds the passed object for this code, in place of whatever was loaded or
        // stored earlier.
        getMap().remove(data.getCode());
        getMap().put(data.getCode(), data);
    }

    /**
     * Returns null for null input. If the code finds an entry equal to data, that entry is
     * returned; otherwise an equal entry is looked for among all cached values, and only when none
     * matches is data given a new code and inserted. For example, data with code 5 and a changed
     * name, equal to no stored entry, is stored under a new code, and row 5 is left as it was.
     */
    public WasteWater validateWasteWater(WasteWater data) throws DaoException {
        if (data == null) {
            return null;
        }
        WasteWater p = data.getCode() != null ? find(data.getCode()) : null;
        if (p != null) {
            if (p.equals(data)) {
                return p;
            }
            // по содержимому
            p = findByProperty(data);
            if (p == null) {
                data.setCode(null);
                insert(data);
                return data;
            } else {
                return p;
            }
        }
        // A code that is null or not in the map also leads to a fresh insert, with the code
        // cleared so insert assigns a new one.
        data.setCode(null);
        insert(data);
        return data;
    }

    /**
     * Linear search over the cached values using WasteWater.equals; returns the first match in
     * code order, or null.
     */
    private WasteWater findByProperty(WasteWater data) throws DaoException {
        for (WasteWater p : getMap().values()) {
            if (p.equals(data)) {
                return p;
            }
        }
        return null;
    }

    protected void executeScript() throws DaoException {
        // Seed script loaded from the classpath and run on this bean's connection; getMap commits
        // after it.
        URL url = getClass().getResource("/weldalin/ecosafe/hotbedgas/resources/wastewater.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    @Override
    protected String getMaxIdSql() {
        // Supplies the query for the highest existing CODE in this table.
        return new StringBuilder("select max(CODE) from ").append(getTableName()).toString();
    }
    
}
