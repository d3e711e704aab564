/*
 * A stateless remote bean that saves a DumpFireRips record in COALM_DUMPFIRERIPS: a version, an
 * amount, a coal amount and coal losses, beside the ID. Its DumpFire entries go to a lazily
 * created DumpFireRipDAO as the second table. InitData turns a lookup result into either a loaded
 * record or a new one. insertData and updateData bind the record's columns in fixed parameter
 * positions. XML import uses the same DumpFireRipParser as the pits bean, and coal types come from
 * a lazily created CoalPropertyDAO. TABLE_NAME is package-visible so that DumpFireRipDAO can name
 * it as its master.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicHandler;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRipParser;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFireRips;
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
public class DumpFireRipsDAO extends AbstractMethodicsDAO implements DumpFiresController {

	static final String TABLE_NAME = "COALM_DUMPFIRERIPS";

	/**
	 * insertData binds these columns at positions 2–5, after the ID. updateData binds them at 1–3,
	 * leaving VERSION out. Keep the order in step with both methods.
	 */
	private static final String[][] FIELDS = { { "VERSION", "integer" }, { "AMOUNT", "integer" }, {"COALAMOUNT", "integer"}, 
		{"LOSSESCOAL", "double precision"} };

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
		return DumpFireRips.CODE_METHODICS;
	}

	
	private DumpFireDAO dumpDao;

	@Override
	protected SecondTableDAO<DumpFire> getSecondDAO() {
		// Created on first use and reused for the life of this bean instance.
		if (dumpDao == null)
			dumpDao = new DumpFireRipDAO();
		return dumpDao;
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler,
			List<IMethodics> list) {
		// The list variant passes no single target object, so parsed results go into the given
		// list.
		return new DumpFireRipParser(handler, list, null, this);
	}

	@Override
	public XMLParser createParser(XMLReaderHandler handler, IMethodics rips) {
		return new DumpFireRipParser(handler, null, (DumpFireRips)rips, this);
	}

	@Override
	protected MethodicHandler createHandler(AbstractMethodics calc) {
		return null;
	}

	@Override
	protected AbstractMethodics InitData(long id, ResultSet rs)
			throws SQLException, DaoException {
		DumpFireRips result;
		// An existing row fills version, amount, coal amount and losses, then clears the new and
		// dirty flags so the record counts as unchanged. No row yields a fresh record for this id,
		// marked new.
		if (rs.next()) {
			result = new DumpFireRips(id, rs.getInt("VERSION"));
			result.setAmount(rs.getInt("AMOUNT"));
			result.setCoalAmount(rs.getInt("COALAMOUNT"));
			result.setLossesCoal(rs.getDouble("LOSSESCOAL"));
			result.resetNew();
			result.resetDirty();
		} else {
			result = new DumpFireRips(id);
			result.setNew();
		}
		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement,
			IMethodics methodics) throws SQLException {
		DumpFireRips data = (DumpFireRips)methodics;
		// The ID goes first, followed by the field columns in declared order.
		insertStatement.setLong(1, data.getID());
		insertStatement.setInt(2, data.getVersion());
		insertStatement.setInt(3, data.getAmount());
		insertStatement.setInt(4, data.getCoalAmount());
		insertStatement.setDouble(5, data.getLossesCoal());
	}

	@Override
	protected void updateData(PreparedStatement updateStatement,
			IMethodics methodics) throws SQLException {
		DumpFireRips data = (DumpFireRips)methodics;
		// VERSION is not updated. The ID at position 4 comes after the three changed columns.
		updateStatement.setInt(1, data.getAmount());
		updateStatement.setInt(2, data.getCoalAmount());
		updateStatement.setDouble(3, data.getLossesCoal());
		updateStatement.setLong(4, data.getID());
		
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
