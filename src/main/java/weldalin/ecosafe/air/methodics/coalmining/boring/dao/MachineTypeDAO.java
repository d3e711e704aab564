/*
 * Stores machine types in COALM_MACHTYPE, each with a name and six throughput values, one per
 * solidity band, and attaches their dust rates through DustQDAO. A TreeMap keyed by code caches
 * loaded types: find consults it before the database, and insert, update and delete change it
 * after each commit. list reads the table once, seeding it from a bundled script if it is empty,
 * and later calls serve copies built from the cache. Row reading and every write go through the
 * band order of Mineral.Solidity.values().
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boring.DustQ;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineType;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineTypeController;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MachineTypeDAO extends AbstractDao implements MachineTypeController {
    private static final String TABLE_NAME = "COALM_MACHTYPE";
    private static final String[][] PK_FIELDS = {{"CODE", "integer not null"}};
    /**
     * The S_ columns must stay in the declaration order of Mineral.Solidity, because insert and
     * update bind bands by index into consecutive parameters.
     */
    private static final String[][] FIELDS = {
            {"NAME", "varchar(50)"},
            {"S_2_4", "double precision"},
            {"S_4_6", "double precision"},
            {"S_6_8", "double precision"},
            {"S_8_10", "double precision"},
            {"S_10_12", "double precision"},
            {"S_12_14", "double precision"},
    };
    private static final String selectMaxCodeSql = "select max(CODE) from COALM_MACHTYPE";

    /**
     * Sorted by code, so lists built from the cache match the order by CODE of a fresh load.
     */
    private Map<Integer, MachineType> map = new TreeMap<>();

    /**
     * Once true, list no longer reads the database; the cache alone reflects later inserts,
     * updates and deletes made through this DAO.
     */
    private boolean loaded = false;
    private DustQDAO dustQDAO;

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected void executeScript() throws DaoException {
        URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boring/dao/scripts/machtype.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    @Override
    public void delete(MachineType mt) throws DaoException {
        try {
            PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
            try {
                deleteStatement.setInt(1, mt.getCode());

                execute(deleteStatement);
                getConnection().commit();
                // The entry leaves the cache only after the commit succeeded.
                map.remove(mt.getCode());

            } finally {
                deleteStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public MachineType find(Object pk) throws DaoException {
        int code = ((Integer) pk).intValue();

        MachineType result = map.get(code);
        if(result != null) return result;

        try {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try {
                selectStatement.setInt(1, (Integer)pk);
                ResultSet rs = executeQuery(selectStatement);
                try {
                    if(rs.next()) {
                        result = resultSetToMT(((Integer)pk).intValue(), rs);
                        map.put(result.getCode(), result);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                selectStatement.close();
            }
            return result;

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Reading a type also loads its dust rates, which can trigger the DustQDAO seed script on an
     * empty rate table.
     */
    private MachineType resultSetToMT(int code, ResultSet rs) throws SQLException, DaoException {
        MachineType result = new MachineType(code, rs.getString("NAME"));
        result.setThroughput(Mineral.Solidity.S_2_4, rs.getDouble("S_2_4"));
        result.setThroughput(Mineral.Solidity.S_4_6, rs.getDouble("S_4_6"));
        result.setThroughput(Mineral.Solidity.S_6_8, rs.getDouble("S_6_8"));
        result.setThroughput(Mineral.Solidity.S_8_10, rs.getDouble("S_8_10"));
        result.setThroughput(Mineral.Solidity.S_10_12, rs.getDouble("S_10_12"));
        result.setThroughput(Mineral.Solidity.S_12_14, rs.getDouble("S_12_14"));
        result.setDustQList(getDustQDAO().list(result.getCode()));

        return result;
    }

    /**
     * создать новый тип машины с кодом max+1 в базе данных и вернуть его
     */
    public MachineType createMachineType() throws DaoException {
        int code = getMaxCode()+1;
        MachineType mt = new MachineType(code, "");
        insert(mt);

        return mt;
    }

    private int getMaxCode() throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(selectMaxCodeSql);
            try {
                ResultSet rs = executeQuery(statement);
                if(!rs.next())
                    return 0;
                return rs.getInt(1);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void insert(MachineType data) throws DaoException {
        try {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try {
                insertStatement.setInt(1, data.getCode());
                insertStatement.setString(2, data.getName());
                // Bands bind in enum order to parameters 3 to 8 after code and name.
                for(int i=0; i<Mineral.Solidity.values().length; i++) {
                    insertStatement.setDouble(3+i, data.getThroughput(Mineral.Solidity.values()[i]));
                }
                execute(insertStatement);
                getConnection().commit();
                map.put(data.getCode(), data);
            } finally {
                insertStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    public void update(MachineType data) throws DaoException {
        try {

            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try {
                updateStatement.setString(1, data.getName());
                for(int i=0; i<Mineral.Solidity.values().length; i++) {
                    updateStatement.setDouble(2+i, data.getThroughput(Mineral.Solidity.values()[i]));
                }
                // Position 8 follows the name at 1 and the six bands at 2 to 7.
                updateStatement.setInt(8, data.getCode());
                executeUpdate(updateStatement);
                getConnection().commit();
                // After this, the cache holds the instance passed in, replacing any earlier object
                // for that code.
                map.remove(data.getCode());
                map.put(data.getCode(), data);
            } finally {
                updateStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }


    /**
     * On the first call, a failed read is only printed; if the cache is then empty, the seed
     * script runs and the second read's failure surfaces as DaoException. loaded becomes true only
     * after a successful pass.
     */
    public List<MachineType> list() throws DaoException {
        if(loaded) return new ArrayList<>(map.values());
        List<MachineType> result = new ArrayList<MachineType>();
        try {
            try {
                fillList(result);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(map.size() == 0) {
                executeScript();
                commit();
                fillList(result);
            }
            loaded = true;
        } catch (SQLException e) {
            throw new DaoException(e);
        }

        return result;
    }

    /**
     * The map and result are cleared after the query has run, so each pass replaces the cache with
     * exactly the rows read.
     */
    private void fillList(List<MachineType> result) throws SQLException, DaoException {
        PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " order by CODE");
        try {
            ResultSet rs = executeQuery(selectAllStatement);
            map.clear();
            result.clear();
            try {
                while(rs.next()) {
                    MachineType data = resultSetToMT(rs.getInt("CODE"), rs);
                    result.add(data);
                    map.put(data.getCode(), data);
                }
            } finally {
                rs.close();
            }
        } finally {
            selectAllStatement.close();
        }
    }

    /**
     * Created on first use and reused for all rate lookups and writes.
     */
    private DustQDAO getDustQDAO() {
        if(dustQDAO == null) dustQDAO = new DustQDAO();
        return dustQDAO;
    }

    /**
     * Replaces the rate row by deleting and then inserting, each committed separately; this works
     * whether or not a row existed.
     */
    @Override
    public void updateQ(DustQ q) throws DaoException {
        getDustQDAO().delete(q);
        getDustQDAO().insert(q);
    }
}
