/*
 * A stateless EJB, exposed remotely through DepotsController, that keeps the Depots methodology in
 * the master table COALM_DEPOTS (version, snow days and rain hours). It hands the list of Depot
 * rows to a DepotDAO. It also creates DepotParser instances that read the methodology from XML,
 * either into a caller's list or into one existing Depots.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depot;
import weldalin.ecosafe.air.methodics.coalmining.depot.DepotParser;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depots;
import weldalin.ecosafe.air.methodics.coalmining.depot.DepotsController;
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

@Remote(DepotsController.class)
@Stateless
public class DepotsDAO extends AbstractMethodicsDAO implements DepotsController {

	/** Таблица данных в БД */
	static final String TABLE_NAME = "COALM_DEPOTS";

	/** Поля таблицы данных в БД */
	private static final String[][] FIELDS = new String[][] {
			{"VERSION", "integer"},
			{"SNOWDAY", "smallint"},
			{"RAINHOURS", "smallint"}
	};
	
	/**
	 * Created on first use by getSecondDAO and kept for the life of this bean instance.
	 */
	private DepotDAO depotDao;

	@Override 
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override 
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	/** Код методики */
	@Override
	public int getCodeMethodics() {
		return Depots.CODE_METHODICS;
	}

    @Override
    protected SecondTableDAO<Depot> getSecondDAO() {
    	if(depotDao == null) {
    		depotDao = new DepotDAO();
    	}
        return depotDao;
    }
	
	/**
	 * List mode: the parser builds a new Depots for each depots element and adds it to the list.
	 */
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		return new DepotParser(handler, list, null, this);
	}

	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// Single mode: the methodics must be a Depots, otherwise a ClassCastException is thrown.
		// The parser clears and refills its depot list.
		return new DepotParser(handler, null, (Depots)methodics, this);
	}
	
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		AbstractMethodics result;
		// Only the first row of the result set is read.
		if (rs.next()) {
			result = new Depots(id, rs.getInt("VERSION"));
			((Depots)result).setSnowDay(rs.getInt("SNOWDAY"));
			((Depots)result).setRainHours(rs.getInt("RAINHOURS"));
			// The Depots setters mark the object dirty whenever a value changes. Resetting new and
			// dirty must therefore follow them, so that a freshly loaded object counts as
			// unchanged.
			result.resetNew();
			result.resetDirty();
		} else {
			// With no row, an empty Depots with this id is returned and flagged as new.
			result = new Depots(id);
			result.setNew();
		}
		return result;
	}
	
	@Override
	protected void insertData(PreparedStatement insertStatement, IMethodics p)
			throws SQLException {
		Depots data = (Depots)p;
		// Parameters are bound in the order ID, version, snow days, rain hours.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		insertStatement.setInt(3, data.getSnowDay());
		insertStatement.setInt(4, data.getRainHours());
	}

	@Override
	protected void updateData(PreparedStatement updateStatement,
			IMethodics p) throws SQLException {
		Depots data = (Depots)p;
		updateStatement.setInt(1, data.getSnowDay());
		updateStatement.setInt(2, data.getRainHours());
		// The ID is bound last, at position 3, after the two updated values. This method does not
		// write the version.
		updateStatement.setLong(3, data.getID());
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}
}
