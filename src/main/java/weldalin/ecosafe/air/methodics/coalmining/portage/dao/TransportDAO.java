/*
 * Stores the transport rows of a portage calculation in COALM_TRANSPORT, a second table whose
 * master is PortageDAO's table. Each row refers to a transport kind by integer code. Reading a row
 * resolves that code into an AutoTransportKind through a TransportKindDAO owned by this DAO.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.dao;

import weldalin.ecosafe.air.methodics.coalmining.portage.Transport;
import weldalin.ecosafe.air.methodics.coalmining.portage.TransportKindController;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TransportDAO
        extends SecondTableDAO<Transport> {

    private static final String TABLE_NAME = "COALM_TRANSPORT";
    private static final String[][] FIELDS = {
        {"KIND", "integer"},
        {"HOURSALL", "integer"},
        {"COUNTE", "integer"},
        {"FLIGHT", "smallint"},
        {"FLIGHTDAY", "smallint"},
        {"FLIGHTHOUR", "smallint"},
        {"FLIGHTTIME", "double precision"},
        {"SPEED", "double precision"}
    };
    /**
     * Created on first use by getTransportKindController; its kind cache belongs to this DAO
     * alone.
     */
    private TransportKindController transportKindController;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected TransportKindController getTransportKindController() {
        if (transportKindController == null) {
            transportKindController = new TransportKindDAO();
        }
        return transportKindController;
    }

    @Override
    protected String getMasterTable() {
        return PortageDAO.TABLE_NAME;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement,
            Transport data) throws SQLException {
        // A missing kind is stored as code 0. On reading, find(0) then returns whatever kind has
        // code 0, or null when none exists.
        int kind = data.getKind() == null ? 0 : data.getKind().getCode();
        // Binding starts at position 3; positions 1 and 2 are not set by this method.
        insertStatement.setInt(3, kind);
        insertStatement.setInt(4, data.getHoursAll());
        insertStatement.setInt(5, data.getCount());
        insertStatement.setInt(6, data.getFlight());
        insertStatement.setInt(7, data.getFlightDay());
        insertStatement.setInt(8, data.getFlightHour());
        insertStatement.setDouble(9, data.getFlightTime());
        insertStatement.setDouble(10, data.getSpeed());
    }

    @Override
    protected Transport resultSetToData(ResultSet rs) throws SQLException, DaoException {
        Transport result = new Transport();
        // Each row goes through find, which either hits the kind cache or runs one select for a
        // code not yet seen.
        result.setKind(getTransportKindController().find(rs.getInt("KIND")));
        result.setHoursAll(rs.getInt("HOURSALL"));
        result.setCount(rs.getInt("COUNTE"));
        result.setFlight(rs.getInt("FLIGHT"));
        result.setFlightDay(rs.getInt("FLIGHTDAY"));
        result.setFlightHour(rs.getInt("FLIGHTHOUR"));
        result.setFlightTime(rs.getDouble("FLIGHTTIME"));
        result.setSpeed(rs.getDouble("SPEED"));
        return result;
    }
}
