/*
 * Stores a Q value for each combination of excavator kind, coal flag and solidity in COALM_EXCAVQ,
 * keyed by all three. Nothing here commits: ExcavatorKindDAO calls deleteAll, insertAll or
 * updateAll and then commits together with its own row. Reads fill a list either for one kind or
 * of the distinct coal/solidity pairs. When too few rows turn up, they run a bundled seed script,
 * commit and read again.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SolidityQDAO extends AbstractDao {
    private static final String TABLE_NAME = "COALM_EXCAVQ";
    private static final String[][] PK_FIELDS = new String[][]{
            {"EXCAVKIND", "integer not null"},
            {"ISCOAL", "smallint not null"},
            {"SOLIDITY", "smallint not null"}
    };
    private static final String[][] FIELDS = new String[][]{
            {"Q", "double precision"}
    };

    /**
     * This query filters by kind only, so it returns every solidity row of that kind.
     */
    private final static String selectAllSql = "select ISCOAL, SOLIDITY, Q from " + TABLE_NAME + " where EXCAVKIND = ?";
    private final static String deleteAllSql = "delete from " + TABLE_NAME + " where EXCAVKIND = ?";
    /**
     * Ignores kind and Q, so each coal/solidity pair appears once.
     */
    private static final String selectDistinctSql = "select distinct ISCOAL, SOLIDITY from " + TABLE_NAME;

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
        URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/excavator/dao/scripts/excavatorq.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    /**
     * Removes every solidity row of the kind; the caller must commit.
     */
    public void deleteAll(int excavKind) throws DaoException {
        try {
            PreparedStatement deleteAllStatement = prepareStatement(deleteAllSql);
            try {
                deleteAllStatement.setInt(1, excavKind);
                execute(deleteAllStatement);
            } finally {deleteAllStatement.close();}
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    private SolidityQ resultSetToData(ResultSet rs) throws SQLException {
        return new SolidityQ(rs.getBoolean("ISCOAL"), rs.getInt("SOLIDITY"), rs.getDouble("Q"));
    }

    public void insert(int excavKind, SolidityQ data)throws DaoException {
        try {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try {
                // Binds the kind, the coal flag and the solidity, which make up the key, then Q,
                // in that order.
                insertStatement.setInt(1, excavKind);
                insertStatement.setBoolean(2, data.isCoal());
                insertStatement.setInt(3, data.getSolidity());
                insertStatement.setDouble(4, data.getQ());
                execute(insertStatement);
            } finally {insertStatement.close();}
        }catch (SQLException ex) {throw new DaoException(ex);}
    }

    /**
     * Each entry is inserted on its own, so a DaoException part way through stops the loop and
     * leaves the earlier rows written but not committed.
     */
    void insertAll(int excavKind, Collection<SolidityQ> list) throws DaoException {
        for(SolidityQ burstQ: list)
            insert(excavKind, burstQ);
    }

    public void updateAll(int excavKind, Collection<SolidityQ> list) throws DaoException {
        // Replaces the kind's rows as a whole. Deleting first keeps the reinserted keys from
        // colliding with the old ones.
        deleteAll(excavKind);
        insertAll(excavKind, list);
    }

    public List<SolidityQ> list(int excavKind) throws DaoException {
        List<SolidityQ> result = new ArrayList<SolidityQ>();
        try {
            fillList(excavKind, result);
            // Seeds only when this kind has no rows and the whole table has fewer than 60 rows. A
            // kind with no rows in a larger table gets an empty list, and the script does not run.
            if (result.size() == 0 && countRow() < 60){
                executeScript();
                commit();
                fillList(excavKind, result);
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
        return result;
    }

    private void fillList(int excavKind, List<SolidityQ> result) throws SQLException, DaoException {
        // Clearing first keeps the read after seeding from adding to earlier results.
        result.clear();
        PreparedStatement selectAllStatement = prepareStatement(selectAllSql);
        try {
            selectAllStatement.setInt(1, excavKind);
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while(rs.next()){
                    result.add(resultSetToData(rs));
                }
            } finally {rs.close();}
        } finally {selectAllStatement.close();}
    }

    public List<SolidityQ> getDistinctList() throws DaoException {
        List<SolidityQ> result = new ArrayList<SolidityQ>();
        try {
            fillDistinctList(result);
            // The seed script runs when fewer than 60 distinct pairs exist: 40 pairs trigger it,
            // 60 do not.
            if (result.size() < 60){
                executeScript();
                commit();
                fillDistinctList(result);
            }
        }catch (SQLException ex) {throw new DaoException(ex);}
        return result;
    }

    private void fillDistinctList(List<SolidityQ> result) throws SQLException, DaoException {
        result.clear();
        PreparedStatement selectStatement = prepareStatement(selectDistinctSql);
        try {
            ResultSet rs = executeQuery(selectStatement);
            try {
                while(rs.next()){
                    // Uses the two-argument constructor because this query returns no Q.
                    result.add(new SolidityQ(rs.getBoolean("ISCOAL"), rs.getInt("SOLIDITY")));
                }
            } finally {rs.close();}
        } finally {selectStatement.close();}
    }

}
