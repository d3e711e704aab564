package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.WorkareaController;
import weldalin.common.qualifiers.WorkareaDetails;
import weldalin.ecosafe.air.inventory.WorkareaMode;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores four mode strings per workarea for each nature-user code and year; the key is KODP, YEAR_
 * and WS.
 */
public class WorkareaModeDAO extends AbstractDao implements NatureUserDependence {
    
    static final String TABLE_NAME = "WorkareaMODE";

    private final String[][] PK_FIELDS = { 
            { "KODP", "varchar(20)" }, 
            { "YEAR_", "smallint" }, 
            { "WS", "VARCHAR(22)" } };
    /**
     * The four TIME columns map to mode indexes 0 to 3 in rsToData and to insert parameters 1 to 4
     * in update.
     */
    private final String[][] FIELDS = { 
            { "TIME1", "VARCHAR(50)" }, 
            { "TIME2", "VARCHAR(50)" }, 
            { "TIME3", "VARCHAR(50)" }, 
            { "TIME4", "VARCHAR(50)" } };
    
    private WorkareaController wsController;

    public WorkareaModeDAO(WorkareaController wsController) {
        this.wsController = wsController;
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
    protected String getTableName() {
        return TABLE_NAME;
    }
    
    public List<WorkareaMode> getList(TaskParams params) throws DaoException {
        List<WorkareaMode> result = new ArrayList<WorkareaMode>();
        try {
            // Returns only rows for the task's nature-user code and year; an empty list means no
            // rows were stored.
            PreparedStatement stat = prepareStatement(getSelectAllSql() + " where KODP=? and YEAR_=?");
            try {
                stat.setString(1, params.getNuCode());
                stat.setInt  (2, params.getYear());
                
                ResultSet rs = executeQuery(stat);
                try {
                    while(rs.next())
                        result.add(rsToData(rs));
                } finally {
                    rs.close();
                }
            } finally {
                stat.close();
            }
        } catch(SQLException ex) {
            throw new DaoException(ex);
        }
        return result;
    }

    /**
     * Replaces every row for the code and year with the given list. An empty list leaves no rows
     * for that code and year.
     */
    public void update(final TaskParams params, final List<WorkareaMode> list) throws DaoException {
        try {
            // Deleting first prevents duplicate-key inserts for workareas already stored; the
            // delete is committed with the inserts after the loop.
            doDelete(params);
            PreparedStatement stat = prepareStatement(getInsSql());
            try {
                for(WorkareaMode iw : list) {
                    // Assumes getModes() has at least four entries; each is cut to 50 characters
                    // to fit the VARCHAR(50) columns.
                    for(int i = 0; i < 4; i++) {
                        stat.setString(i + 1, truncate(iw.getModes()[i], 50));
                    }
                    // Parameters 5 to 7 follow the four data fields, which assumes getInsSql lists
                    // FIELDS before PK_FIELDS.
                    stat.setString(5, params.getNuCode());
                    stat.setInt   (6, params.getYear());
                    stat.setString(7, iw.getWorkarea().getNumber());
                    executeUpdate(stat);
                }
                commit();
            } finally {
                stat.close();
            }
        } catch(SQLException ex) {
            rollback();
            throw new DaoException(ex);
        }
    }

    public void delete(final TaskParams params) throws DaoException {
        try {
            doDelete(params);
            commit();
        } catch(Exception ex) {
            rollback();
            throw new DaoException(ex);
        }
    }

    /**
     * Does not commit; the caller decides when the delete becomes permanent.
     */
    private void doDelete(final TaskParams params) throws DaoException, SQLException {
        PreparedStatement delStat = prepareStatement("delete from " + getTableName() + " where KODP=? and YEAR_=?");
        try {
            delStat.setString(1, params.getNuCode());
            delStat.setInt   (2, params.getYear());
            delStat.execute();
        } finally {
            delStat.close();
        }
    }

    private WorkareaMode rsToData(ResultSet rs) throws SQLException {
        WorkareaMode wi = new WorkareaMode();
        WorkareaDetails ws = new WorkareaDetails(rs.getString("WS"));
        // Looks up the name for each row, so the controller is called once per row read.
        ws.setName(wsController.getWorkareaName(rs.getString("KODP"), ws.getNumber()));
        wi.setWorkarea(ws);
        wi.setMode(0, rs.getString("TIME1"));
        wi.setMode(1, rs.getString("TIME2"));
        wi.setMode(2, rs.getString("TIME3"));
        wi.setMode(3, rs.getString("TIME4"));
        return wi;
    }

    /* (non-Javadoc)
     * @see weldalin.ecosafe.natureuser.NatureUserDependence#changeNuCode(java.lang.String, java.lang.String)
     */
    @Override
    public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
        try {
        
            // Neither method here commits, so the transaction stays with the caller.
            PreparedStatement statement = prepareStatement("update " + getTableName() + 
                    " set KODP=? where KODP=?");
            try {
                statement.setString(1, newCode);
                statement.setString(2, oldCode);
                executeUpdate(statement);
            } finally {
                statement.close();
            }
            
        } catch(DaoException ex) {
            throw new WeldalinException(ex);
        } catch(SQLException ex) {
            throw new WeldalinException(ex);
        }
    }

    /* (non-Javadoc)
     * @see weldalin.ecosafe.natureuser.NatureUserDependence#deleteNatureUser(java.lang.String)
     */
    @Override
    public void deleteNatureUser(String nuCode) throws WeldalinException {
        try {
            PreparedStatement deleteStatement = prepareStatement("delete from " + getTableName() +
                    " where KODP=?");
            try {
                deleteStatement.setString(1, nuCode);
                executeUpdate(deleteStatement);
            } finally {
                deleteStatement.close();
            }
        } catch(DaoException ex) {
            throw new WeldalinException(ex);
        } catch(SQLException ex) {
            throw new WeldalinException(ex);
        }
    }

}
