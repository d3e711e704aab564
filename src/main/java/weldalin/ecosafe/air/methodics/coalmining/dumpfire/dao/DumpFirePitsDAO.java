/*
 * A stateless remote bean that saves a DumpFirePits record in COALM_DUMPFIREPITS, with a single
 * VERSION column beside the ID. Its list of DumpFire entries goes to a lazily created
 * DumpFirePitDAO as the second table. It also builds DumpFireRipParser instances for XML import
 * and hands out a lazily created coal property controller. TABLE_NAME is package-visible so that
 * DumpFirePitDAO can name it as its master table.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFirePits;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRipParser;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFiresController;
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
@Remote(DumpFiresController.class)
public class DumpFirePitsDAO extends AbstractMethodicsDAO implements DumpFiresController {

	static final String TABLE_NAME = "COALM_DUMPFIREPITS";

	private static final String[][] FIELDS = { { "VERSION", "integer" } };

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
		return DumpFirePits.CODE_METHODICS;
	}

	private DumpFireDAO dumpDao;

	@Override
	protected SecondTableDAO<DumpFire> getSecondDAO() {
		// Created on first use and kept for the life of this bean instance.
		if (dumpDao == null)
			dumpDao = new DumpFirePitDAO();
		return dumpDao;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, List<IMethodics> list) {
		// The list variant passes no single target object, so parsed results go into the given
		// list.
		return new DumpFireRipParser(handler, list, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics pits) {
		return new DumpFireRipParser(handler, null, (DumpFirePits) pits, this);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs)
			throws SQLException, DaoException {
		DumpFirePits result;
		// An existing row yields a record with its stored version, marked neither new nor dirty.
		// No row yields a fresh record for this id, marked new.
		if (rs.next()) {
			result = new DumpFirePits(id, rs.getInt("VERSION"));
			result.resetNew();
			result.resetDirty();
		} else {
			result = new DumpFirePits(id);
			result.setNew();
		}
		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {
		DumpFirePits data = (DumpFirePits) methodics;
		// The ID is bound first, then VERSION as the only field column.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
	}

	/**
	 * No columns are bound, so VERSION is written only on insert.
	 */
	@Override
	protected void updateData(PreparedStatement updateStatement,
			IMethodics methodics) throws SQLException {
	}

	private CoalPropertyController coalPropertyController;

	@Override
	public CoalPropertyController getCoalPropertyController() {
		// Each bean instance has its own CoalPropertyDAO and therefore its own coal cache.
		if (coalPropertyController == null)
			coalPropertyController = new CoalPropertyDAO();
		return coalPropertyController;
	}
}
