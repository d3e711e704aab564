/*
 * Maps each Dump to and from one row of the COALM_DUMP child table, whose master table is
 * DumpsDAO's COALM_DUMPS. insertData writes the Dump's fields into statement parameters 3 to 9, in
 * the order of FIELDS, and leaves parameters 1 and 2 unset. resultSetToData rebuilds a Dump by
 * reading the same columns by name. The time-forming enum is stored by its ordinal and the
 * pollutant by its code.
 */
package weldalin.ecosafe.air.methodics.coalmining.dump.dao;

import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.dump.Dump;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DumpDAO extends SecondTableDAO<Dump> {

	private static final String TABLE_NAME = "COALM_DUMP";

	/**
	 * Entry i binds insert parameter i+3; for example AREA at index 1 goes to parameter 4, so
	 * reordering this array requires renumbering insertData.
	 */
	private static final String[][] FIELDS = {
		{"TIMEFORMING", "integer"},//0
		{"AREA", "double precision"},//1
		{"WETNESS", "double precision"},//2
		{"WINDSPEED", "double precision"},//3
		{"DUSTSUPR", "double precision"},//4
		{"POLLCODE", "smallint"},//5
		{"NAME", "varchar(100)"},//6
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
	protected String getMasterTable() {
		return DumpsDAO.TABLE_NAME;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, Dump data)
			throws SQLException {
		// Stored as the enum ordinal, so reordering or inserting TimeForming constants changes the
		// meaning of rows already saved.
		insertStatement.setInt(3, data.getTimeForming().ordinal());
		insertStatement.setDouble(4, data.getArea());
		insertStatement.setDouble(5, data.getWetness());
		insertStatement.setDouble(6, data.getWindSpeed());
		insertStatement.setDouble(7, data.getDustSuppress());
		// A missing pollutant is written as code 0.
		insertStatement.setInt(8, data.getPollutant() == null ? 0 : data.getPollutant().getCode());
		insertStatement.setString(9, data.getName());
	}

	@Override
	protected Dump resultSetToData(ResultSet rs) throws SQLException, DaoException {
		Dump result = new Dump();
		// values()[n] throws ArrayIndexOutOfBoundsException if the stored ordinal is not below the
		// number of TimeForming constants.
		result.setTimeForming(Dump.TimeForming.values()[rs.getInt("TIMEFORMING")]);
		result.setArea(rs.getDouble("AREA"));
		result.setWetness(rs.getDouble("WETNESS"));
		result.setWindSpeed(rs.getDouble("WINDSPEED"));
		result.setDustSuppress(rs.getDouble("DUSTSUPR"));
		result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
		result.setName(rs.getString("NAME"));
		return result;
	}
}
