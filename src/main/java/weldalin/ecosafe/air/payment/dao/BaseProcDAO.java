/*
 * Reads and writes the percentage ratio of base payment rates kept in table SPRFLAMPROC, one PROC
 * value per enterprise code and year. Both data methods use the select statement built by the base
 * class from the key columns, and save chooses update or insert depending on whether that select
 * finds a row. Database errors in every method here are printed and swallowed rather than thrown,
 * so callers see no failure.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Объект доступа к процетному соотношению базовых ставок платы
 * для расчета платы от выбросов передвижными объектами
 *
 */
public class BaseProcDAO  extends AbstractDao {

    private final String TABLE_NAME = "SPRFLAMPROC";
    
    /**
     * Key columns are KODP then YEAR_; the select binds the enterprise code as parameter 1 and the
     * year as parameter 2.
     */
    private final String[][] PK_FIELDS = { { "KODP", "TPREDPR" }, { "YEAR_","TYEAR"} };

    private final String[][] FIELDS = {{"PROC", "TN106"} };
    
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String[][] getFieldsList() {
        return FIELDS;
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
            // KODP references B0002(KOD) with cascading update and delete, so changing or removing
            // an enterprise there changes or removes its ratios here.
            sb.append(getTableName()).append(" add foreign key(KODP) references ");
            sb.append("B0002(KOD) on update cascade on delete cascade");
            String foreignKey=sb.toString();    
            Statement s=getConnection().createStatement();
            s.execute(foreignKey);
            commit();
        } catch (SQLException e) {
            // On failure the change is rolled back and the error only printed, so the table is
            // left without the key.
            rollback();
            e.printStackTrace();
        } catch (DaoException e) {
            rollback();
            e.printStackTrace();
        }  
    }
    
    /**
     * Возвращает процетное соотнашение базовых ставок платы
     * @param nuCode кода предприятия
     * @param year Год
     * @return процетное соотнашение базовых ставок платы
     */
    public double getBaseProc(String nuCode, int year) {
        // Stays 0 when no row matches or a database error occurs, so a result of 0 also means
        // missing.
        double result=0;
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                ResultSet rs=executeQuery(statement);
                if(rs.next()) {
                    result=rs.getDouble("PROC");
                }
            } finally {
                statement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Сохраняет процетное соотнашение базовых ставок платы
     * @param nuCode кода предприятия
     * @param year Год
     * @param proc процетное соотнашение базовых ставок платы
     */
    public void save(String nuCode, int year, double proc) {
        try {
            PreparedStatement statement = prepareStatement(getSelectSql());
            try {
                statement.setString(1, nuCode);
                statement.setInt(2, year);
                ResultSet rs = executeQuery(statement);
                // An existing row is updated by binding proc first and then the key; otherwise a
                // row is inserted with the key first and proc last, so nuCode, year 2020 and proc
                // 45.5 become parameters 1, 2 and 3.
                if (rs.next()) {
                    statement.close();
                    statement=prepareStatement(getUpdateSql());
                    statement.setDouble(1, proc);
                    statement.setString(2, nuCode);
                    statement.setInt(3, year);
                    statement.executeUpdate();
                } else {
                    statement.close();
                    statement=prepareStatement(getInsertSql());
                    statement.setString(1, nuCode);
                    statement.setInt(2, year);
                    statement.setDouble(3, proc);
                    statement.executeUpdate();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException | DaoException e) {
            e.printStackTrace();
        }
    
    }
    
    
    
}
