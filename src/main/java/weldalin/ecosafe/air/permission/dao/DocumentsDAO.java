/*
 * Loads document records from table DOCS_MAIN by numeric ID and answers whether a given document
 * is a denial. getDocument copies one row's dates, numbers, job name and note into a new Document,
 * or returns null when the ID is absent. existsDenial keeps a single prepared statement across
 * calls and creates it on first use. connectionClose releases that statement when the connection
 * closes, so the next call prepares it again. SQLExceptions are wrapped in DaoException.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.permission.Document;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DocumentsDAO extends AbstractDao {
    private final String TABLE_NAME = "DOCS_MAIN";
    private final String[][] PK_FIELDS = new String[][]
            {
                    { "ID", "NUMERIC(15)" }
            };

    private final String[][] FIELDS = new String[][]
            {
                    { "ZDATE", "DATE" },
                    { "ZNUM", "VARCHAR(20)" },
                    { "BDATE", "DATE" },
                    { "INNMB", "VARCHAR(20)" },
                    { "EDATE", "DATE" },
                    { "OUTNMB", "VARCHAR(20)" },
                    { "JOB_NAME", "VARCHAR(250)" },
                    { "NOTE", "VARCHAR(200)" }
            };

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    public Document getDocument(long id) throws DaoException {
        try {
            PreparedStatement st = prepareStatement(getSelectSql());
            try {
                st.setLong(1, id);
                ResultSet rs = executeQuery(st);
                if (!rs.next()) {
                    return null;
                }

                // The column names differ from the setters: BDATE and INNMB fill the in pair,
                // EDATE and OUTNMB fill the out pair, JOB_NAME fills the action name and NOTE
                // fills the description.
                Document result = new Document();
                result.setZDate(rs.getDate("ZDATE"));
                result.setZNum(rs.getString("ZNUM"));
                result.setInDate(rs.getDate("BDATE"));
                result.setInNum(rs.getString("INNMB"));
                result.setOutDate(rs.getDate("EDATE"));
                result.setOutNum(rs.getString("OUTNMB"));
                result.setActionName(rs.getString("JOB_NAME"));
                result.setDescr(rs.getString("NOTE"));

                return result;
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Tied to the connection it was prepared on; connectionClose resets it to null.
     */
    private PreparedStatement existsDenialStatement;

    /**
     * Проверяет документ на отказ в выдаче разрешения
     * @param id идентификатор документа
     * @return true - этот документ содержит отказ
     * @throws DaoException
     */
    public boolean existsDenial(long id) throws DaoException {
        try {
            // Prepared lazily only once; later calls just rebind the ID.
            if (existsDenialStatement == null)
                existsDenialStatement = prepareStatement("select ID from " + getTableName() + " where ID=? and JOB_CODE=99");

            existsDenialStatement.setLong(1, id);
            ResultSet rs = executeQuery(existsDenialStatement);
            try {
                // Any matching row is enough to return true; the ID column value itself is never
                // read.
                if (rs.next())
                    return true;
            }
            finally {
                // Only the result set is closed here; the statement stays open so it can be
                // reused.
                rs.close();
            }

            return false;
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    @Override
    public void connectionClose(ConnectionEvent e)
    {
        // The base class does its own cleanup first. Then the cached statement is closed, and any
        // failure during that close is ignored.
        super.connectionClose(e);
        try
        {
            if (existsDenialStatement != null)
            {
                existsDenialStatement.close();
            }
        }
        catch (Exception e1)
        {
            // Ignore
        }
        // Clearing the field makes the next existsDenial call prepare a new statement on the
        // current connection instead of reusing a closed one.
        existsDenialStatement = null;
    }
}
