/*
 * Loads fuel rows from table B0402 (id, code, name, unit, rate) into a list cached in the DAO and
 * answers fuel lookups by id and code from that list. The first getList call reads the table; if
 * the table is empty, it runs the table script, commits and reads again.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.Fuel;
import weldalin.ecosafe.air.payment.FuelController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class FuelDAO extends AbstractDao implements FuelController{

    private final String TABLE_NAME = "B0402";
    
    private final String[][] PK_FIELDS = { { "ID", "NUMERIC(15)" }, { "KD","SMALLINT"}};

    private final String[][] FIELDS = { { "NAME", "VARCHAR(30)" }, { "EDIZM","VARCHAR(10)"}, {"NPLT", "NUMERIC(9,3)"} };

    /**
     * Null until the first getList call; after that it is kept for the life of this object, and
     * nothing in this class clears or reloads it.
     */
    private List<Fuel> list;
    
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected URL getScriptUrl() {
        return getClass().getResource("/weldalin/ecosafe/air/payment/resources/fuel.sql");
    }
    
    
    /**
     * Appends to list, so list must already exist; getList creates it before calling.
     */
    private void load() throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getSelectAllSql());
            try {
                ResultSet rs=executeQuery(statement);
                while (rs.next()) {
                    Fuel fuel=new Fuel(rs.getLong("ID"), 
                                       rs.getInt("KD"), 
                                       rs.getString("NAME"),
                                       rs.getString("EDIZM"),
                                       rs.getDouble("NPLT"));
                    list.add(fuel);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    public List<Fuel> getList() throws DaoException {
        if (list==null) {
            list=new ArrayList<Fuel>();
            load();
            if (list.size()==0) {
                // таблица пуста - заполняем её из скрипта и перечитываем
                executeScript();
                try {
                    commit();
                    load();
                } catch (SQLException e) {
                    // A failed commit is rolled back and printed, leaving the cached empty list in
                    // place; later calls return it without retrying.
                    rollback();
                    e.printStackTrace();
                }
            }
        }
            
        return list;
    }

    
    @Override
    public Fuel getFuel(long id, int code) throws DaoException {
        // Linear scan of the cached list; both id and code must match, and no match gives null.
        for (Fuel fuel : getList()) {
            if (fuel.getId()==id && fuel.getCode()==code) {
                return fuel;
            }
        }
        return null;
    }

}
