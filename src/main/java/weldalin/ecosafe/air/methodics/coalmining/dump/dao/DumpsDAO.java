/*
 * Stateless EJB, exposed remotely as DumpsController, that persists the Dumps header of version,
 * snow days and rain hours in COALM_DUMPS, keyed by the methodics id. It hands the per-dump rows
 * to a DumpDAO that it creates lazily. InitData builds one Dumps from the first row of the result
 * set; when there is no row, it returns a new, empty Dumps marked as new. The insert and update
 * statements bind the header columns in different parameter orders. XML import goes through
 * DumpParser, built either to fill a list or to fill one existing Dumps.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dump;
import weldalin.ecosafe.air.methodics.coalmining.dump.DumpParser;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dumps;
import weldalin.ecosafe.air.methodics.coalmining.dump.DumpsController;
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

@Remote(DumpsController.class)
@Stateless
public class DumpsDAO extends AbstractMethodicsDAO implements DumpsController {

	/**
	 * Package-private so DumpDAO can name this table as its master.
	 */
	static final String TABLE_NAME = "COALM_DUMPS";
	
	private static final String[][] FIELDS ={
		{"VERSION", "integer"},//0
		{"SNOWDAY", "smallint"},//1
		{"RAINHOURS", "smallint"},//2
	};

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
		return Dumps.CODE_METHODICS;
	}

	@Override
	protected SecondTableDAO<Dump> getSecondDAO() {
		// Created on first use and then reused by this bean instance through the field below.
		if(dumpDao == null)
			dumpDao = new DumpDAO();
		return dumpDao;
	}
	
	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list){
		// List variant: parsed methodics are added to the given list and no target Dumps is
		// passed.
		return new DumpParser(handler, list, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics methodics) {
		// The cast throws ClassCastException unless the methodics is a Dumps.
		return new DumpParser(handler, null, (Dumps) methodics, this);
	}
	
	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs) throws SQLException, DaoException {
		Dumps result;
		// Only the first row is read; any further rows are ignored.
		if(rs.next()){
			result = new Dumps(id, rs.getInt("VERSION"));
			result.setSnowDay(rs.getInt("SNOWDAY"));
			result.setRainHours(rs.getInt("RAINHOURS"));
			// The flags are cleared after the setters so a freshly loaded object counts as already
			// stored and unchanged.
			result.resetNew();
			result.resetDirty();
		} else {
			// No stored row: the object is built without a version and flagged new, so it is a
			// candidate for insert.
			result = new Dumps(id);
			result.setNew();
		}
						
		return result;
	}
	
	@Override
	protected void insertData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {
		Dumps data = (Dumps) methodics;
		// The insert order of id, version, snow day and rain hours follows FIELDS, with the id in
		// front.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		insertStatement.setInt(3, data.getSnowDay());
		insertStatement.setInt(4, data.getRainHours());
	}
	
	@Override
	protected void updateData(PreparedStatement updateStatement, IMethodics methodics) throws SQLException {
		Dumps data = (Dumps) methodics;
		updateStatement.setInt(1, data.getSnowDay());
		updateStatement.setInt(2, data.getRainHours());
		// The id is the last parameter here, for the key condition, and the version is not
		// rewritten on update.
		updateStatement.setLong(3, data.getID());
	}
	
	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}
	
	private DumpDAO dumpDao;
}
