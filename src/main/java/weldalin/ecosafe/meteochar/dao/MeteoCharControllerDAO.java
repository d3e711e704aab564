/*
 * Stores meteorological characteristics for each nature-user code and region in the METRCHAR
 * table, and background-concentration posts through helper DAOs. Reads fall back to older tables
 * when the current ones hold nothing, and to region defaults when the stratification coefficient
 * is zero. The bean also keeps these tables consistent when a nature-user code is renamed or
 * deleted. It imports and exports Meteo objects: import writes without committing and collects log
 * entries in logList until sendLog() is called. The helper DAOs and the region controller are
 * created lazily on first use and kept in fields of the bean instance.
 */
package weldalin.ecosafe.meteochar.dao;

import weldalin.common.WeldalinException;
import weldalin.common.LogData;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExchangeController;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.meteochar.BackConc;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.DefaultMeteo;
import weldalin.ecosafe.meteochar.Meteo;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.ecosafe.meteochar.MeteoPackage;
import weldalin.ecosafe.meteochar.xml.MeteoCharParser;
import weldalin.ecosafe.natureuser.NatureUserDependence;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(MeteoCharController.class)
public class MeteoCharControllerDAO extends AbstractDao implements MeteoCharController,
	NatureUserDependence, ExchangeController {
	
	/**
	 * Table name returned by getTableName(); the delete and update statements below also build
	 * their SQL from it.
	 */
	static final String TABLE_NAME = "METRCHAR";
	
	/**
	 * Primary-key columns as name and SQL-type pairs; a row is identified by the nature-user code
	 * and region pair.
	 */
	private final static String[][] PK_FIELDS = {
		{"NUCODE", "varchar(20)"},
		{"REG", "varchar(18)"}
	};
	/**
	 * Data columns as name and SQL-type pairs; doSetMeteoChar binds its insert parameters 3 to 15
	 * in this same order.
	 */
	private final static String[][] FIELDS = {
		{"KFSTR", "smallint"},
		{"KFREL", "NUMERIC(3,1)"},
		{"TEMPMAX", "NUMERIC(6,1)"},
		{"TEMPMIN", "NUMERIC(6,1)"},
		{"WINDN", "smallint"},
		{"WINDNE", "smallint"},
		{"WINDE", "smallint"},
		{"WINDSE", "smallint"},
		{"WINDS", "smallint"},
		{"WINDSW", "smallint"},
		{"WINDW", "smallint"},
		{"WINDNW", "smallint"},
		{"WINDSPEED", "NUMERIC(9,5)"}
	};

	/**
	 * Helper DAOs built lazily by the getters below; they are null until first requested.
	 */
	private BackConcPostDAO backConcPostDAO;
	private OldBackConcDAO oldBackConcDAO; 
	private OldMeteoCharDAO oldMeteoCharDAO; 
	private RegionController regionController;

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
	
	private BackConcPostDAO getBackConcPostDAO() {
		if (backConcPostDAO == null) {
			backConcPostDAO = new BackConcPostDAO();
		}
		return backConcPostDAO;
	}
	
	private OldBackConcDAO getOldBackConcDAO() {
		if (oldBackConcDAO == null) {
			oldBackConcDAO = new OldBackConcDAO();
		}
		return oldBackConcDAO;
	}
	
	private OldMeteoCharDAO getOldMeteoCharDAO() {
		if (oldMeteoCharDAO == null) {
			oldMeteoCharDAO = new OldMeteoCharDAO();
		}
		return oldMeteoCharDAO;
	}
	
	@Override
	public List<BackConcPost> getBackgroundConc(
			String nuCode, String region) throws WeldalinException {
		// When the current posts table has nothing for this pair, the older table's pollutants for
		// the code are wrapped as post number 1, so callers see one post instead of an empty list.
		// The old table is queried by code only, not by region. The add below needs the list
		// returned by getList to be mutable.
		List<BackConcPost> list = getBackConcPostDAO().getList(nuCode, region);
		if (list.size() == 0) {
			List<BackConc> oldList = getOldBackConcDAO().getList(nuCode);
			BackConcPost post = new BackConcPost();
			post.setNumber(1);
			post.setPollList(oldList);
			list.add(post);
		}
		return list;
	}

	@Override
	public void setBackgroundConc(String nuCode, String region, List<BackConcPost> list) 
			throws WeldalinException {
		getBackConcPostDAO().setList(nuCode, region, list);
	}

	@Override
	public DefaultMeteo getDefaultMeteo(String region) throws WeldalinException {
		try {
			// DaoException is wrapped so callers see only WeldalinException.
			return getDefaultMeteoDAO().getMeteoParams(region);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	private DefaultMeteoDAO defaultMeteoDAO;
	private DefaultMeteoDAO getDefaultMeteoDAO() {
		if (defaultMeteoDAO == null) {
			defaultMeteoDAO = new DefaultMeteoDAO();
		}
		return defaultMeteoDAO;
	}

	@Override
	public MeteoChar getMeteoChar(String nuCode, String region) throws WeldalinException {
		MeteoChar meteoChar = new MeteoChar();
		try {
			PreparedStatement stat = prepareStatement(getSelectSql());
			try {
				// A null code is stored and queried as an empty string, matching doSetMeteoChar,
				// so both methods use the same key.
				if (nuCode == null) {
					nuCode = "";
				}
				stat.setString(1, nuCode);
				stat.setString(2, region);
				ResultSet rs = executeQuery(stat);
				if (rs.next()) {
					rsToData(rs, meteoChar);
				} else {
					// No row in METRCHAR means the old table is consulted by code only, ignoring
					// region.
					meteoChar = getOldMeteoCharDAO().getMeteoChar(nuCode);
				}
				// A zero stratification coefficient is treated as unset: the region default
				// replaces it. Temperatures, wind speed and the eight wind directions are replaced
				// only if max temperature, min temperature and speed are all zero. For example, a
				// row with kfStrat 0 and tempMax 25 gets only kfStrat from the default. The relief
				// coefficient is never taken from the default.
				if (meteoChar.getKfStrat() == 0) {
					DefaultMeteo dm = getDefaultMeteo(region);
					if (dm != null) {
						meteoChar.setKfStrat(dm.getKfStrat());
						if (meteoChar.getTemperatureMax() == 0f && meteoChar.getTemperatureMin() == 0f 
								&& meteoChar.getWindSpeed() == 0f) {
							meteoChar.setTemperatureMax(dm.getTemperatureMax());
							meteoChar.setTemperatureMin(dm.getTemperatureMin());
							meteoChar.setWindSpeed(dm.getWindSpeed());
							meteoChar.setWindEast(dm.getWindEast());
							meteoChar.setWindNorth(dm.getWindNorth());
							meteoChar.setWindNorthEast(dm.getWindNorthEast());
							meteoChar.setWindNorthWest(dm.getWindNorthWest());
							meteoChar.setWindSouth(dm.getWindSouth());
							meteoChar.setWindSouthEast(dm.getWindSouthEast());
							meteoChar.setWindSouthWest(dm.getWindSouthWest());
							meteoChar.setWindWest(dm.getWindWest());
						}
					}
				}
			} finally {
				stat.close();
			}
			return meteoChar;
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	/**
	 * Lists stored rows filtered by the task's regions (optionally with child regions) and by its
	 * nature-user code when that is non-empty. No filter gives the whole table. Example: regions
	 * set and code "A" give " where (<region condition>) and NUCODE=?".
	 */
	public List<Meteo> getMeteoCharList(TaskParams params) throws WeldalinException {
		List<Meteo> list = new ArrayList<Meteo>();
		try {
			String regquery = RegionsList.getWhere(params.getRegionCodes(), params.isIncludeChildReg(), "REG");
			String nuquery = params.getNuCode() != null && params.getNuCode().length() > 0 ? 
					"NUCODE=?" : "";
			String where = "";
			if (regquery.length() > 0 || nuquery.length() > 0) {
				if (regquery.length() > 0) {
					if (where.length() > 0) {
						where += " and ";
					}
					where += "(" + regquery + ")";
				}
				if (nuquery.length() > 0) {
					if (where.length() > 0) {
						where += " and ";
					}
					where += nuquery;
				}
				where = " where " + where;
			}
			PreparedStatement stat = prepareStatement(getSelectAllSql() + where);
			try {
				// The code is bound as parameter 1, so this assumes the region condition contains
				// no placeholders of its own.
				if (nuquery.length() > 0) {
					stat.setString(1, params.getNuCode());
				}
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					// Each row carries its own code and region, so the result can be keyed later
					// by getExportPackages.
					Meteo meteo = new Meteo();
					meteo.setNuCode(rs.getString("NUCODE"));
					meteo.setRegion(rs.getString("REG"));
					MeteoChar meteoChar = new MeteoChar();
					rsToData(rs, meteoChar);
					meteo.setMeteoChar(meteoChar);
					list.add(meteo);
				}
				return list;
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Copies every data column into the target by column name, so column order in the select does
	 * not matter. SQL NULLs read as 0 through getFloat and getInt.
	 */
	private void rsToData(ResultSet rs, MeteoChar meteoChar) throws SQLException {
		meteoChar.setKfRelief(rs.getFloat("KFREL"));
		meteoChar.setKfStrat(rs.getInt("KFSTR"));
		meteoChar.setTemperatureMax(rs.getFloat("TEMPMAX"));
		meteoChar.setTemperatureMin(rs.getFloat("TEMPMIN"));
		meteoChar.setWindEast(rs.getInt("WINDE"));
		meteoChar.setWindNorth(rs.getInt("WINDN"));
		meteoChar.setWindNorthEast(rs.getInt("WINDNE"));
		meteoChar.setWindNorthWest(rs.getInt("WINDNW"));
		meteoChar.setWindSouth(rs.getInt("WINDS"));
		meteoChar.setWindSouthEast(rs.getInt("WINDSE"));
		meteoChar.setWindSouthWest(rs.getInt("WINDSW"));
		meteoChar.setWindWest(rs.getInt("WINDW"));
		meteoChar.setWindSpeed(rs.getFloat("WINDSPEED"));
	}

	/**
	 * Public entry point: writes, commits, then sends one log entry. Any failure rolls back the
	 * whole write before rethrowing.
	 */
	@Override
	public void setMeteoChar(
			String nuCode, String region, MeteoChar meteoChar) throws WeldalinException {
		try {
			doSetMeteoChar(nuCode, region, meteoChar);
			commit();
			sendLog(log(Level.INFO, "Изменение метеопараметров", region, nuCode, 
					6));
		} catch (WeldalinException e) {
			rollback();
			throw e;
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	/**
	 * Replaces the row for the pair by deleting it first and then inserting, so saving twice never
	 * leaves duplicates. It does not commit; the caller owns the transaction.
	 */
	public void doSetMeteoChar(
			String nuCode, String region, MeteoChar meteoChar) throws WeldalinException {
		if (nuCode == null) {
			nuCode = "";
		}
		delete(nuCode, region);
		try {
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
				stat.setString(1, nuCode);
				stat.setString(2, region);
				// Positions 3 to 15 follow the FIELDS order: KFSTR, KFREL, TEMPMAX, TEMPMIN, the
				// eight wind directions N to NW clockwise, and WINDSPEED.
				stat.setInt(3, meteoChar.getKfStrat());
				stat.setFloat(4, meteoChar.getKfRelief());
				stat.setFloat(5, meteoChar.getTemperatureMax());
				stat.setFloat(6, meteoChar.getTemperatureMin());
				stat.setInt(7, meteoChar.getWindNorth());
				stat.setInt(8, meteoChar.getWindNorthEast());
				stat.setInt(9, meteoChar.getWindEast());
				stat.setInt(10, meteoChar.getWindSouthEast());
				stat.setInt(11, meteoChar.getWindSouth());
				stat.setInt(12, meteoChar.getWindSouthWest());
				stat.setInt(13, meteoChar.getWindWest());
				stat.setInt(14, meteoChar.getWindNorthWest());
				stat.setFloat(15, meteoChar.getWindSpeed());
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
	
	/**
	 * Removes the rows for a code in every region; used when the nature user is deleted.
	 */
	private void delete(String nuCode) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("delete from " + getTableName() + 
					" where NUCODE=?");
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
	
	/**
	 * Removes only the row for one code and region pair; used for replace and for import deletion.
	 */
	private void delete(String nuCode, String region) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("delete from " + getTableName() + 
					" where NUCODE=? and REG=?");
			try {
				stat.setString(1, nuCode);
				stat.setString(2, region);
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

	@Override
	public void setBackgroundConc(String nuCode, String region, BackConcPost bc) 
		throws WeldalinException {
		getBackConcPostDAO().setBackConc(nuCode, region, bc);
	}

	@Override
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		// Reaches the pollutants controller through the background-concentration DAO chain.
		return getBackConcPostDAO().getBackConcDAO().getPollutantsController();
	}

	@Override
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		getBackConcPostDAO().changeNuCode(oldCode, newCode);
		getOldBackConcDAO().changeNuCode(oldCode, newCode);
		getOldMeteoCharDAO().changeNuCode(oldCode, newCode);
		try {
			PreparedStatement stat = prepareStatement("update " + getTableName() +
					" set NUCODE=? where NUCODE=?");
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

	@Override
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		getBackConcPostDAO().delete(nuCode);
		getOldBackConcDAO().delete(nuCode);
		getOldMeteoCharDAO().delete(nuCode);
		delete(nuCode);
	}

	@Override
	public ObjectParser createParser(XMLReaderHandler handler, String tag)
			throws ImportException {
		// Only the "Meteo" tag is handled; the parser fills a fresh Meteo. Any other tag raises
		// UnknowObjectException.
		if (tag.equals("Meteo")) {
			Meteo meteo = new Meteo();
			return new MeteoCharParser(handler, meteo);
		} else {
			throw new UnknowObjectException();
		}
	}

	@Override
	public Object findOldObject(Object item) throws ImportException {
		// Loads what is stored now for the item's code and region; that includes old-table and
		// region-default fallbacks, since getMeteoChar and getBackgroundConc are reused.
		if (item instanceof Meteo) {
			Meteo meteo = (Meteo)item;
			try {
				MeteoChar mc = getMeteoChar(meteo.getNuCode(), meteo.getRegion());
				List<BackConcPost> posts = getBackgroundConc(
						meteo.getNuCode(), meteo.getRegion());
				// The stored data counts as existing if there are posts or any value differs from
				// the defaults tested here: kfStrat or wind speed above 0, relief above 1, or
				// either temperature non-zero. Otherwise null is returned.
				if (posts.size() > 0 || mc.getKfStrat() > 0 || mc.getWindSpeed() > 0 ||
						mc.getKfRelief() > 1 || mc.getTemperatureMax() != 0 || mc.getTemperatureMin() != 0) {
					Meteo oldMeteo = new Meteo();
					oldMeteo.setNuCode(meteo.getNuCode());
					oldMeteo.setRegion(meteo.getRegion());
					oldMeteo.setMeteoChar(mc);
					oldMeteo.setPosts(posts);
					return oldMeteo;
				}
			} catch (WeldalinException e) {
				throw new ImportException(e);
			}
		} else {
			throw new UnknowObjectException();
		}
		return null;
	}

	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof Meteo) {
			Meteo meteo = (Meteo)data;
			MeteoPackage pkg = new MeteoPackage(meteo);
			// If the region lookup fails or finds nothing, the caption ends with an empty region
			// name instead of failing the export.
			Region reg = null;
			try {
				reg = getRegionController().getRegion(meteo.getRegion());
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			pkg.setCaption("Метеохарактеристики " + (reg != null ? reg.getName() : ""));
			return pkg;
		} else { 
			throw new UnknowObjectException();
		}
	}

	@Override
	public void importObject(ImportKind kind, Object obj, ProgressListener listener)
			throws ImportException {
		// A null object is ignored without error.
		if (obj == null) {
			return;
		}
		try {
			if ((obj instanceof Meteo)) {
				Meteo meteo = (Meteo)obj;
				// DELETE removes the METRCHAR row and the posts for that code and region. Neither
				// branch commits, and log entries are queued in logList, not sent.
				if (kind == ImportKind.DELETE) {
					delete(meteo.getNuCode(), meteo.getRegion());
					getBackConcPostDAO().delete(meteo.getNuCode(), meteo.getRegion());
					getLogList().add(log(Level.INFO, "Удаление метеопараметров при импорте", meteo,
							1));
				} else {
					// doSetMeteoChar does not commit, so the meteo row and the posts are
					// committed or rolled back together with the rest of the import.
					doSetMeteoChar(meteo.getNuCode(), meteo.getRegion(), meteo.getMeteoChar());
					getBackConcPostDAO().doSetList(meteo.getNuCode(), meteo.getRegion(), meteo.getPosts());
					getLogList().add(log(Level.INFO, "Импорт метеопараметров", meteo, 
							6));
				}
			} else {
				throw new UnknowObjectException();
			}
		} catch (WeldalinException e) {
			throw new ImportException(e);
		}
	}

	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
			throws WeldalinException {
		// Merges METRCHAR rows and post lists that share a code and region key into one Meteo. For
		// a key present in both, the METRCHAR object keeps its values and takes the posts. For a
		// key found only among posts, that Meteo is used as is. Package order follows HashMap
		// iteration, so it is unspecified.
		Map<MeteoKey, Meteo> map = new HashMap<MeteoKey, Meteo>();
		for (Meteo m : getMeteoCharList(params)) {
			map.put(new MeteoKey(m.getNuCode(), m.getRegion()), m);
		}
		for (Meteo m : getBackConcPostDAO().getList(params)) {
			MeteoKey key = new MeteoKey(m.getNuCode(), m.getRegion());
			Meteo meteo = map.get(key);
			if (meteo == null) {
				map.put(key, m);
			} else {
				meteo.setPosts(m.getPosts());
			}
		}
		List<ChildPackage<?>> pkgs = new ArrayList<ChildPackage<?>>();
		for (Meteo meteo : map.values()) {
			pkgs.add(getPackage(meteo));
		}
		return pkgs;
	}
	
	private RegionController getRegionController() throws ServiceLocatorException {
		// The controller is looked up once per bean instance through the service locator and then
		// cached.
		if (regionController == null) {
			regionController = (RegionController)ServiceLocatorFactory.getLocator().
				getService(RegionController.class.getName());
		}
		return regionController;
	}

	@Override
	public List<Region> getRegionsByUTMZone(int utmZone) throws WeldalinException {
		List<Region> regions = new ArrayList<Region>();
		try {
			// Region codes for the UTM zone come from the default-meteo table. Codes the region
			// controller cannot resolve are skipped rather than reported.
			List<String> regCodes = getDefaultMeteoDAO().getRegions(utmZone);
			for (String code : regCodes) {
				Region reg = getRegionController().getRegion(code);
				if (reg != null) {
					regions.add(reg);
				}
			}
			return regions;
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}

	protected LogData log(Level level, String message, Meteo meteo, int action) {
		return log(level, message, meteo.getRegion(), meteo.getNuCode(), action);
	}

	/**
	 * The region is appended to the message. The table name, code and numeric action travel as
	 * "key=value" parameters of the LogData.
	 */
	protected LogData log(
			Level level, String message, String region, String nuCode, int action) {
		message += " регион " + region;
		Object[] params = new Object[] {
			"tableName=" + getTableName(), "nuCode=" + nuCode, 
			"action=" + action
		};
		return new LogData(level, message, params);
	}

	/**
	 * Queues import log entries until sendLog() sends them; null when nothing is queued.
	 */
	private List<LogData> logList;
	private List<LogData> getLogList() {
		if (logList == null) {
			logList = new ArrayList<LogData>();
		}
		return logList;
	}

	/**
	 * Sends the queued entries. logList is reset to null in the finally block even if sending
	 * fails, so entries are never sent twice.
	 */
	public void sendLog() {
		try {
			sendLog(logList);
		} finally {
			logList = null;
		}
	}
	
}
