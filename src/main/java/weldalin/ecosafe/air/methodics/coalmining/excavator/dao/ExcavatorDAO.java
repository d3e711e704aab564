/*
 * Maps excavator rows of COALM_EXCAVATOR, which belongs to the COALM_EXCAVATORS master table, to
 * and from Excavator objects. Writing binds the kind code, hours, dump-car flag and count. Reading
 * turns the stored kind code back into an ExcavatorKind through an ExcavatorKindDAO that is
 * created on first use.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.dao;

import weldalin.ecosafe.air.methodics.coalmining.excavator.Excavator;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKindController;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ExcavatorDAO extends SecondTableDAO<Excavator> {
    private static final String TABLE_NAME = "COALM_EXCAVATOR";
    private static final String[][] FIELDS = new String[][]{
            {"KIND", "integer"},
            {"HOURS", " integer"},
            {"ISDUMPCAR", "smallint"},
            {"COUNTE", "integer"}
    };

    /**
     * Created the first time getExcavatorKindController is called, then reused for every row this
     * DAO reads.
     */
    private ExcavatorKindController excavatorKindController;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected ExcavatorKindController getExcavatorKindController(){
        if (excavatorKindController == null)
            excavatorKindController = new ExcavatorKindDAO();
        return excavatorKindController;
    }

    @Override
    protected String getMasterTable() {
        return ExcavatorsDAO.TABLE_NAME;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement, Excavator data) throws SQLException {
        // A missing kind is stored as code 0.
        int excavkind = data.getKind() == null ? 0 : data.getKind().getCode();
        // This method binds only parameters 3 to 6 and leaves the lower indexes unset.
        insertStatement.setInt(3, excavkind);
        insertStatement.setInt(4, data.getHours());
        insertStatement.setBoolean(5, data.isDumpcar());
        insertStatement.setInt(6, data.getCount());
    }

    @Override
    protected Excavator resultSetToData(ResultSet rs) throws SQLException, DaoException {
        Excavator result = new Excavator();
        // The kind comes from the controller's cache or from a database lookup; an unknown code
        // leaves the kind null.
        result.setKind(getExcavatorKindController().find(rs.getInt("KIND")));
        result.setHours(rs.getInt("HOURS"));
        result.setDumpcar(rs.getBoolean("ISDUMPCAR"));
        result.setCount(rs.getInt("COUNTE"));
        return result;
    }
}
