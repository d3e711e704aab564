/*
 * A stateless remote EJB that stores Excavators calculation records. The COALM_EXCAVATORS master
 * row holds wetness, wind speed, dust suppression, pollutant and solidity settings, and the
 * per-excavator rows go through ExcavatorDAO as the second table. The bean also serves the
 * excavator-kind catalogue through an ExcavatorKindDAO created on first use, and it builds
 * ExcavatorParser instances for XML import. InitData turns a master row into an Excavators object,
 * or makes a new one when no row exists. insertData and updateData bind the same settings, each in
 * its own parameter order.
 */
package weldalin.ecosafe.air.methodics.coalmining.excavator.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.SolidityQ;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKind;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorKindController;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorParser;
import weldalin.ecosafe.air.methodics.coalmining.excavator.Excavators;
import weldalin.ecosafe.air.methodics.coalmining.excavator.ExcavatorsController;
import weldalin.ecosafe.air.methodics.dao.AbstractMethodicsDAO;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLParser;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(ExcavatorsController.class)
@Stateless
public class ExcavatorsDAO extends AbstractMethodicsDAO implements ExcavatorsController{
    /**
     * Package-visible so that ExcavatorDAO can name this table as its master.
     */
    final static String TABLE_NAME = "COALM_EXCAVATORS";
    private static final String[][] FIELDS = new String[][]{
            {"VERSION", "integer"},
            {"WETNESS", "double precision"},
            {"WINDSPEED", "double precision"},
            {"DUSTSUPPR", "double precision"},
            {"POLLCODE", "integer"},
            {"ISCOAL", "smallint"},
            {"SOLIDITY", "smallint"},
            {"PLACE", "smallint"}
    };

    private ExcavatorDAO excavatorDAO;
    private ExcavatorKindController excavatorKindController;
    private SolidityQDAO solidityQDAO;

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
        return Excavators.CODE_METHODICS;
    }

    public List<ExcavatorKind> getExcavatorKindList() throws DaoException {
        return getExcavatorKindController().list();
    }

    @Override
    protected ExcavatorDAO getSecondDAO() {
        if (excavatorDAO == null)
            excavatorDAO = new ExcavatorDAO();
        return excavatorDAO;
    }

    protected SolidityQDAO getSolidityQDAO(){
        if (solidityQDAO == null)
            solidityQDAO = new SolidityQDAO();
        return solidityQDAO;
    }

    @Override
    public ExcavatorKindController getExcavatorKindController() {
        if (excavatorKindController == null)
            excavatorKindController = new ExcavatorKindDAO();
        return excavatorKindController;
    }

    @Override
    public List<SolidityQ> getDistinctSolidityList(boolean isotval) throws DaoException {
        List<SolidityQ> result = new ArrayList<SolidityQ>();
        List<ExcavatorKind> ekList = getExcavatorKindController().list();
        for(ExcavatorKind ek: ekList){
            if ((!isotval && (ek.getType() == ExcavatorKind.ExcType.Одноковшовые || ek.getType() == ExcavatorKind.ExcType.Роторные))||
                (isotval && (ek.getType() == ExcavatorKind.ExcType.Отвал || ek.getType() == ExcavatorKind.ExcType.Отвалообразователи))){
                for (SolidityQ sq: ek.getExcavatorQList()) {
                    // indexOf uses SolidityQ.equals to drop duplicates while keeping the order in
                    // which entries are first seen.
                    if (result.indexOf(sq) < 0)
                        result.add(sq);
                }
            }
        }
        return result;
    }

    @Override
    public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
        // The list form of the parser gets no target Excavators, and the single-record form gets
        // no list.
        return new ExcavatorParser(handler, list, null, this);
    }

    @Override
    public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
        return new ExcavatorParser(handler, null, (Excavators) methodics, this);
    }

    @Override
    protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
        Excavators result;
        // Only the first row of the result set supplied by the caller is read.
        if (rs.next()){
            result = new Excavators(id, rs.getInt("VERSION"));
            result.setWetness(rs.getDouble("WETNESS"));
            result.setWindSpeed(rs.getDouble("WINDSPEED"));
            result.setDustSuppr(rs.getDouble("DUSTSUPPR"));
            result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
            // The stored coal/solidity pair carries no Q, so it is rebuilt with a Q of 0.
            result.setSolidity(new SolidityQ(rs.getBoolean("ISCOAL"), rs.getInt("SOLIDITY"), 0d));
            result.setOtval(rs.getBoolean("PLACE"));
            // A loaded record is marked neither new nor dirty; a missing row gives a record marked
            // new instead.
            result.resetNew();
            result.resetDirty();
        }
        else {
            result = new Excavators(id);
            result.setNew();
        }
        return result;
    }

    @Override
    protected MethodicHandler createHandler(AbstractMethodics calc) {
        return null;
    }

    @Override
    protected void insertData(PreparedStatement insertStatement, IMethodics methodics) throws SQLException {
        Excavators data = (Excavators)methodics;
        insertStatement.setLong(1, data.getID());
        insertStatement.setInt(2, data.getVersion());
        insertStatement.setDouble(3, data.getWetness());
        insertStatement.setDouble(4, data.getWindSpeed());
        insertStatement.setDouble(5, data.getDustSuppr());
        insertStatement.setInt(6, data.getPollutant().getCode());
        // When there is no solidity, the row stores ISCOAL as false and SOLIDITY as 0.
        insertStatement.setBoolean(7, data.getSolidity() == null ? false : data.getSolidity().isCoal());
        insertStatement.setInt(8, data.getSolidity() == null ? 0 : data.getSolidity().getSolidity());
        insertStatement.setBoolean(9, data.isOtval());
    }

    @Override
    protected void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException {
        Excavators data = (Excavators)methodics;
        // VERSION is not rewritten on update, and the record ID goes last as parameter 8.
        updateStatement.setDouble(1, data.getWetness());
        updateStatement.setDouble(2, data.getWindSpeed());
        updateStatement.setDouble(3, data.getDustSuppr());
        updateStatement.setInt(4, data.getPollutant().getCode());
        updateStatement.setBoolean(5, data.getSolidity() == null ? false : data.getSolidity().isCoal());
        updateStatement.setInt(6, data.getSolidity() == null ? 0 : data.getSolidity().getSolidity());
        updateStatement.setBoolean(7, data.isOtval());
        updateStatement.setLong(8, data.getID());
    }

}
