/*
 * Maps one detail row of a bulldozer calculation to and from the COALM_BULLDOZER table. The row
 * holds a bulldozer kind with its hours, total hours, count and cycle time. Its master table is
 * the one named by BulldozersDAO. The kind is stored as its integer code and turned back into a
 * BulldozerKind through a lazily built BulldozerKindDAO, which keeps its own cache of kinds.
 */
package weldalin.ecosafe.air.methodics.coalmining.bulldozer.dao;

import weldalin.ecosafe.air.methodics.coalmining.bulldozer.Bulldozer;
import weldalin.ecosafe.air.methodics.coalmining.bulldozer.BulldozerKindController;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BulldozerDAO extends SecondTableDAO<Bulldozer> {
	private static final String TABLE_NAME = "COALM_BULLDOZER";
	private static final String FIELDS[][] = new String[][]{
		{"KIND", "integer"},
		{"HOURS", " integer"},	
		{"HOURSALL", "integer"},	
		{"COUNTE", "integer"},
		{"CYCLETIME", "smallint"}
	};
	private BulldozerKindController bulldozerKindController;
		
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}
	
	/**
	 * Created on first use. Each BulldozerDAO has its own instance, so its kind cache fills
	 * independently of the one BulldozersDAO holds.
	 */
	protected BulldozerKindController getBulldozerKindController() {
		if (bulldozerKindController == null) {
			bulldozerKindController = new BulldozerKindDAO();
		}
		return bulldozerKindController;
	}

	@Override
	protected String getMasterTable() {
		return BulldozersDAO.TABLE_NAME;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, Bulldozer data) throws SQLException {
		// A missing kind is stored as code 0. On reading, find(0) returns null unless a kind with
		// code 0 exists, so a null kind reads back as null only in that case.
		int excavkind = data.getKind() == null ? 0 : data.getKind().getCode();
		// Fills parameters 3 to 7 in FIELDS order; this method leaves positions 1 and 2 unset.
		insertStatement.setInt(3, excavkind);
		insertStatement.setInt(4, data.getHours());
		insertStatement.setInt(5, data.getHoursAll());
		insertStatement.setInt(6, data.getCount());
		insertStatement.setInt(7, data.getCycleTime());
	}

	@Override
	protected Bulldozer resultSetToData(ResultSet rs) throws SQLException,
			DaoException {
		Bulldozer result = new Bulldozer();
		// The int code is autoboxed to Integer, which find casts back; a kind already cached is
		// returned without a query.
		result.setKind(getBulldozerKindController().find(rs.getInt("KIND"))); 
		result.setHoursAll(rs.getInt("HOURSALL")); 
		result.setHours(rs.getInt("HOURS")); 
		result.setCount(rs.getInt("COUNTE")); 
		result.setCycleTime(rs.getInt("CYCLETIME")); 
		return result;
	}

}
