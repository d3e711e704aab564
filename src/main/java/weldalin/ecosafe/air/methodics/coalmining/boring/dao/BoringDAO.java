/*
 * Stateless remote bean that stores the header row of a boring calculation in COALM_BORING and
 * rebuilds it. InitData turns the first row into a Boring and resolves the mineral through the
 * mineral controller. insertData and updateData bind statement parameters in FIELDS order. Machine
 * tools are kept in a second table through the MachinetoolDAO returned by getSecondDAO. The
 * mineral, machine type and tool DAOs are created on first use and then reused by this bean
 * instance.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.boring.Boring;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringController;
import weldalin.ecosafe.air.methodics.coalmining.boring.BoringParser;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineType;
import weldalin.ecosafe.air.methodics.coalmining.boring.MachineTypeController;
import weldalin.ecosafe.air.methodics.coalmining.boring.Machinetool;
import weldalin.ecosafe.air.methodics.coalmining.boring.Mineral;
import weldalin.ecosafe.air.methodics.coalmining.boring.MineralController;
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

@Remote({BoringController.class})
@Stateless()
public class BoringDAO extends AbstractMethodicsDAO implements BoringController {

    // имя таблицы в БД
    static final String TABLE_NAME = "COALM_BORING";

    // поля таблицы (без первичного ключа)
    private final static String[][] FIELDS = {
    	{"VERSION", "integer"},
    	{"WETNESS", "numeric(6,2)"},	// влажность, %
        {"MINERAL", "integer"},	// полезное ископаемое (уголь/сланцы)
        {"POLLCODE", "integer"}	// код загрезняющего вещества
    };

    private SecondTableDAO<Machinetool> toolDao;
    private MineralController mineralDao;
    private MachineTypeController machineTypeDao;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * поля таблицы (без первичного ключа)
	 */
	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

    @Override
    public int getCodeMethodics() {
        return Boring.CODE_METHODICS;
    }

    public List<MachineType> getMachineTypeList() throws DaoException {
        return getMachineTypeController().list();
    }

    public List<Mineral> getMineralList() throws DaoException {
        return getMineralController().list();
    }

    // Created on first request and cached, so later calls share the same DAO.
    public MineralController getMineralController() {
        if(mineralDao == null) {
            mineralDao = new MineralDAO();
        }
        return mineralDao;
    }

    public MachineTypeController getMachineTypeController() {
        if(machineTypeDao == null) {
            machineTypeDao = new MachineTypeDAO();
        }
        return machineTypeDao;
    }

    // Parser for reading several calculations into a list; the single-object variant below instead
    // casts its target to Boring.
    public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
        return new BoringParser(handler, list, null, this);
    }
    public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
        return new BoringParser(handler, null, (Boring)methodics, this);
    }

    protected MethodicHandler createHandler(AbstractMethodics calc) {
        return null;
    }
    
	// Reads only the first row; with no row it returns a fresh Boring marked new, so the caller
	// inserts rather than updates it.
	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs)
			throws SQLException, DaoException {

		Boring result;

		if (rs.next()) {
			result = new Boring(id, rs.getInt("VERSION"));
			result.setWetness(rs.getDouble("WETNESS"));
			result.setMineral(getMineralController().find(rs.getInt("MINERAL"))); // полезное ископаемое (уголь/сланцы)
	        result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));

			// Cleared after all setters have run, so the loaded object counts as stored and
			// unchanged.
			result.resetNew();
			result.resetDirty();
		} else {
			result = new Boring(id);
			result.setNew();
		}
		
		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {

		Boring data = (Boring)methodics;

        insertStatement.setLong(1, data.getID());
		insertStatement.setInt   (2,	data.getVersion());
        insertStatement.setDouble(3,    data.getWetness());
		// A missing mineral aborts the insert with an SQLException before parameters 4 and 5 are
		// bound.
		if(data.getMineral() == null) throw new SQLException("Не выбрана порода угольного месторождения");
    	insertStatement.setInt   (4, 	data.getMineral().getCode());
    	insertStatement.setInt   (5, 	data.getPollCode());
	}
	
	@Override
	protected void updateData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {

		// The version is not rewritten on update; parameter 4 is the ID for the row match.
		Boring data = (Boring)methodics;

        insertStatement.setDouble(1,    data.getWetness());
    	insertStatement.setInt   (2, 	data.getMineral().getCode());
    	insertStatement.setInt   (3, 	data.getPollCode());

        insertStatement.setLong  (4,    data.getID());
	}

	// Created lazily; the base class uses it for the machine tool rows of each calculation.
	@Override
	protected SecondTableDAO<Machinetool> getSecondDAO() {
		if (toolDao == null)
			toolDao = new MachinetoolDAO();
        return toolDao;
	}

}
