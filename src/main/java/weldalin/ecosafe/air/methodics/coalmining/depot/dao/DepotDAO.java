/*
 * Maps each Depot to one row of the child table COALM_DEPOT, whose master is the COALM_DEPOTS
 * table of DepotsDAO. It supplies SecondTableDAO with the table name, the column list and the
 * master table, and converts one Depot to or from a row.
 */
package weldalin.ecosafe.air.methodics.coalmining.depot.dao;

import weldalin.ecosafe.air.methodics.coalmining.DustPollutants;
import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.depot.Depot;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DepotDAO extends SecondTableDAO<Depot> {

	/** Таблица данных в БД */
	private static final String TABLE_NAME = "COALM_DEPOT";

	/** Поля таблицы данных в БД */
	private static final String[][] FIELDS = new String[][] {
		{"NAME", "varchar(100)"},
		{"AREA", "double precision"}, 
		{"WETNESS", "double precision"},
		{"WINDSPEED", "double precision"},
		{"PROTECTION", "smallint"},
		{"DUSTSUPR", "double precision"},
		{"POLLCODE", "smallint"}};
	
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
		return DepotsDAO.TABLE_NAME;
	}
	
	@Override
	protected void insertData(PreparedStatement insertStatement,
			Depot data) throws SQLException {
		// Only parameters 3 to 9 are bound here, in the same order as FIELDS. Positions 1 and 2
		// are not set by this method.
		insertStatement.setString(3, data.getName());
		insertStatement.setDouble(4, data.getArea());
		insertStatement.setDouble(5, data.getWetness());
		insertStatement.setDouble(6, data.getWindSpeed());
		// Protection is stored as its enum ordinal and read back through Protection.values(), so
		// reordering the enum constants changes what existing rows mean.
		insertStatement.setInt(7, data.getProtection().ordinal());
		insertStatement.setDouble(8, data.getDustSuppress());
		// A Depot with no pollutant is saved with code 0.
		insertStatement.setInt(9, data.getPollutant() == null ? 0 : data.getPollutant().getCode());
	}

	@Override
	protected Depot resultSetToData(ResultSet rs) throws SQLException, DaoException {
		Depot result = new Depot();
		result.setName(rs.getString("NAME"));
		// JDBC getDouble returns 0 for SQL NULL, so an empty numeric column loads as 0.
		result.setArea(rs.getDouble("AREA"));
		result.setWetness(rs.getDouble("WETNESS"));
		result.setWindSpeed(rs.getDouble("WINDSPEED"));
		result.setProtection(Protection.values()[rs.getInt("PROTECTION")]);
		// The stored value passes through the setter again, which clamps it to 0..1.
		result.setDustSuppress(rs.getDouble("DUSTSUPR"));
		result.setPollutant(DustPollutants.getPollutant(rs.getInt("POLLCODE")));
		return result;
	}
}
