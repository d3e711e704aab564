/*
 * Reads and removes the meteorological characteristics of an enterprise in table METRHAR and moves
 * them to a new enterprise code. The key is KODP alone, so each enterprise has at most one row.
 * getMeteoChar maps that row's columns onto a MeteoChar, and delete and changeNuCode leave the
 * commit to their caller.
 */
package weldalin.ecosafe.meteochar.dao;

import weldalin.common.WeldalinException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.meteochar.MeteoChar;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Импорт метеохарактеристик из базы ЭКОЛОГ
 *
 */
public class OldMeteoCharDAO extends AbstractDao {
	static final String TABLE_NAME = "METRHAR";
	
	private static final String[][] PK_FIELDS = {
		{"KODP", "varchar(20)"}
	};
	
	/**
	 * Column names and SQL types that AbstractDao uses to build statements; getMeteoChar also
	 * reads these columns by name, so a renamed column must change in both places.
	 */
	private static final String[][] FIELDS = {
		{"KFSTR", "smallint"},
		{"KFREL", "NUMERIC(3,1)"},
		{"TEMAX", "NUMERIC(6,1)"},
		{"TEMIN", "NUMERIC(6,1)"},
		{"VETS",  "smallint"},
		{"VETSV", "smallint"},
		{"VETV",  "smallint"},
		{"VETUV", "smallint"},
		{"VETU",  "smallint"},
		{"VETUZ", "smallint"},
		{"VETZ",  "smallint"},
		{"VETSZ", "smallint"},
		{"SKV",   "NUMERIC(9,5)"}
	};

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}


	public MeteoChar getMeteoChar(String nuCode) throws WeldalinException {
		MeteoChar meteoChar = new MeteoChar();
		try {
			// The select statement takes the enterprise code as its only parameter.
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				stat.setString(1, nuCode);
				ResultSet rs = executeQuery(stat);
				
				// если такая запись в базе существует,
				// то вытаскиваем метеохарактеристики
				if (rs.next()) {
					meteoChar.setKfRelief(rs.getFloat("KFREL"));
					meteoChar.setKfStrat( rs.getInt("KFSTR"));
					meteoChar.setTemperatureMax(rs.getFloat("TEMAX"));
					meteoChar.setTemperatureMin(rs.getFloat("TEMIN"));
					// Wind columns follow compass letters as the setters show: VETS north, VETV
					// east, VETU south and VETZ west, with combined letters for diagonals, such as
					// VETSV for north-east.
					meteoChar.setWindEast(rs.getInt("VETV"));
					meteoChar.setWindNorth(rs.getInt("VETS"));
					meteoChar.setWindNorthEast(rs.getInt("VETSV"));
					meteoChar.setWindNorthWest(rs.getInt("VETSZ"));
					meteoChar.setWindSouth(rs.getInt("VETU"));
					meteoChar.setWindSouthEast(rs.getInt("VETUV"));
					meteoChar.setWindSouthWest(rs.getInt("VETUZ"));
					meteoChar.setWindWest(rs.getInt("VETZ"));
					meteoChar.setWindSpeed(rs.getFloat("SKV"));
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

		return meteoChar;
	}
	
	/** удаляем мет.хар-ки из базы для данного предприятия 
	 * @throws WeldalinException */
	void delete(String nuCode) throws WeldalinException {
		try {
			// Deletes by the primary key, so only this enterprise's row is removed, and nothing is
			// committed here.
			PreparedStatement stat = prepareStatement(getDeleteSql());
			try {
				stat.setString(1, nuCode);
				executeUpdate(stat);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} 
	}

	
	void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			// Rewrites the key of the enterprise's row from the old code to the new one, and the
			// caller must commit.
			PreparedStatement stat = prepareStatement("update "+getTableName()+" set KODP=? where KODP=?");
			try {
				stat.setString(1, newCode);
				stat.setString(2, oldCode);
				executeUpdate(stat);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} 
	}

}
