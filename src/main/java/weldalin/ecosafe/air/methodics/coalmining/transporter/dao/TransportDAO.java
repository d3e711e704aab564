/*
 * Maps each Transport conveyor row to the child table COALM_TRANSPORTERS, linked to the master
 * COALM_TRANSPORTER table of TransporterDAO. FIELDS declares the columns, resultSetToData reads a
 * row into a new Transport, and insertData binds the values in the same column order.
 */
package weldalin.ecosafe.air.methodics.coalmining.transporter.dao;

import weldalin.ecosafe.air.methodics.coalmining.Protection;
import weldalin.ecosafe.air.methodics.coalmining.transporter.Transport;
import weldalin.ecosafe.air.methodics.dao.SecondTableDAO;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO
 */

public class TransportDAO extends SecondTableDAO<Transport> {

	/**
	 * ИмяТаблицы
	 */
	private static final String TABLE_NAME = "COALM_TRANSPORTERS";

	/**
	 *  (Название поля, тип);
	 */
	private static final String[][] FIELDS = {
		{"KIND", "varchar(100)"},
        {"LEN", "double precision"},
        {"WIDTH", "double precision"},
        {"HOURSALL", "integer"},
        {"COUNTE", "integer"},
        {"SPEED", "double precision"},
        {"PROTECTION", "integer"},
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
		return TransporterDAO.TABLE_NAME;
	}

	@Override
	protected Transport resultSetToData( ResultSet rs) throws SQLException, DaoException {
		Transport result = new Transport();

		// JDBC returns null for a NULL KIND, which toXML then omits.
		result.setKind( rs.getString("KIND") );
 		result.setLength( rs.getDouble("LEN") );
        result.setWidth( rs.getDouble("WIDTH") );
        result.setHoursAll( rs.getInt("HOURSALL") );
        result.setCount( rs.getInt("COUNTE") );
        result.setSpeed( rs.getDouble("SPEED") );
        // A NULL PROTECTION reads as 0 through getInt and becomes the first Protection constant;
        // an out-of-range stored number throws ArrayIndexOutOfBoundsException.
        result.setProtection( Protection.values()[rs.getInt("PROTECTION")] );

		return result;
	}

	@Override
	protected void insertData(PreparedStatement insertStatement, Transport data) throws SQLException {
		// Binding starts at index 3, so the first two placeholders are not set here; indexes 3 to
		// 9 follow FIELDS in order, and the protection is written as its ordinal.
		insertStatement.setString(3, data.getKind() );
		insertStatement.setDouble(4, data.getLength() );
		insertStatement.setDouble(5, data.getWidth() );
		insertStatement.setInt(6, data.getHoursAll() );
        insertStatement.setInt(7, data.getCount() );
        insertStatement.setDouble(8, data.getSpeed());
        insertStatement.setInt(9, data.getProtection().ordinal() );
	}

}

// End of TransportDAO.java
