/*
 * Persists portage calculations in the COALM_PORTAGE table, one row per calculation keyed by its
 * id, and serves as the stateless remote bean behind PortageController. The base class supplies
 * the prepared statements and the result set, and this class maps Portage fields to columns in a
 * fixed order. Transport rows go to a lazily created TransportDAO, whose master is this table. The
 * transport kind catalogue goes to a lazily created TransportKindDAO. Both parser factories hand
 * this DAO to the PortageParser they build.
 */
package weldalin.ecosafe.air.methodics.coalmining.portage.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.portage.AutoTransportKind;
import weldalin.ecosafe.air.methodics.coalmining.portage.Portage;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageController;
import weldalin.ecosafe.air.methodics.coalmining.portage.PortageParser;
import weldalin.ecosafe.air.methodics.coalmining.portage.TransportKindController;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;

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
@Remote(PortageController.class)
public class PortageDAO extends AbstractMethodicsDAO implements PortageController {

    /**
     * Package-visible because TransportDAO returns it as its master table, so renaming it also
     * changes where transport rows are linked.
     */
    static final String TABLE_NAME = "COALM_PORTAGE";
    /**
     * Column order matches the binding order in insertData, from VERSION at position 2 onward;
     * adding or reordering a column needs the same change in InitData, insertData and updateData.
     */
    private static final String[][] FIELDS = {
        {"VERSION", "integer"},
        {"WETNESS", "double precision"},
        {"WINDSPEED", "double precision"},
        {"POLLCODE", "integer"},
        {"SULFUR", "double precision"},
        {"FUELYEAR", "double precision"},
        {"FUELHOUR", "double precision"},
        {"DUSTTYPE", "smallint"},
        {"MORE2YEAR", "smallint"},
        {"DUSTSUPR", "double precision"},
        {"SNOWDAY", "smallint"},
        {"LENGTH1", "smallint"},
        {"ROADTYPE1", "smallint"},
        {"LENGTH2", "smallint"},
        {"ROADTYPE2", "smallint"}
    };
    /**
     * Created on first use by getSecondDAO; that TransportDAO builds its own TransportKindDAO, so
     * its kind cache is separate from transportKindController's.
     */
    private TransportDAO transportDAO;
    private TransportKindController transportKindController;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    @Override
    public int getCodeMethodics() {
        return Portage.CODE_METHODICS;
    }

    /**
     * Delegates to the kind controller, so the first call may load the whole kind table and, if it
     * is empty, seed it from the script.
     */
    public List<AutoTransportKind> getTransportKindList()
            throws DaoException {
        return getTransportKindController().list();
    }

    @Override
    protected TransportDAO getSecondDAO() {
        if (transportDAO == null) {
            transportDAO = new TransportDAO();
        }
        return transportDAO;
    }

    @Override
    public TransportKindController getTransportKindController() {
        if (transportKindController == null) {
            transportKindController = new TransportKindDAO();
        }
        return transportKindController;
    }

    @Override
    public XMLParser createParser(XMLReaderHandler handler,
            List<IMethodics> methodicsList) {
        return new PortageParser(handler, methodicsList, null, this);
    }

    /**
     * Single-calculation variant: the emitter is cast to Portage, so any other IMethodics type
     * throws ClassCastException, and the list argument is passed as null.
     */
    @Override
    public XMLParser createParser(XMLReaderHandler handler,
            IMethodics emitter) {
        return new PortageParser(handler, null, (Portage) emitter, this);
    }

    /**
     * Reads at most one row. With a row, every column is copied and the object is cleared of its
     * new and dirty flags, so it starts out unchanged. Without a row, a blank Portage with this id
     * is returned marked as new.
     */
    @Override
    protected AbstractMethodics InitData(long id, ResultSet rs)
            throws SQLException, DaoException {
        Portage result;
        if (rs.next()) {
            result = new Portage(id, rs.getInt("VERSION"));
            result.setWetness(rs.getDouble("WETNESS"));
            result.setWindSpeed(rs.getDouble("WINDSPEED"));
            result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
            result.setSulfur(rs.getDouble("SULFUR"));
            result.setFuelYear(rs.getDouble("FUELYEAR"));
            result.setFuelHour(rs.getDouble("FUELHOUR"));
            result.setDustType(rs.getInt("DUSTTYPE"));
            // MORE2YEAR is a smallint column, but both reading and writing go through the JDBC
            // boolean accessors.
            result.setMore2Year(rs.getBoolean("MORE2YEAR"));
            result.setDustSuppr(rs.getDouble("DUSTSUPR"));
            result.setSnowDay(rs.getInt("SNOWDAY"));
            result.setLength1(rs.getInt("LENGTH1"));
            result.setRoadType1(rs.getInt("ROADTYPE1"));
            result.setLength2(rs.getInt("LENGTH2"));
            result.setRoadType2(rs.getInt("ROADTYPE2"));
            result.resetNew();
            result.resetDirty();
        }
        else {
            result = new Portage(id);
            result.setNew();
        }
        return result;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement,
            IMethodics methodics) throws SQLException {
        // Binds ID at position 1, VERSION at 2 and the other FIELDS entries at 3..16 in declared
        // order. The pollutant must be non-null because its code is read directly.
        Portage data = (Portage) methodics;
        insertStatement.setLong(1, data.getID());
        insertStatement.setInt(2, data.getVersion());
        insertStatement.setDouble(3, data.getWetness());
        insertStatement.setDouble(4, data.getWindSpeed());
        insertStatement.setInt(5, data.getPollutant().getCode());
        insertStatement.setDouble(6, data.getSulfur());
        insertStatement.setDouble(7, data.getFuelYear());
        insertStatement.setDouble(8, data.getFuelHour());
        insertStatement.setInt(9, data.getDustType());
        insertStatement.setBoolean(10, data.isMore2Year());
        insertStatement.setDouble(11, data.getDustSuppr());
        insertStatement.setInt(12, data.getSnowDay());
        insertStatement.setInt(13, data.getLength1());
        insertStatement.setInt(14, data.getRoadType1());
        insertStatement.setInt(15, data.getLength2());
        insertStatement.setInt(16, data.getRoadType2());
    }

    @Override
    protected void updateData(PreparedStatement updateStatement,
            IMethodics methodics) throws SQLException {
        Portage data = (Portage) methodics;
        // VERSION is not rewritten here: positions 1..14 follow FIELDS without VERSION, and ID is
        // bound last at 15 for the key condition.
        updateStatement.setDouble(1, data.getWetness());
        updateStatement.setDouble(2, data.getWindSpeed());
        updateStatement.setInt(3, data.getPollutant().getCode());
        updateStatement.setDouble(4, data.getSulfur());
        updateStatement.setDouble(5, data.getFuelYear());
        updateStatement.setDouble(6, data.getFuelHour());
        updateStatement.setInt(7, data.getDustType());
        updateStatement.setBoolean(8, data.isMore2Year());
        updateStatement.setDouble(9, data.getDustSuppr());
        updateStatement.setInt(10, data.getSnowDay());
        updateStatement.setInt(11, data.getLength1());
        updateStatement.setInt(12, data.getRoadType1());
        updateStatement.setInt(13, data.getLength2());
        updateStatement.setInt(14, data.getRoadType2());
        updateStatement.setLong(15, data.getID());
    }

    /**
     * Returns null, so this calculation supplies no handler.
     */
    @Override
    protected MethodicHandler createHandler(AbstractMethodics calc) {
        return null;
    }
}
