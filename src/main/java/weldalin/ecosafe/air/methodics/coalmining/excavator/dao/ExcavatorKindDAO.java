/*
 * Stores excavator kinds in COALM_EXCAVKIND and keeps them in an in-memory map keyed by code. Each
 * kind owns solidity/Q rows held by SolidityQDAO. Every insert, update and delete writes the kind
 * row and its solidity rows before a single commit, and reading a kind also loads its solidity
 * rows. find checks the map before it queries. list reads the whole table once, seeds it from a
 * bundled SQL script when it is empty, and afterwards answers from the map.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKind;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKindController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExcavatorKindDAO extends AbstractDao implements ExcavatorKindController{
    private static final String TABLE_NAME = "COALM_EXCAVKIND";
    private static final String[][] PK_FIELDS = new String[][]{{"CODE", "integer not null"}};
    private static final String[][] FIELDS = new String[][]{
            {"NAME", "varchar(50)"},
            {"ETYPE", "smallint"},
            {"CAPACITY", "double precision"},
            {"CYCLE", "smallint"},
            {"NOMPOWER", "double precision"}
    };
    /**
     * On an empty table this yields SQL NULL, which getInt reads as 0.
     */
    private static final String selectMaxCodeSql = "select max(CODE) from " + TABLE_NAME;

    /**
     * The TreeMap keeps values ordered by code, so the cached list has the same order as
     * fillList's "order by CODE" query.
     */
    private Map<Integer, ExcavatorKind> map = new TreeMap<Integer, ExcavatorKind>();
    /**
     * Set once list has read the full table. Until then the map may hold only the kinds fetched by
     * find, insert or update.
     */
    private boolean loaded = false;

    private SolidityQDAO solidityQDAO;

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
        URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/excavator/dao/scripts/excavatorkind.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    @Override
    public void delete(ExcavatorKind ek) throws DaoException {
        try {
            PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
            try {
                deleteStatement.setInt(1, ek.getCode());
                execute(deleteStatement);
                // The solidity rows are removed before the commit, so both deletions are committed
                // together.
                getSolidityQDAO().deleteAll(ek.getCode());
                getConnection().commit();
                // The cache changes only after the commit succeeds, so a failure leaves the map as
                // it was.
                map.remove(ek.getCode());
            } finally {
                deleteStatement.close();
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    @Override
    public ExcavatorKind find(Object pk) throws DaoException {
        // The key must be an Integer; any other type, or null, throws on the cast or the unboxing.
        int code = (Integer) pk;
        ExcavatorKind result = map.get(code);
        if (result != null)
            return result;
        try {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try {
                selectStatement.setInt(1, code);
                ResultSet rs = executeQuery(selectStatement);
                try {
                    // When no row matches, result stays null and nothing is cached, so the next
                    // call queries again.
                    if (rs.next()){
                        result = resultSetToData(code, rs);
                        map.put(result.getCode(), result);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                selectStatement.close();
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
        return result;
    }

    private ExcavatorKind resultSetToData(int code, ResultSet rs) throws SQLException, DaoException {
        ExcavatorKind result = new ExcavatorKind(code, rs.getString("NAME"));
        // ETYPE holds the enum ordinal written by insert and update. For example, 1 selects the
        // second ExcType constant; a value past the last constant throws.
        result.setType(ExcavatorKind.ExcType.values()[rs.getInt("ETYPE")]);
        result.setCapacity(rs.getDouble("CAPACITY"));
        result.setCycle(rs.getInt("CYCLE"));
        // NOMPOWER is read and written through the int methods.
        result.setNomPower(rs.getInt("NOMPOWER"));
        // Loading the solidity rows may run SolidityQDAO's seed script (see SolidityQDAO.list).
        for(SolidityQ burstQ: getSolidityQDAO().list(result.getCode()))
            result.add(burstQ);
        return result;
    }

    @Override
    public ExcavatorKind createExcavatorKind() throws DaoException {
        // The new code is one past the current maximum. With codes 1 to 12 in the table the new
        // kind gets 13; on an empty table it gets 1.
        int code = getMaxCode() + 1;
        // The new kind is inserted at once with an empty name, so it is stored and cached before
        // the caller fills it in.
        ExcavatorKind result = new ExcavatorKind(code, "");
        insert(result);
        return result;
    }

    private int getMaxCode() throws DaoException{
        try {
            PreparedStatement statement = prepareStatement(selectMaxCodeSql);
            try {
                ResultSet rs = executeQuery(statement);
                // An aggregate query returns a single row, so this branch only guards against an
                // empty result.
                if (!rs.next())
                    return 0;
                return rs.getInt(1);
            } finally {
                statement.close();
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    public void insert(ExcavatorKind data) throws DaoException {
        try {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try {
                insertStatement.setInt(1, data.getCode());
                insertStatement.setString(2, data.getName());
                insertStatement.setInt(3, data.getType().ordinal());
                insertStatement.setDouble(4, data.getCapacity());
                insertStatement.setInt(5, data.getCycle());
                insertStatement.setInt(6, data.getNomPower());
                execute(insertStatement);
                // The solidity rows are written after the kind row and committed with it.
                getSolidityQDAO().insertAll(data.getCode(), data.getExcavatorQList());
                getConnection().commit();
                map.put(data.getCode(), data);
            } finally {
                insertStatement.close();
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    @Override
    public void update(ExcavatorKind data) throws DaoException {
        try {
            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try {
                updateStatement.setString(1, data.getName());
                updateStatement.setInt(2, data.getType().ordinal());
                updateStatement.setDouble(3, data.getCapacity());
                updateStatement.setInt(4, data.getCycle());
                updateStatement.setInt(5, data.getNomPower());
                updateStatement.setInt(6, data.getCode());
                executeUpdate(updateStatement);
                getSolidityQDAO().updateAll(data.getCode(), data.getExcavatorQList());
                getConnection().commit();
                // Removing and then putting replaces any cached instance with the caller's object.
                map.remove(data.getCode());
                map.put(data.getCode(), data);
            } finally {
                updateStatement.close();
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    @Override
    public List<ExcavatorKind> list() throws DaoException {
        // The result is a fresh copy, so callers can change it without touching the cache.
        if (loaded)
            return new ArrayList<ExcavatorKind>(map.values());
        else {
            List<ExcavatorKind> result = new ArrayList<ExcavatorKind>();
            try {
                try {
                    // A failure on the first read is printed and ignored. The list stays empty, so
                    // the seeding path below runs.
                    fillList(result);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (result.size() == 0) {
                    // The seed script runs only when the table gave no rows, and it is committed
                    // before the table is read again.
                    executeScript();
                    commit();
                    fillList(result);
                }
                loaded = true;
                return result;
            }catch(SQLException ex){throw new DaoException(ex);}
        }
    }

    private void fillList(List<ExcavatorKind> result) throws SQLException, DaoException {
        // Clearing the map first drops entries that find cached for kinds no longer in the table.
        map.clear();
        result.clear();
        PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " order by CODE");
        try {
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while (rs.next()) {
                    ExcavatorKind data = resultSetToData(rs.getInt("CODE"), rs);
                    result.add(data);
                    map.put(data.getCode(), data);
                }
            } finally {
                rs.close();
            }
        } finally {selectAllStatement.close();}
    }

    /**
     * Created on first use and reused for every solidity read and write of this DAO.
     */
    protected SolidityQDAO getSolidityQDAO() {
        if (solidityQDAO == null)
            solidityQDAO = new SolidityQDAO();
        return solidityQDAO;
    }

}
