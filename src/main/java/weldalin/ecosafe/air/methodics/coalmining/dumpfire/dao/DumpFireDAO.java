/*
 * Maps one dump fire entry (name, time-after-work category, amount, coal type, fire time and coal
 * percent) between a detail table row and a DumpFire object. Subclasses choose the detail table
 * and its master. The coal is stored only as its code and resolved through a CoalPropertyDAO that
 * each instance creates lazily.
 */
package weldalin.ecosafe.air.methodics.coalmining.dumpfire.dao;

import weldalin.ecosafe.air.methodics.coalmining.dumpfire.CoalPropertyController;
import weldalin.ecosafe.air.methodics.coalmining.dumpfire.DumpFire;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class DumpFireDAO extends SecondTableDAO<DumpFire> {

	private static final String[][] FIELDS = { { "NAME", "varchar(100)" }, { "TIMEAFTERWORK", "integer" },
			{ "AMOUNT", "integer" }, { "COAL", "integer" }, { "FIRETIME", "smallint" },
			{ "COALPERCENT", "double precision" } };

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement,
			DumpFire data) throws SQLException {
		// Only positions 3–8 are filled here. The first two parameters are not set by this method.
		insertStatement.setString(3, data.getName());
		// The enum is stored by ordinal. Reordering TimeAfterWorking constants changes the meaning
		// of saved rows.
		insertStatement.setInt(4, data.getTimeAfterWorking().ordinal());
		insertStatement.setInt(5, data.getAmount());
		// A missing coal is saved as code 0.
		insertStatement.setInt(6, data.getCoal() == null ? 0 : data.getCoal().getCode());
		insertStatement.setInt(7, data.getFireTime());
		insertStatement.setDouble(8, data.getCoalPercent());
	}

	@Override
	protected DumpFire resultSetToData(ResultSet rs) throws SQLException,
			DaoException {
		DumpFire result = new DumpFire();
		result.setName(rs.getString("NAME"));
		// A stored value outside the enum's range throws ArrayIndexOutOfBoundsException.
		result.setTimeAfterWorking(DumpFire.TimeAfterWorking.values()[rs.getInt("TIMEAFTERWORK")]);
		result.setAmount(rs.getInt("AMOUNT"));
		// Code 0 comes back as null unless a coal row with code 0 exists.
		result.setCoal(getCoalPropertyController().find(rs.getInt("COAL")));
		result.setFireTime(rs.getInt("FIRETIME"));
		result.setCoalPercent(rs.getDouble("COALPERCENT"));
		return result;
	}

	private CoalPropertyController coalPropertyController;

	protected CoalPropertyController getCoalPropertyController() {
		if (coalPropertyController == null)
			coalPropertyController = new CoalPropertyDAO();
		return coalPropertyController;
	}

}
