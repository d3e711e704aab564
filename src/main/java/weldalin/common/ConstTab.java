/*
 * Reads a single VAL from the CONST table by numeric ID, as a string or an integer, using a
 * connection from DAOFactory. Any exception is printed and null is returned.
 */
package weldalin.common;

import weldalin.common.dao.jdbc.DAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConstTab {

	private Connection getConnection() throws Exception {
		return DAOFactory.getInstance().getDbSource().getConnection();
	}

	public String getString(Integer id) {
		try {
			// The id is appended as decimal text, so a null id throws and the method returns null.
			PreparedStatement stat = getConnection().prepareStatement(
					"select VAL from CONST where ID = " + id.toString());
			ResultSet rs = stat.executeQuery();
			if (rs == null)
				return null;
			// Only the first row is read. With no matching row, the read throws and the method
			// returns null.
			rs.next();
			return rs.getString(1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public Integer getInteger(Integer id) {
		try {
			PreparedStatement stat = getConnection().prepareStatement(
					"select VAL from CONST where ID = " + id.toString());
			ResultSet rs = stat.executeQuery();
			if (rs == null)
				return null;
			rs.next();
			// A SQL NULL value is returned as 0 by JDBC getInt.
			return rs.getInt(1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
