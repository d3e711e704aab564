/*
 * Keeps the ISKI number recorded for a nature user, keyed by the user code in the KODP column of
 * table EREN. getIskiNumber reads it, updateIski rewrites it on existing rows, insertIski adds a
 * row with a generated ID, and remove deletes the user's rows. Only remove commits or rolls back;
 * the other methods leave the transaction to the caller. Every SQLException is rethrown wrapped in
 * a DaoException.
 */
package weldalin.natureuser.request;

import weldalin.common.NatureUser;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ErenDAO extends AbstractDao{
    private static final String TABLE_NAME = "EREN";
    
    private static final String [][] PK_FIELDS =  {{ "ID", "integer"}};
    
    private static final String [][] FIELDS = {
        {"KODP", "varchar(20) NOT NULL"},
        {"REG", "varchar(18)"},
        {"REGN", "NUMERIC(7)"},
        {"ISKI", "VARCHAR(17)"}
     };
    
   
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
    
    /**
     * Получить код загруженной информации. 
     * @param nuCode
     * @return
     * @throws DaoException
     */
    public String getIskiNumber(String nuCode) throws DaoException {
        try {
            final PreparedStatement statement = getConnection().prepareStatement("select ISKI from EREN where KODP=?");
            try {
                statement.setString(1, nuCode);             
                final ResultSet rs = statement.executeQuery();
                // No row for the code yields null; when several rows share the code, whichever the
                // driver returns first is used.
                if (!rs.next())
                    return null;
                return rs.getString(1);
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }        
    }

    public boolean updateIski(String nuCode, String number) throws DaoException {
        try {
            final PreparedStatement statement = getConnection().prepareStatement("update EREN set ISKI=? where KODP=?");
            try {
                // 17 matches the VARCHAR(17) declared for ISKI in FIELDS.
                statement.setString(1, truncate(number, 17));   
                statement.setString(2, nuCode);             
                // True when at least one row with this KODP was changed; false means no EREN row
                // exists for the code.
                return statement.executeUpdate()>0;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    /**
     * Suffix for generated IDs, static so all instances share one counter; it cycles through 0 to
     * 99.
     */
    private static int count = 0;
    public void insertIski(NatureUser nu) throws DaoException {
        try {           
            PreparedStatement statement = getConnection().prepareStatement("insert into EREN(ID,KODP,REG,ISKI) values(?,?,?,?)");
            try {       
                // ID is the current millisecond times 100 plus the counter: at 1000 ms with count
                // 7 the ID is 100007 and count becomes 8, so up to 100 inserts in one millisecond
                // get distinct IDs.
                statement.setLong(1, System.currentTimeMillis()*100 + count++);
                if(count == 100)
                    count = 0;
                statement.setString(2, nu.getId());
                // REG gets the first region code, or an empty string when the list is null or
                // empty; REGN is left out of the insert.
                String reg = "";
                if(nu.getRegionCodes() != null && nu.getRegionCodes().size()>0){
                    reg = nu.getRegionCodes().get(0);
                }                
                statement.setString(3, reg);                
                statement.setString(4, truncate(nu.getNumberAir(), 17));                
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        } 
    }
    
    
    /**
     * Удалить из eren запись.
     * 
     * @throws DaoException
     */
    public void remove(String nuCode) throws DaoException {
        try {
            final PreparedStatement statement = getConnection().prepareStatement("delete from EREN a where KODP=?");
            try {
                statement.setString(1, nuCode);
                statement.executeUpdate();
                // The delete is committed here, unlike the update and the insert, and an SQL
                // failure rolls back before it is rethrown.
                commit();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            rollback();
            throw new DaoException(e);
        }
    }

}
