/*
 * Maps Machinetool rows of the COALM_MACHINETOOL table, a child of COALM_BORING, to and from JDBC
 * on top of SecondTableDAO. insertData fills only parameters 3 to 7. resultSetToData reads the
 * same five columns back by name. The machine kind is stored as its integer code and, on read, is
 * resolved into an object through a MachineTypeDAO that is created on first use. Dust suppression
 * is stored as an enum ordinal.
 */
package weldalin.ecosafe.air.methodics.coalmining.boring.dao;

import weldalin.ecosafe.air.methodics.coalmining.boring.MachineTypeController;
import weldalin.ecosafe.air.methodics.coalmining.boring.Machinetool;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MachinetoolDAO extends SecondTableDAO<Machinetool> {

	private static final String TABLE_NAME = "COALM_MACHINETOOL";

	private static final String[][] FIELDS = {
			{"QUANTITY", "integer"},
			{"KIND", "integer"},
			{"DUSTSUPR", "integer"},
			{"HOURYEAR", "numeric(6,1)"},
			{"QUANTITYH", "integer"}
	};
	private MachineTypeController machineTypeController;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * The MachineTypeDAO is created on the first call and kept in the field, so every later read
	 * reuses one lookup object.
	 */
	protected MachineTypeController getMachineTypeController() {
		if (machineTypeController == null) {
			machineTypeController = new MachineTypeDAO();
		}
		return machineTypeController;
	}

	@Override
	protected String getMasterTable() {
		return "COALM_BORING";
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, Machinetool data) throws SQLException {
		insertStatement.setInt(3, data.getCount());
		// A missing kind is stored as code 0, and reading that row back passes 0 to find.
		insertStatement.setInt(4, data.getKind() == null ? 0 : data.getKind().getCode());
		// Only the ordinal is persisted, so reordering DustSuppression constants silently changes
		// the meaning of stored rows.
		insertStatement.setInt(5, data.getDustSupr().ordinal());
		insertStatement.setDouble(6, data.getHourYear());
		insertStatement.setInt(7, data.getCountHour());
	}

	@Override
	protected Machinetool resultSetToData(ResultSet rs) throws SQLException, DaoException {
		Machinetool result = new Machinetool();
		result.setCount(rs.getInt("QUANTITY"));
		// The stored ordinal indexes values() directly; a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		result.setDustSupr(Machinetool.DustSuppression.values()[rs.getInt("DUSTSUPR")]);
		result.setKind(getMachineTypeController().find(rs.getInt("KIND")));
		result.setHourYear(rs.getDouble("HOURYEAR"));
		result.setCountHour(rs.getInt("QUANTITYH"));
		return result;
	}

}
