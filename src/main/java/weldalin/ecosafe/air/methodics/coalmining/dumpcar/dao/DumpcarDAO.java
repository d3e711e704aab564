/*
 * Persists the input parameters of one dump-car calculation as a single row of COALM_DUMPCAR,
 * keyed by the methodics ID, and passes the per-transport rows to TransportDAO as the second
 * table. The base class drives the flow: it calls InitData with a query result, calls insertData
 * or updateData with a prepared statement, and calls getSecondDAO for the child rows. Kind lookups
 * go through LocomotiveKindDAO and DumpcarKindDAO instances created on first use. Both parser
 * factories hand this DAO to DumpcarParser.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpcar.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.TransportKind;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Dumpcar;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarKindController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarParser;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Transport;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.TransportKindController;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(DumpcarController.class)
public class DumpcarDAO extends AbstractMethodicsDAO implements DumpcarController 
{
    /**
     * Package-visible because TransportDAO returns it as its master table.
     */
    final static String TABLE_NAME = "COALM_DUMPCAR";
    
    /**
     * Column names and SQL types of the data columns. insertData binds them in this order after
     * the ID, and updateData binds them in this order without VERSION, followed by the ID. NORTH60
     * and MORE2YEAR are smallint columns that are read and written through the JDBC boolean
     * accessors.
     */
    private final static String [][] FIELDS = 
    {
        {"VERSION", "integer"},
        {"WETNESS", "double precision"},
        {"WINDSPEED", "double precision"},
        {"POLLCODE", "integer"},
        {"SULFUR", "double precision"},
        {"FUELYEAR", "double precision"},
        {"FUELHOUR", "double precision"},
        {"NORTH60", "smallint"},
        {"MORE2YEAR", "smallint"},
        {"DUSTSUPPR", "double precision"},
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

    @Override
    public int getCodeMethodics()
    {
        return Dumpcar.CODE_METHODICS;
    }

    /**
     * Delegates to the kind controller, creating it if needed, so the first call may also seed the
     * transport kind table when that table is empty (see LocomotiveKindDAO.list).
     */
    public List<TransportKind> getTransportKindList()
    throws DaoException
    {
        return getTransportKindController().list();
    }

    /**
     * Created on first use and kept for the life of this bean. It builds its own kind controllers,
     * and their caches are separate from the ones held below.
     */
    private TransportDAO transportDAO;
    @Override
    protected SecondTableDAO<Transport> getSecondDAO()
    {
        if (transportDAO == null)
            transportDAO = new TransportDAO();
        return transportDAO;
    }

    /**
     * Created on first use; its code-keyed cache lives as long as this bean instance.
     */
    private TransportKindController transportKindController;
    public TransportKindController getTransportKindController()
    {
        if (transportKindController == null)
            transportKindController = new LocomotiveKindDAO();
        return transportKindController;
    }

    /**
     * Same create-on-first-use pattern: one DumpcarKindDAO with its own cache for the life of this
     * bean.
     */
    private DumpcarKindController dumpcarKindController;
    public DumpcarKindController getDumpcarKindController()
    {
        if (dumpcarKindController == null)
            dumpcarKindController = new DumpcarKindDAO();
        return dumpcarKindController;
    }

    /**
     * Parser for a collection: the list is passed on and the single-object slot is null.
     */
    public XMLParser createParser(XMLReaderHandler source, List<IMethodics> list)
    {
        return new DumpcarParser(source, list, null, this);
    }

    /**
     * Parser for one object: methodics must be a Dumpcar, otherwise the cast throws
     * ClassCastException.
     */
    public XMLParser createParser(XMLReaderHandler source, IMethodics methodics)
    {
        return new DumpcarParser(source, null, (Dumpcar) methodics, this);
    }

    /**
     * Reads at most the first row of rs. When a row exists, every field is copied and the new and
     * dirty flags are cleared, so the loaded object starts out unflagged. When there is no row, an
     * empty Dumpcar for ID is returned, flagged as new.
     */
    @Override
    protected AbstractMethodics InitData(long ID, ResultSet rs)
    throws SQLException, DaoException
    {
        Dumpcar result;
        if (rs.next())
        {
            result = new Dumpcar(ID, rs.getInt("VERSION"));
            result.setWetness(rs.getDouble("WETNESS"));
            result.setWindSpeed(rs.getDouble("WINDSPEED"));
            // The stored integer code is turned back into a pollutant object; insertData and
            // updateData write getPollutant().getCode() into the same column.
            result.setPollutant(DustPollutants.getPollutant(rs.getInt( "POLLCODE")));
            result.setSulfur(rs.getDouble("SULFUR"));
            result.setFuelYear(rs.getDouble("FUELYEAR"));
            result.setFuelHour(rs.getDouble("FUELHOUR"));
            result.setNorth60(rs.getBoolean("NORTH60"));
            result.setMore2Year(rs.getBoolean("MORE2YEAR"));
            result.setDustSuppr(rs.getDouble("DUSTSUPPR"));
            
            result.resetNew();
            result.resetDirty();
        } else
        {
            result = new Dumpcar(ID);
            result.setNew();
        }
        return result;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement, IMethodics idata)
    throws SQLException
    {
        // Parameter 1 is the ID and 2 the version; positions 3 to 11 follow the FIELDS entries
        // after VERSION, in order.
        Dumpcar data = (Dumpcar) idata;
        insertStatement.setLong(1, data.getID());
        insertStatement.setInt(2, data.getVersion());
        insertStatement.setDouble(3, data.getWetness());
        insertStatement.setDouble(4, data.getWindSpeed());
        insertStatement.setInt(5, data.getPollutant().getCode());
        insertStatement.setDouble(6, data.getSulfur());
        insertStatement.setDouble(7, data.getFuelYear());
        insertStatement.setDouble(8, data.getFuelHour());
        insertStatement.setBoolean(9, data.isNorth60());
        insertStatement.setBoolean(10, data.isMore2Year());
        insertStatement.setDouble(11, data.getDustSuppr());
    }

    @Override
    protected void updateData(PreparedStatement updateStatement, IMethodics idata)
    throws SQLException
    {
        // The version is not rewritten. Positions 1 to 9 take the FIELDS entries after VERSION,
        // and the ID goes last at 10 as the key of the update.
        Dumpcar data = (Dumpcar) idata;
        updateStatement.setDouble(1, data.getWetness());
        updateStatement.setDouble(2, data.getWindSpeed());
        updateStatement.setInt(3, data.getPollutant().getCode());
        updateStatement.setDouble(4, data.getSulfur());
        updateStatement.setDouble(5, data.getFuelYear());
        updateStatement.setDouble(6, data.getFuelHour());
        updateStatement.setBoolean(7, data.isNorth60());
        updateStatement.setBoolean(8, data.isMore2Year());
        updateStatement.setDouble(9, data.getDustSuppr());
        updateStatement.setLong(10, data.getID());
    }
    
    @Override
    protected MethodicHandler createHandler(AbstractMethodics methodics)
    {
        return null;
    }
}
