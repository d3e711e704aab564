/*
 * Stores the transport rows belonging to a dump-car record in COALM_DTRANSPORT, with COALM_DUMPCAR
 * named as the master table. Each row refers to a transport kind and a dump-car kind by integer
 * code. Writing turns those objects into codes, and reading turns the codes back into objects. The
 * lookups go through LocomotiveKindDAO and DumpcarKindDAO instances created on first use, whose
 * caches are separate from those held by DumpcarDAO.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.dao;

import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKindController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Transport;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.TransportKindController;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TransportDAO extends SecondTableDAO<Transport>
{
    private final static String TABLE_NAME = "COALM_DTRANSPORT";
    /**
     * Data columns. insertData binds them in this order at positions 3 to 11. FLIGHT and
     * FLIGHTHOUR are smallint columns but are bound with setInt.
     */
    private final static String [][] FIELDS =
    {
        {"KIND", "integer"},
        {"DUMPCAR", "integer"},
        {"DUMPCARCOUNT", "integer"},
        {"HOURSALL", "integer"},
        {"COUNTE", "integer"},
        {"FLIGHT", "smallint"},
        {"FLIGHTHOUR", "smallint"},
        {"FLIGHTTIME", "double precision"},
        {"SPEED", "double precision"},
    };

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getFieldsList()
    {
        return FIELDS;
    }

    private TransportKindController transportKindController;
    protected TransportKindController getTransportKindController()
    {
        if (transportKindController == null)
            transportKindController = new LocomotiveKindDAO();
        return transportKindController;
    }

    private DumpcarKindController dumpcarKindController;
    protected DumpcarKindController getDumpcarKindController()
    {
        if (dumpcarKindController == null)
            dumpcarKindController = new DumpcarKindDAO();
        return dumpcarKindController;
    }

    @Override
    protected String getMasterTable()
    {
        return DumpcarDAO.TABLE_NAME;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement, Transport data)
    throws SQLException
    {
        // A missing kind is stored as code 0, and a missing dump-car kind likewise below. This
        // method fills positions 3 to 11 only.
        int kind = (data.getKind() == null) ? 0 : data.getKind().getCode();
        insertStatement.setInt(3, kind);
        int dumpcar = (data.getDumpcar() == null) ? 0 : data.getDumpcar().getCode();
        insertStatement.setInt(4, dumpcar);
        insertStatement.setInt(5, data.getDumpcarCount());
        insertStatement.setInt(6, data.getHoursAll());
        insertStatement.setInt(7, data.getCount());
        insertStatement.setInt(8, data.getFlight());
        insertStatement.setInt(9, data.getFlightHour());
        insertStatement.setDouble(10, data.getFlightTime());
        insertStatement.setDouble(11, data.getSpeed());
    }

    @Override
    protected Transport resultSetToData(ResultSet rs)
    throws SQLException, DaoException
    {
        Transport result = new Transport();
        // Each code goes through the controller's find, which answers from its cache after the
        // first query. Code 0 comes back as null unless a kind with that code exists.
        result.setKind(getTransportKindController().find(rs.getInt("KIND")));
        result.setDumpcar(getDumpcarKindController().find(rs.getInt("DUMPCAR")));
        result.setDumpcarCount(rs.getInt("DUMPCARCOUNT"));
        result.setHoursAll(rs.getInt("HOURSALL"));
        result.setCount(rs.getInt("COUNTE"));
        result.setFlight(rs.getInt("FLIGHT"));
        result.setFlightHour(rs.getInt("FLIGHTHOUR"));
        result.setFlightTime(rs.getDouble("FLIGHTTIME"));
        result.setSpeed(rs.getDouble("SPEED"));

        return result;
    }
}
