/*
 * Stores and reads DopInfo rows in the PNG_DOPINFO table on top of SecondTableDAO. FIELDS gives
 * the column names and type names, and resultSetToData and insertData map those columns to DopInfo
 * properties by the same names and order. A master table name chosen at construction is reported
 * by getMasterTable, with an empty name standing for PNG_DOPINFO itself. list runs the select
 * statement with an id and a code and collects every matching row.
 */
package weldalin.ecosafe.air.methodics.png.dao;

import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DopInfoDAO extends SecondTableDAO<DopInfo> {
    private static final String TABLE_NAME = "PNG_DOPINFO";
    /**
     * Each entry pairs a column name with a type name; insertData binds these columns in this
     * order to parameters 3 to 13, so adding or moving a column means shifting those indexes too.
     */
    private static final String[][] FIELDS = {
            {"NUM", "INTEGER"},
            {"FUEL", "TCHAR250"},
            {"DOP", "TCHAR250"},
            {"M", "TDOUBLE"},
            {"EF", "TDOUBLE"},
            {"F", "TDOUBLE"},
            {"W", "TDOUBLE"},
            {"K", "TDOUBLE"},
            {"EI", "TSMALL"},
            {"P", "TSMALL"},
            {"IND", "TSMALL"},
    };

    private String masterTable;

    /**
     * Naming a master table also calls createIfNotExists, so table creation is tried as soon as
     * the object is built; the no-argument constructor skips that call.
     */
    public DopInfoDAO(String table) {
        setMasterTable(table);
    }

    public DopInfoDAO() {
        masterTable = "";
    }

    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }

    protected String getMasterTable() {
        // For example, new DopInfoDAO() reports PNG_DOPINFO, while new DopInfoDAO("X") reports X.
        return "".equals(masterTable) ? TABLE_NAME : masterTable;
    }

    protected void setMasterTable(String table) {
        masterTable = table;
        createIfNotExists();
    }

    /**
     * Columns are read by name; per JDBC, a SQL NULL in a numeric column comes back as 0 and in a
     * text column as null.
     */
    protected DopInfo resultSetToData(ResultSet rs) throws SQLException, DaoException {
        DopInfo result = new DopInfo();
        result.setNum(rs.getInt("NUM"));
        result.setName(rs.getString("FUEL"));
        result.setDopName(rs.getString("DOP"));
        result.setM(rs.getDouble("M"));
        result.setEF(rs.getDouble("EF"));
        result.setF(rs.getDouble("F"));
        result.setW(rs.getDouble("W"));
        result.setK(rs.getDouble("K"));
        result.setKei(rs.getInt("EI"));
        result.setP(rs.getInt("P"));
        result.setIndex(rs.getInt("IND"));

        return result;
    }

    /**
     * Parameters 1 and 2 are left unset here, and JDBC refuses to run a statement with unbound
     * parameters, so they have to be bound elsewhere before execution.
     */
    protected void insertData(final PreparedStatement insertStatement, final DopInfo data) throws SQLException {
        insertStatement.setInt(3, data.getNum());
        insertStatement.setString(4, data.getName());
        insertStatement.setString(5, data.getDopName());
        insertStatement.setDouble(6, data.getMD());
        insertStatement.setDouble(7, data.getEFD());
        insertStatement.setDouble(8, data.getFD());
        insertStatement.setDouble(9, data.getWD());
        insertStatement.setDouble(10, data.getKD());
        insertStatement.setInt(11, data.getKei());
        insertStatement.setInt(12, data.getP());
        insertStatement.setInt(13, data.getIndex());
    }


    /**
     * The id is bound as parameter 1 and the code as parameter 2 of the select SQL; no match
     * yields an empty list, and the nested finally blocks close the result set and then the
     * statement even when reading fails, with any SQLException rethrown as DaoException.
     */
    public List<DopInfo> list(final String id, final int code) throws DaoException {
        try {
            PreparedStatement selectStatement = prepareStatement(getSelectSql());
            try {
                selectStatement.setString(1, id);
                selectStatement.setInt(2, code);
                ResultSet rs = executeQuery(selectStatement);
                List<DopInfo> result = new ArrayList<DopInfo>();
                try {
                    while (rs.next()) {
                        result.add(resultSetToData(rs));
                    }
                } finally {
                    rs.close();
                }
                return result;
            } finally {
                selectStatement.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

}
