/*
 * Reads and writes correcting coefficients in table BKF. Each row is keyed by enterprise code,
 * year and region and holds two sets: general KEC, KEC2 and KEC3, and transport KECP, KECP2 and
 * KECP3, with KEC1 shared by both. getFactor and getTransportFactor read one set into a Factor.
 * update and updateTransport write one set and fall back to an insert that fills the other set
 * with 1. For years from 2016 on, KEC1 is always read and written as 0. SQL errors are rethrown as
 * DaoException in every method except createForeignKey.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.Factor;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Обеъкт доступа к корректирующим коэффицентам
 */
public class FactorDAO extends AbstractDao{

    private final String TABLE_NAME = "BKF";
    
    /**
     * Methods below bind enterprise code, year and region as parameters 1, 2 and 3, the same order
     * as these key columns.
     */
    private final String[][] PK_FIELDS = { { "KODP", "VARCHAR(20)" }, { "YEAR_","SMALLINT"}, { "REG","VARCHAR(18)"} };

    /**
     * Insert parameters 4 to 10 follow this list, as the inline comments in insert mark: 4 KEC, 5
     * KEC1, 6 KEC2, 7 KEC3, 8 KECP, 9 KECP2, 10 KECP3.
     */
    private final String[][] FIELDS = { { "KEC", "NUMERIC(4,2)" }, { "KEC1","NUMERIC(4,2)"}, { "KEC2","NUMERIC(4,2)"}, 
       { "KEC3", "NUMERIC(4,2)"}, { "KECP", "NUMERIC(4,2)" }, { "KECP2","NUMERIC(4,2)"}, { "KECP3","NUMERIC(4,2)"} };
    
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
    
    @Override
    protected void executeScript() {
       // The script step here only adds the foreign key on KODP.
       createForeignKey();
    }
    
    /**
     * Создает внешний ключеваое ограничение на поле KODP
     */
    protected void createForeignKey() {
        try {
            StringBuilder sb=new StringBuilder("alter table ");
            sb.append(getTableName()).append(" add foreign key(KODP) references ");
            // Cascading update and delete tie these rows to B0002(KOD); failures are rolled back
            // and only printed.
            sb.append("B0002(KOD) on update cascade on delete cascade");
            String foreignKey=sb.toString();    
            Statement s=getConnection().createStatement();
            s.execute(foreignKey);
            commit();
        } catch (SQLException e) {
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }  
    }
    
    
    /**
     * Возвращает корректирующие коэффициенты
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код региона
     * @return корректирующие коэффициенты
     * @throws DaoException
     */
    public Factor getFactor(String nuCode, int year, String region) throws DaoException {
        try {
            // Binds enterprise code, year and region into the base class's select by key; the
            // statement is closed in finally, including when a Factor is returned.
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setString(3, region);
                ResultSet rs = executeQuery(statement);
                // No row for the key gives null rather than a Factor with default values.
                if (rs.next()) {
                    Factor factor=new Factor();
                    factor.setFes(rs.getDouble("KEC"));
                    factor.setFes2(rs.getDouble("KEC2"));
                    // KEC1 counts only before 2016: year 2015 reads the stored value, while year
                    // 2016 sets 0 whatever the column holds.
                    if (year<2016) {
                        factor.setFes1(rs.getDouble("KEC1"));
                    } else {
                        factor.setFes1(0);
                    }
                    
                    factor.setFes3(rs.getDouble("KEC3"));
                    // calcFes runs only after all four coefficients are set.
                    factor.calcFes();
                    return factor;
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            // SQL errors become DaoException; a DaoException from preparing or running the query
            // passes through unchanged.
            throw new DaoException(e);
        }
        return null;
    }

    /**
     * Возвращает корректирующие коэффициенты
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код региона
     * @return корректирующие коэффициенты
     * @throws DaoException
     */
    public Factor getTransportFactor(String nuCode, int year, String region) throws DaoException {
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setString(3, region);
                ResultSet rs = executeQuery(statement);
                if (rs.next()) {
                    Factor factor=new Factor();
                    // Same lookup as getFactor but reads the transport columns KECP, KECP2 and
                    // KECP3; KEC1 comes from the shared column, since FIELDS has no transport
                    // version of it.
                    factor.setFes(rs.getDouble("KECP"));
                    factor.setFes2(rs.getDouble("KECP2"));
                    if (year<2016) {
                        factor.setFes1(rs.getDouble("KEC1"));
                    } else {
                        factor.setFes1(0);
                    }
                    
                    factor.setFes3(rs.getDouble("KECP3"));
                    factor.calcFes();
                    return factor;
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
        return null;
    }
    
    /**
     * Обновить корректирующий кэффициент
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код режиона
     * @param factor коэффициент
     * @throws DaoException
     */
    public void update(String nuCode, int year, String region, Factor factor) throws DaoException{
        // A null factor is ignored without touching the table.
        if (factor==null)
            return;
            
        try {
            StringBuilder sb=new StringBuilder("update ");
            sb.append(getTableName()).append(" set ");
            // Only the general set and KEC1 change; the transport columns keep their values.
            sb.append("KEC=?, KEC1=?, KEC2=?, KEC3=?");
            sb.append(" where KODP=? and YEAR_=? and REG=?");
            
            PreparedStatement statement = prepareStatement(sb.toString());
            try {
                statement.setDouble(1, factor.getFes());
                // Placeholders are bound out of order to match the SET clause: 1 KEC, 2 KEC1, 3
                // KEC2, 4 KEC3, then key values 5 to 7.
                statement.setDouble(3, factor.getFes2());
                if (year<2016) {
                    statement.setDouble(2, factor.getFes1());
                } else {
                    statement.setDouble(2, 0d);
                }
                
                statement.setDouble(4, factor.getFes3());
                statement.setString(5, nuCode);
                statement.setInt(6, year);
                statement.setString(7, region);
                // Zero rows updated means no row exists for the key, so insert creates it, which
                // makes update an upsert.
                if (statement.executeUpdate()<1) {
                    insert(nuCode, year, region, factor);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Добавить новые коэффициенты
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код режиона
     * @param factor коэффициент
     * @throws DaoException
     */
    public void insert(String nuCode, int year, String region, Factor factor) throws DaoException {
        if (factor==null)
            return;
        try {
            // insert does not look for an existing row first; update calls it only after finding
            // none.
            PreparedStatement statement = prepareStatement(getInsertSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setString(3, region);
                statement.setDouble(4, factor.getFes());
                statement.setDouble(6, factor.getFes2());
                // Parameter 5 is KEC1: year 2015 stores the factor's value, and 2016 or later
                // stores 0.
                if (year<2016) {
                    statement.setDouble(5, factor.getFes1());
                } else {
                    statement.setDouble(5, 0);
                }
                
                statement.setDouble(7, factor.getFes3());
                // A row created from the general set gets 1 for every transport coefficient.
                statement.setDouble(8, 1); //KECP
                statement.setDouble(9, 1); //KECP2
                statement.setDouble(10, 1); //KECP3
                statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    /**
     * Обновить корректирующий кэффициент для транспортной выгрузки
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код режиона
     * @param factor коэффициент
     * @throws DaoException
     */
    public void updateTransport(String nuCode, int year, String region, Factor factor) throws DaoException{
        if (factor==null)
            return;
            
        try {
            StringBuilder sb=new StringBuilder("update ");
            sb.append(getTableName()).append(" set ");
            // KEC1 is shared, so saving transport coefficients also overwrites the KEC1 written by
            // update, and the other way round.
            sb.append("KECP=?, KEC1=?, KECP2=?, KECP3=?");
            sb.append(" where KODP=? and YEAR_=? and REG=?");
            
            PreparedStatement statement = prepareStatement(sb.toString());
            try {
                statement.setDouble(1, factor.getFes());
                statement.setDouble(3, factor.getFes2());
                if (year<2016) {
                    // Before 2016 KEC1 takes the factor's value; from 2016 it is written as 0, the
                    // same as in update.
                    statement.setDouble(2, factor.getFes1());
                } else {
                    statement.setDouble(2, 0);
                }
                
                statement.setDouble(4, factor.getFes3());
                statement.setString(5, nuCode);
                statement.setInt(6, year);
                statement.setString(7, region);
                // Falls back to insertTransport when no row matches, mirroring update.
                if (statement.executeUpdate()<1) {
                    insertTransport(nuCode, year, region, factor);
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    /**
     * Добавить новые коэффициенты для транспортной выгрузки
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код режиона
     * @param factor коэффициент
     * @throws DaoException
     */
    public void insertTransport(String nuCode, int year, String region, Factor factor) throws DaoException {
        if (factor==null)
            return;
        try {
            PreparedStatement statement = prepareStatement(getInsertSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setString(3, region);
                // A row created from the transport set gets 1 for KEC, KEC2 and KEC3; KEC1 still
                // takes the factor's value before 2016.
                statement.setDouble(4, 1); //KEC
                statement.setDouble(6, 1); //KEC2
                statement.setDouble(7, 1); //KEC3
                statement.setDouble(8, factor.getFes());
                statement.setDouble(9, factor.getFes2());
                if (year<2016) {
                    statement.setDouble(5, factor.getFes1());
                } else {
                    statement.setDouble(5, 0);
                }
                statement.setDouble(10, factor.getFes3());
                statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }
    
    
    
    
    /**
     * Удаляет корректирующие коэффициенты для предприятия
     * @param nuCode команд предприяти
     * @param year код года
     * @param region код режиона
     * @throws DaoException
     */
    public void delete(String nuCode, int year, String region) throws DaoException {
        try {
            // Removes the whole row, both coefficient sets, for the enterprise, year and region; a
            // missing row is not treated as an error.
            PreparedStatement statement = prepareStatement(getDeleteSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                statement.setString(3, region);
                // Parameters follow the base class's delete by key: enterprise code, year, region.
                statement.executeUpdate();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
                
    }
    
    

}
