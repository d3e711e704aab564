/*
 * Reads and writes the three dust rates Q1 to Q3 kept for each pair of machine type code and
 * mineral code in COALM_DUSTQ. Each write commits at once. list fills its result by machine type,
 * and when nothing is found and the table is empty, it runs the bundled seed script and reads
 * again. find never returns null: a missing pair yields a DustQ built from the two keys alone.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.air.methodics.coalmining.boring.DustQ;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DustQDAO extends AbstractDao {
    private static final String TABLE_NAME = "COALM_DUSTQ";
    /**
     * Composite key order: tool kind, then mineral. delete and find bind them at positions 1 and
     * 2, update at 4 and 5 after the three rates.
     */
    private static final String[][] PK_FIELDS = {{"TOOLKIND", "integer not null"}, {"MINERAL", "integer not null"}};
    private static final String[][] FIELDS = {
            {"Q1", "double precision"},
            {"Q2", "double precision"},
            {"Q3", "double precision"},
    };

    /**
     * Filters only by machine type, returning the rates for every mineral of that type.
     */
    private static final String selectAllSql = "select TOOLKIND, MINERAL, Q1, Q2, Q3 from COALM_DUSTQ where TOOLKIND = ?";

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
        URL url = this.getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boring/dao/scripts/dustq.sql");
        DAOFactory.execScript(getConnection(), url, null);
    }

    public void delete(DustQ q) throws DaoException {
        try {
            PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
            try {
                deleteStatement.setInt(1, q.getToolKind());
                deleteStatement.setInt(2, q.getMineral());

                execute(deleteStatement);
                getConnection().commit();
            } finally {
                deleteStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Returns a DustQ with values read from the table when the pair exists, otherwise one built
     * from the keys with no values read.
     */
    public DustQ find(int toolKind, int mineral) throws DaoException {
        try {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try {
                selectStatement.setInt(1, toolKind);
                selectStatement.setInt(2, mineral);
                ResultSet rs = executeQuery(selectStatement);
                try {
                    if(rs.next()) {
                        DustQ result = new DustQ(toolKind, mineral);
                        result.getQ()[0] = rs.getDouble("Q1");
                        result.getQ()[1] = rs.getDouble("Q2");
                        result.getQ()[2] = rs.getDouble("Q3");
                        return result;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                selectStatement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return new DustQ(toolKind, mineral);
    }

    /**
     * Maps columns Q1, Q2 and Q3 to array indices 0, 1 and 2 of the rate array.
     */
    private DustQ resultSetToData(ResultSet rs) throws SQLException {
        DustQ result = new DustQ(rs.getInt("TOOLKIND"), rs.getInt("MINERAL"));
        result.getQ()[0] = rs.getDouble("Q1");
        result.getQ()[1] = rs.getDouble("Q2");
        result.getQ()[2] = rs.getDouble("Q3");
        return result;
    }


    public void insert(DustQ data) throws DaoException {
        try {
            PreparedStatement insertStatement = prepareStatement(getInsertSql());
            try {
                insertStatement.setInt(1, data.getToolKind());
                insertStatement.setInt(2, data.getMineral());
                insertStatement.setDouble(3, data.getQ()[0]);
                insertStatement.setDouble(4, data.getQ()[1]);
                insertStatement.setDouble(5, data.getQ()[2]);

                execute(insertStatement);
                getConnection().commit();

            } finally {
                insertStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Binds the rates at positions 1 to 3 by looping over FIELDS; the key positions 4 and 5 are
     * fixed, so adding a rate column moves them.
     */
    public void update(DustQ data) throws DaoException {
        try {

            PreparedStatement updateStatement = prepareStatement(getUpdateSql());
            try {
                for(int i=0; i<FIELDS.length; i++) {
                    updateStatement.setDouble(1+i, data.getQ()[i]);
                }
                updateStatement.setInt(4, data.getToolKind());
                updateStatement.setInt(5, data.getMineral());

                executeUpdate(updateStatement);
                getConnection().commit();

            } finally {
                updateStatement.close();
            }

        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }


    /**
     * The seed script runs only when this machine type has no rows and emptyTable reports the
     * table empty; a type missing from a filled table just gets an empty list.
     */
    public List<DustQ> list(int toolKind) throws DaoException {


        List<DustQ> result = new ArrayList<DustQ>();
        try {
            fillList(toolKind, result);
            if(result.size() == 0 && emptyTable()) {
                executeScript();
                commit();
                fillList(toolKind, result);
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }

        return result;
    }

    /**
     * Appends without clearing, which is why the refill in list happens only after the first pass
     * found nothing.
     */
    private void fillList(int toolKind, List<DustQ> result) throws SQLException, DaoException {
        PreparedStatement selectAllStatement = prepareStatement(selectAllSql);
        try {
            selectAllStatement.setInt(1, toolKind);
            ResultSet rs = executeQuery(selectAllStatement);
            try {
                while(rs.next()) {
                    DustQ data = resultSetToData(rs);
                    result.add(data);
                }
            } finally {
                rs.close();
            }
        } finally {
            selectAllStatement.close();
        }

    }
}
