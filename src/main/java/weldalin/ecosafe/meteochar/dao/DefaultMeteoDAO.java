/*
 * Reads default meteorological parameters per region from DEFMETEO: KFSTR, a temperature range,
 * UTM zone, wind speed and eight directional wind values. getMeteoParams returns the entry whose
 * REGION is the longest prefix of the requested code. When nothing matches, it runs the bundled
 * defmeteo.sql script, commits and loads once more. getRegions lists the regions assigned to one
 * UTM zone.
 */
package weldalin.ecosafe.meteochar.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.ecosafe.meteochar.DefaultMeteo;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultMeteoDAO extends AbstractDao{
    private final String TABLE_NAME = "DEFMETEO";
    
	  private final String[][] PK_FIELDS = { 
	     { "REGION", 		"VARCHAR(18)" }
	  };
	  private final String[][] FIELDS = {	
			 {"KFSTR", "SMALLINT"},
			 {"TEMPMAX", "NUMERIC(6,1)"},
			 {"TEMPMIN", "NUMERIC(6,1)"},
			 {"UTMZONE", "SMALLINT"},
			 {"WINDSPEED", "NUMERIC(7,2)"},
			 {"WINDN", "smallint"},
			 {"WINDNE", "smallint"},
			 {"WINDE", "smallint"},
			 {"WINDSE", "smallint"},
			 {"WINDS", "smallint"},
			 {"WINDSW", "smallint"},
			 {"WINDW", "smallint"},
			 {"WINDNW", "smallint"},
	  };
	  
	  
	  protected String[][] getFieldsList() {
		 return FIELDS;
	  }
	
	  protected String[][] getPkFieldsList() {
	     return PK_FIELDS;
	  }
	  
	  protected String getTableName() {
	     return TABLE_NAME;
	  }

	  protected void executeScript() throws DaoException {
		// Loads the script from the classpath resource under this package's scripts folder and
		// runs it on this DAO's connection.
		URL url = getClass().getResource("/weldalin/ecosafe/meteochar/dao/scripts/defmeteo.sql");
		DAOFactory.execScript(getConnection(), url, null);
	  }
	  
	  
	  public DefaultMeteo getMeteoParams(String region) throws DaoException{
		DefaultMeteo defMeteo = loadMeteoParams(region);
		// A miss runs the seed script and a second load, and a second miss also returns null. An
		// SQLException in this block is printed rather than thrown, and null is then returned.
		if (defMeteo == null){
			try {
				executeScript();
				commit();
				defMeteo = loadMeteoParams(region);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return defMeteo;
	 }

	public DefaultMeteo loadMeteoParams(String region)
			throws DaoException {
		try {
			// Matches rows whose REGION is a prefix of the given code, and DESC puts the longest
			// prefix first. For example, for "0102" with rows "01" and "0102", both match and
			// "0102" is read; only the first row is used.
			PreparedStatement stat = prepareStatement(getSelectAllSql() + " WHERE ? LIKE REGION || '%' ORDER BY REGION DESC");
			try{
				stat.setString(1, region);
				ResultSet rs = executeQuery(stat);
				if (rs.next()){
					DefaultMeteo meteo = new DefaultMeteo(rs.getString("REGION"));
					meteo.setKfStrat(rs.getInt("KFSTR"));
					meteo.setTemperatureMax(rs.getFloat("TEMPMAX"));
					meteo.setTemperatureMin(rs.getFloat("TEMPMIN"));					
					meteo.setWindSpeed(rs.getFloat("WINDSPEED"));
					meteo.setUtmZone(rs.getInt("UTMZONE"));
					meteo.setWindEast(rs.getInt("WINDE"));
					meteo.setWindNorth(rs.getInt("WINDN"));
					meteo.setWindNorthEast(rs.getInt("WINDNE"));
					meteo.setWindNorthWest(rs.getInt("WINDNW"));
					meteo.setWindSouth(rs.getInt("WINDS"));
					meteo.setWindSouthEast(rs.getInt("WINDSE"));
					meteo.setWindSouthWest(rs.getInt("WINDSW"));
					meteo.setWindWest(rs.getInt("WINDW"));
					return meteo;
				}
			} finally {
				stat.close();
			}								
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return null;
	}
	
	/**
	 * Returns the REGION values of the given UTM zone in ascending order, or an empty list if
	 * there are none.
	 */
	public List<String> getRegions(int utmZone) throws DaoException{
		List<String> regions = new ArrayList<String>();
		try {
			PreparedStatement stat = prepareStatement("select REGION from " + getTableName() + " WHERE UTMZONE=? ORDER BY REGION");
			try{
				stat.setInt(1, utmZone);
				ResultSet rs = executeQuery(stat);
				while (rs.next()){
					regions.add(rs.getString(1));
				}
				return regions;
			} finally {
				stat.close();
			}								
		} catch (SQLException e) {
			throw new DaoException(e);
		}		
	}

}
