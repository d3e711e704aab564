/*
 * Stores and loads extra pollutant codes attached to each pollutant of a payment norm, kept in
 * table B0306EXT. Rows are matched by norm id, pollutant code (KDZV) and number (NUM); each stored
 * CODE is resolved to a Pollutant through a lazily created PollutantsDAO and wrapped as an
 * ExtNormCode. getExtCodeList reads the codes of one norm pollutant, getExtCodeMap reads a whole
 * norm grouped by pollutant key, and saveExtNorm replaces the stored codes of each pollutant in a
 * list.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.payment.ExtNormCode;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.gias.qualifiers.air.dao.PollutantsDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Объект доступа к весам ЗВ
 */
public class ExtCodeDAO extends AbstractDao {

    private final String TABLE_NAME = "B0306EXT";

    /**
     * All four columns form the key and getFieldsList returns null, so a row carries nothing
     * beyond which code is attached to which norm pollutant.
     */
    private final String[][] PK_FIELDS = { { "ID", "NUMERIC(18)" }, { "KDZV", "SMALLINT"}, {"NUM", "SMALLINT"}, {"CODE", "SMALLINT"} };

    /**
     * Created on first use and then reused for every code lookup by this DAO.
     */
    private PollutantsDAO pollutantsDao;

    /**
     * Held in fields only while saveExtNorm runs; its finally block closes both and sets them back
     * to null.
     */
    private PreparedStatement delStatement;
    
    private PreparedStatement insertStatement;
    
    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String[][] getFieldsList() {
        return null;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
    
    /**
     * @return строка SQL запроса для выбора всех кодов для ЗВ 
     */
    private String getListSql() {
        StringBuilder sb=new StringBuilder("select CODE from ");
        sb.append(getTableName()).append(" where ID=? and KDZV=? and NUM=?");
        String sql=sb.toString();
        return sql;
    }

    /**
     * @return строка SQL запроса для выбора всех кодов для ЗВ для списка ЗВ 
     */
    private String getMapSql() {
        StringBuilder sb=new StringBuilder("select KDZV, NUM, CODE from ");
        sb.append(getTableName()).append(" where ID=?");
        String sql=sb.toString();
        return sql;
    }

    
    
    /**
     * @return объект доступа к ЗВ
     */
    private PollutantsDAO getPollutantDAO() {
        if (pollutantsDao==null) {
            pollutantsDao=new PollutantsDAO();
        }
        return pollutantsDao;
    }
    
    /**
     * Возвращает список веросв для ЗВ в норме
     * @param norm Норма
     * @return список веросв для ЗВ
     */
    public List<ExtNormCode> getExtCodeList(PaymentNormPollutant norm) {
        List<ExtNormCode> result=new ArrayList<ExtNormCode>();
        try (PreparedStatement statement = prepareStatement(getListSql())) {
            // Parameters follow the where clause of getListSql: norm id, pollutant code, pollutant
            // number.
            statement.setLong(1, norm.getId());
            statement.setInt(2, norm.getCode());
            statement.setInt(3, norm.getNumber());
            ResultSet rs = executeQuery(statement);
            while (rs.next()) {
                int code=rs.getInt("CODE");
                Pollutant poll = getPollutantDAO().getPollutant(code);
                // Each code is tied to the norm passed in, unlike getExtCodeMap, which leaves the
                // norm null.
                ExtNormCode extCode=new ExtNormCode(poll, norm);
                result.add(extCode);
            }
        } catch (SQLException|DaoException e) {
            // Errors are only printed, so the caller gets the codes read before the failure,
            // possibly an empty list.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Возвращает весь список для ЗВ
     * @param id кода отраслевой нормы
     * @return список для ЗВ
     */
    public Map<NormPollKey, List<ExtNormCode>> getExtCodeMap(long id) {
        Map<NormPollKey, List<ExtNormCode>> result=new HashMap<>();
        try (PreparedStatement statement = prepareStatement(getMapSql())) {
            statement.setLong(1, id);
            ResultSet rs = executeQuery(statement);
            while (rs.next()) {
                // Rows whose keys are equal share one list; rows (KDZV 5, NUM 1, CODE 10), (5, 1,
                // 12) and (7, 2, 10) give two codes under key (5, 1) and one under (7, 2), when
                // keys built from the same pair are equal.
                NormPollKey key=new NormPollKey(rs.getInt("KDZV"), rs.getInt("NUM"));
                int code=rs.getInt("CODE");
                Pollutant poll = getPollutantDAO().getPollutant(code);
                // Codes read this way carry no norm.
                ExtNormCode extCode=new ExtNormCode(poll, null);
                List<ExtNormCode> list=result.get(key);
                if (list==null) {
                    list=new ArrayList<>();
                    result.put(key, list);
                }
                list.add(extCode);
            }
        } catch (SQLException|DaoException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected String getDeleteSql() {
        StringBuilder sb=new StringBuilder("delete from ");
        sb.append(getTableName()).append(" where ").
        append("ID=? and KDZV=? and NUM=?");
        return sb.toString();
    }
    
    
    @Override
    protected String getInsertSql() {
        StringBuilder sb = new StringBuilder("INSERT INTO ");
        sb.append(getTableName()).append(" (");
        sb.append("ID, KDZV, NUM, CODE");
        sb.append(") VALUES(?,?,?,?)");
        return sb.toString();
    }
    
    /**
     * Сохранить расширенные коды веса для ЗВ в список
     * @param list список ЗВ нормы
     */
    public void saveExtNorm(List<PaymentNormPollutant> list) throws DaoException {
        try {
            delStatement=prepareStatement(getDeleteSql());
            insertStatement=prepareStatement(getInsertSql());
            // An empty list does nothing beyond preparing and closing the two statements.
            for (PaymentNormPollutant poll : list) {
                delStatement.setLong(1, poll.getId());
                delStatement.setInt(2, poll.getCode());
                delStatement.setInt(3, poll.getNumber());
                delStatement.execute();
                for (ExtNormCode extNorm : poll.getExtCodeList()) {
                    insertStatement.setLong(1, poll.getId());
                    insertStatement.setInt(2, poll.getCode());
                    insertStatement.setInt(3, poll.getNumber());
                    insertStatement.setInt(4, extNorm.getCode());
                    insertStatement.execute();
                }
                // Committed per pollutant, so a failure midway leaves earlier pollutants saved, the
                // failed one rolled back and later ones unchanged.
                commit();
            }    
            
        } catch (SQLException e) {
            // Both failure kinds roll back the current pollutant and rethrow as DaoException, so
            // unlike the read methods this one reports errors to the caller.
            rollback();
            throw new DaoException(e);
        } catch (DaoException e) {
            rollback();
            throw e;
        } finally {
            closeStatement(delStatement);
            closeStatement(insertStatement);
            delStatement=null;
            insertStatement=null;
        }
    }

    private void closeStatement(PreparedStatement statement) {
        // Null statements are skipped and close errors are printed, so a failure closing one
        // statement still lets the other be closed.
        if (statement!=null) {
            try {
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
}
