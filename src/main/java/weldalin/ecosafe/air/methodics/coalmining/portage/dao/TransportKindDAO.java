/*
 * Keeps the catalogue of transport kinds in COALM_TRANSKIND and mirrors it in an in-memory map
 * keyed by code. find reads a single row on a cache miss. list loads the whole table once, and
 * seeds it from a bundled SQL script when it is empty. insert, update and delete commit at once
 * and only then change the map. Prepared statements are created on first use and kept for the life
 * of the instance.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.portage.AutoTransportKind;
import weldalin.ecosafe.air.methodics.coalmining.portage.TransportKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TransportKindDAO extends AbstractDao implements TransportKindController {

    private static final String TABLE_NAME = "COALM_TRANSKIND";
    private static final String[][] PK_FIELDS = {
        {"CODE", "integer not null"}
    };
    private static final String[][] FIELDS = {
        {"NAME", "varchar(50)"},
        {"AREA", "double precision"},
        {"QCO", "double precision"},
        {"QNOX", "double precision"},
        {"QCH", "double precision"},
        {"QC", "double precision"},
        {"Q1", "double precision"},
        {"Q2", "double precision"},
        {"Q3", "double precision"},
        {"Q4", "double precision"},
        {"Q5", "double precision"},
        {"Q6", "double precision"},
        {"Q7", "double precision"},
        {"Q8", "double precision"}
    };
    private static final String selectMaxCodeSql = "select max(CODE) from " + TABLE_NAME;
    private PreparedStatement insertStatement;
    private PreparedStatement selectStatement;
    private PreparedStatement updateStatement;
    private PreparedStatement deleteStatement;
    /**
     * A TreeMap keeps kinds ordered by code, so a list served from the cache comes out in
     * ascending code order, the same as the "order by CODE" load.
     */
    private Map<Integer, AutoTransportKind> map = new TreeMap<Integer, AutoTransportKind>();
    /**
     * Set after the first full load. From then on list() never queries again and reflects only
     * changes made through this instance.
     */
    private boolean loaded = false;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    protected void executeScript() throws DaoException {
        // The script is read from the classpath; list() runs it when the table is found empty.
        URL url = this.getClass().getResource(
                "/weldalin/ecosafe/air/methodics/coalmining/portage/dao/scripts/transportkind.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    @Override
    public void delete(AutoTransportKind ek) throws DaoException {
        try {
            if (deleteStatement == null) {
                deleteStatement = prepareStatement(getDeleteSql());
            }
            deleteStatement.setInt(1, ek.getCode());
            execute(deleteStatement);
            getConnection().commit();
            // The map entry is removed only after the commit succeeds, so a failed delete leaves
            // the cache as it was.
            map.remove(ek.getCode());
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    @Override
    public AutoTransportKind find(Object pk) throws DaoException {
        // pk must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        int code = (Integer) pk;
        AutoTransportKind result = map.get(code);
        if (result != null) {
            return result;
        }
        try {
            if (selectStatement == null) {
                selectStatement = prepareStatement(getSelectSql());
            }
            selectStatement.setInt(1, code);
            ResultSet rs = executeQuery(selectStatement);
            try {
                // When no row matches, null is returned and nothing is cached, so later lookups of
                // that code query the database again.
                if (rs.next()) {
                    result = resultSetToData(code, rs);
                    map.put(result.getCode(), result);
                }
            }
            finally {
                rs.close();
            }
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
        return result;
    }

    /**
     * QCO, QNOX, QCH and QC fill Q slots 0..3, and Q1..Q8 fill dust slots 0..7.
     */
    private AutoTransportKind resultSetToData(int code,
            ResultSet rs) throws SQLException, DaoException {
        AutoTransportKind result = new AutoTransportKind(code, rs.getString("NAME"));
        result.setArea(rs.getDouble("AREA"));
        result.setQ(0, rs.getDouble("QCO"));
        result.setQ(1, rs.getDouble("QNOX"));
        result.setQ(2, rs.getDouble("QCH"));
        result.setQ(3, rs.getDouble("QC"));
        for (int i = 0; i < 8; i++) {
            result.setDustQ(i, rs.getDouble("Q" + (i + 1)));
        }
        return result;
    }

    public AutoTransportKind createTransportKind()
            throws DaoException {
        // For example, with codes 1..5 present the new kind gets code 6. It is inserted and
        // committed at once with an empty name.
        int code = getMaxCode() + 1;
        AutoTransportKind result = new AutoTransportKind(code, "");
        insert(result);
        return result;
    }

    private int getMaxCode()
            throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(selectMaxCodeSql);
            try {
                ResultSet rs = executeQuery(statement);
                if (!rs.next()) {
                    return 0;
                }
                // On an empty table, max(CODE) still returns one row holding NULL. getInt reads
                // that as 0, so the first created kind gets code 1.
                return rs.getInt(1);
            }
            finally {
                statement.close();
            }
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    public void insert(AutoTransportKind data) throws DaoException {
        try {
            if (insertStatement == null) {
                insertStatement = prepareStatement(getInsertSql());
            }
            // Positions assume CODE comes first and then FIELDS in declared order: NAME 2, AREA 3,
            // QCO..QC 4..7, Q1..Q8 8..15.
            insertStatement.setInt(1, data.getCode());
            insertStatement.setString(2, data.getName());
            insertStatement.setDouble(3, data.getArea());
            insertStatement.setDouble(4, data.getQ(0));
            insertStatement.setDouble(5, data.getQ(1));
            insertStatement.setDouble(6, data.getQ(2));
            insertStatement.setDouble(7, data.getQ(3));
            for (int i = 0; i < 8; i++) {
                insertStatement.setDouble(8 + i, data.getDustQ(i));
            }
            execute(insertStatement);
            getConnection().commit();
            map.put(data.getCode(), data);
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    public void update(AutoTransportKind data) throws DaoException {
        try {
            if (updateStatement == null) {
                updateStatement = prepareStatement(getUpdateSql());
            }
            updateStatement.setString(1, data.getName());
            updateStatement.setDouble(2, data.getArea());
            updateStatement.setDouble(3, data.getQ(0));
            updateStatement.setDouble(4, data.getQ(1));
            updateStatement.setDouble(5, data.getQ(2));
            updateStatement.setDouble(6, data.getQ(3));
            for (int i = 0; i < 8; i++) {
                // Without CODE first the positions shift by one: dust at 7..14, CODE at 15 for the
                // WHERE clause.
                updateStatement.setDouble(7 + i, data.getDustQ(i));
            }
            updateStatement.setInt(15, data.getCode());
            executeUpdate(updateStatement);
            getConnection().commit();
            // The cached entry is replaced by the object passed in, so later find calls return
            // that same instance.
            map.remove(data.getCode());
            map.put(data.getCode(), data);
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    public List<AutoTransportKind> list() throws DaoException {
        if (loaded) {
            // A new list is built on each call, so callers can change the list itself without
            // touching the cache; the kind objects are still shared.
            return new ArrayList<AutoTransportKind>(map.values());
        }
        List<AutoTransportKind> result = new ArrayList<AutoTransportKind>();
        try {
            PreparedStatement selectAllStatement = prepareStatement(
                    getSelectAllSql() + " order by CODE");
            try {
                fillList(result, selectAllStatement);
            }
            catch (SQLException ex) {
                ex.printStackTrace();
                // On a query failure the stack trace is printed. The load is retried once only if
                // the map holds one or two entries; otherwise execution goes on to the empty-map
                // check below.
                if (map.size() > 0 && map.size() < 3) {
                    fillList(result, selectAllStatement);
                }
            }
            // таблица пуста - заполняем её начальными данными из скрипта
            if (map.size() == 0) {
                executeScript();
                commit();
                // After the script runs and is committed, the same statement is run again to load
                // the seeded rows.
                fillList(result, selectAllStatement);
            }
            loaded = true;
            return result;
        }
        catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    private void fillList(List<AutoTransportKind> result,
            PreparedStatement selectAllStatement) throws SQLException, DaoException {
        ResultSet rs = executeQuery(selectAllStatement);
        // Cleared only after the query has succeeded, so a failing query leaves the map unchanged.
        // Otherwise the map ends up holding exactly the rows read, dropping any entries cached
        // earlier by find.
        map.clear();
        result.clear();
        try {
            while (rs.next()) {
                AutoTransportKind data = resultSetToData(rs.getInt("CODE"), rs);
                result.add(data);
                map.put(data.getCode(), data);
            }
        }
        finally {
            rs.close();
        }
    }
}
