/*
 * Serves as a stateless remote session bean and JDBC DAO for the INVENTORY table, whose rows are
 * keyed by YEAR_, REGION and NUCODE, and builds full inventories from that row plus the emission
 * sources, units, pollutants and norms held by helper DAOs. Single-inventory reads go through
 * loadInventory, which resolves the region and reads the header or creates a new one, and then
 * loadEmissionSources and the pollutant lookups fill in the sources. Saves of an edited inventory
 * go through update, which checks versions, writes the header and each modified source, commits,
 * and only then advances the in-memory versions. Helper DAOs and service-locator controllers are
 * created lazily and kept in fields, as are four prepared statements that connectionClose closes
 * and clears. Import collects log entries in logList and commits once at the end, while export and
 * the norm methods build packages and per-year sums from the same reads.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ControlPeriod;
import weldalin.common.FilterSet;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.Pollutant;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.qualifiers.Equipment;
import weldalin.common.qualifiers.EquipmentController;
import weldalin.common.qualifiers.Fabricating;
import weldalin.common.qualifiers.FabricatingController;
import weldalin.common.qualifiers.NormDocController;
import weldalin.common.qualifiers.Processing;
import weldalin.common.qualifiers.ProcessingController;
import weldalin.common.qualifiers.Subject;
import weldalin.common.qualifiers.SubjectController;
import weldalin.common.qualifiers.Workarea;
import weldalin.common.qualifiers.WorkareaController;
import weldalin.common.qualifiers.Workshop;
import weldalin.common.qualifiers.WorkshopController;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.FormDataImpl;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.Arrangement;
import weldalin.ecosafe.air.inventory.EmissionControlPeriods;
import weldalin.ecosafe.air.inventory.EmissionMode;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceKv;
import weldalin.ecosafe.air.inventory.EmissionSourceRegion;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.FactorEmiss;
import weldalin.ecosafe.air.inventory.FactorEmissSource;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.InvPackage;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.InventoryDetails;
import weldalin.ecosafe.air.inventory.InventoryKey;
import weldalin.ecosafe.air.inventory.MonitController;
import weldalin.ecosafe.air.inventory.NormPackage;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.inventory.NormSP4;
import weldalin.ecosafe.air.inventory.NormSPData;
import weldalin.ecosafe.air.inventory.NormVsvData;
import weldalin.ecosafe.air.inventory.NotNorm2Data;
import weldalin.ecosafe.air.inventory.NotNormData;
import weldalin.ecosafe.air.inventory.NotNormPackage;
import weldalin.ecosafe.air.inventory.NotNormPoll;
import weldalin.ecosafe.air.inventory.PassportGou;
import weldalin.ecosafe.air.inventory.PerspectiveSource;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantNorm;
import weldalin.ecosafe.air.inventory.Reclamation;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.ecosafe.air.inventory.WorkareaMode;
import weldalin.ecosafe.air.inventory.WorkshopMode;
import weldalin.ecosafe.air.methodics.MethodicsController;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.air.transport.TransportsData;
import weldalin.ecosafe.air.transport.dao.TransportDAO;
import weldalin.ecosafe.meteochar.MeteoChar;
import weldalin.ecosafe.meteochar.MeteoCharController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserDependence;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.gias.air.inventory.xml.InventoryDataParser;
import weldalin.gias.air.inventory.xml.NormParser;
import weldalin.gias.air.inventory.xml.NormVsvParser;
import weldalin.gias.air.inventory.xml.NotNorm2Parser;
import weldalin.gias.air.inventory.xml.NotNormParser;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.ConcurrentVersionException;
import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import and.util.xml.XMLReaderHandler;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session Bean implementation class InventoryControllerBean
 */
@Remote(InventoryController.class)
@Stateless
public class InventoryControllerBean extends AbstractDao
		implements InventoryController, NatureUserDependence {
	protected static final Logger log = LoggerFactory
			.getLogger(InventoryControllerBean.class);

	/**
	 * Returned by getTableName(), so every SQL string built here targets this table unless a
	 * subclass overrides getTableName(). That includes the foreign-key script, the version check,
	 * renames and deletes.
	 */
	public static final String TABLE_NAME = "INVENTORY";

	/**
	 * Primary-key columns and their SQL types, handed to the base class through getPkFieldsList().
	 * The same year, region and code triple, in this order, is what delete, insert and update bind
	 * as their trailing parameters.
	 */
	private final String[][] PK_FIELDS = {
			{ "YEAR_", "integer" },
			{ "REGION", "varchar(18)" },
			{ "NUCODE", "varchar(20)" } };

	/**
	 * Non-key columns, handed to the base class through getFieldsList(). setInsertStatement binds
	 * values in exactly this order, VERSION through RECALCKEY, before the key columns. Type names
	 * such as TN40 are passed on unchanged.
	 */
	private final String[][] FIELDS = { { "VERSION", "integer" },
			{ "CREATETIME", "numeric(15)" },
			{ "CHANGETIME", "numeric(15)" },
			{ "CREATOR", "varchar(50)" },
			{ "CHANGER", "varchar(50)" },
			{ "SZZ", "integer" }, { "COORD_OX", "INTEGER" },
			{ "COORD_OY", "INTEGER" }, { "COORD_ANGLE", "SMALLINT" },
			{ "STARTYEAR", "TN40" }, { "PROJLENGTH", "TSMALL" },
			{ "RECALCKEY", "TN10" }
	};

	/**
	 * These statements are prepared on first use and reused for later calls on the same
	 * connection. connectionClose closes them and sets them back to null so they are prepared
	 * again. selectStatement is an exception: it is replaced on every loadInventory call rather
	 * than reused.
	 */
	private PreparedStatement checkVersionStatement;
	protected PreparedStatement selectStatement;
	private PreparedStatement insertStatement;
	protected PreparedStatement updateStatement;

	/**
	 * Every controller and DAO field from here down to controlPeriodListDAO is filled on first
	 * request by its getter, either with new or through the service locator, and then kept for the
	 * life of the bean instance.
	 */
	private PollutantsController pollutantsController;
	private RegionController regionController;
	private PollutantEmissController pollutantEmissController;
	private MethodicsController methodicsController;
	private NormDocController normDocController;

	private NatureUserController natureUserController;

	private MonitController monitConttroller;
	private NotNormPollDAO notNormPollController;
	private MeteoCharController meteoCharController;

	private PermissionController permController;
	private EmissionSourcesDAO emissionSourcesDAO;
	private EmissionSourcesKvDAO emissionSourcesKvDAO;

	private CoordDAO coordDAO;
	private TransportDAO transportDAO;
	private ReclamationDAO reclamationDAO;
	private PerspectiveSourcesDAO perspectiveDAO;
	private NormSPDao normSPDAO;
	private NormSP4Dao normSP4DAO;
	private FactorEmissDAO factorEmissDAO;
	private NormVsvDAO normVsvDAO;
	private PlanArrangDAO planArrangDAO;
	private WorkshopModeDAO workshopModeDAO;
	/**
	 * Declared as NotNormPollDAO but filled by getNotNormPoll2Controller with a NotNormPoll2DAO,
	 * so both not-norm variants are used through one type.
	 */
	private NotNormPollDAO notNormPoll2Controller;
	private WorkareaModeDAO workareaModeDAO;
	private NuInvListDAO nuInvListDAO;
	private InventoryArchiveDAO inventoryArchiveDAO;

	private ControlPeriodListDAO controlPeriodListDAO;

	/**
	 * Holds the log entries that importObject gathers during one importData run. It is reset to
	 * null at the start of the run and again by sendLog(), and getLogList() creates it on demand.
	 */
	private List<LogData> logList;
	/**
	 * Settings supplied through the constructor. Only getNuInvListDAO reads them, to choose
	 * NuListTabDAO when the TABLEBIRD key is present. With the no-argument constructor the field
	 * stays null.
	 */
	private Map<String, String> paramMap;
	private FilterSet filterSet;

	public InventoryControllerBean() {
	}

	public InventoryControllerBean(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Adds a foreign key from NUCODE to B0002(KOD) with cascading update and delete, so a change
	 * or removal of a B0002 row carries over to its inventory rows. Any SQL or DAO failure is
	 * rolled back and printed rather than rethrown.
	 */
	protected void createForeignKey() {

		try {
			String foreignKey = new StringBuilder("alter table ")
					.append(getTableName())
					.append(" add foreign key(NUCODE) references ")
					.append("B0002(KOD) on update cascade on delete cascade")
					.toString();

			Statement statement = getConnection().createStatement();
			statement.execute(foreignKey);
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Raises VERSION only while the stored row's year, code and version still match the caller's
	 * copy. REGION is not part of the condition, so every region row of that year and code that
	 * holds that version is raised. checkVersion reads the update count to detect a concurrent
	 * change.
	 */
	protected String getCheckVersionSql() {
		return new StringBuilder("update ").append(getTableName()).
				append(" set VERSION=VERSION+1 where YEAR_ = ? and NUCODE=? "
						+ " and VERSION=?").toString();
	}


	/**
	 * Deletes the inventory and its sources in one transaction. doDelete does the work, and a
	 * commit and a log entry with action 1 follow. Any failure rolls back, and SQL errors are
	 * wrapped in DaoException.
	 */
	@Override
	public void delete(Inventory p) throws DaoException {
		try {
			doDelete(p);
			commit();
			sendLog(log(Level.INFO, "Удаление инвентаризации", p, 1));
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
	
	/**
	 * Removes the header row, then the sources stored for the year, region and code, then each
	 * source in the object's list by year, code and number. It does not commit, so delete() and
	 * importObject decide when the work becomes permanent.
	 */
	protected void doDelete(Inventory p) throws DaoException {
		delete(p.getYear(), p.getRegion(), p.getNuCode());
		getEmissionSourcesDAO().delete(p.getYear(), p.getRegion(), p.getNuCode());
		for (EmissionSource es : p.getSources()) {
			getEmissionSourcesDAO().delete(p.getYear(), p.getNuCode(), es.getNumber());
		}
	}
	
	/**
	 * Binds year, region and code, in that order, to the base class's delete SQL. The statement is
	 * closed in finally even when the update fails.
	 */
	private void delete(int year, String region, String nu) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(getDeleteSql());
			try {
				deleteStatement.setInt(1, year);
				deleteStatement.setString(2, region);
				deleteStatement.setString(3, nu);
				executeUpdate(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Runs the version-raising update. An update count of 0 means no row with that year, code and
	 * version exists, and that throws ConcurrentVersionException unless force is set. With force a
	 * mismatch is ignored, but a matching row is still raised.
	 */
	protected void checkVersion(Inventory data, boolean force)
			throws SQLException, DaoException {
		if (checkVersionStatement == null) {
			checkVersionStatement = prepareStatement(getCheckVersionSql());
		}
		checkVersionStatement.setInt(1, data.getYear());
		checkVersionStatement.setString(2, data.getNuCode());
		checkVersionStatement.setInt(3, data.getVersion());
		int count = executeUpdate(checkVersionStatement);
		if (count == 0 && !force) {
			throw new ConcurrentVersionException(
					"Данные изменены другим пользователем или процессом.");
		}
	}

	/**
	 * Resolves the code to a nature user and loads the inventory with pollutants. An unknown code
	 * yields null rather than an exception, and service-locator failures become DaoException.
	 */
	@Override
	public Inventory getInventory(int year, int period, String nuCode,
			String region) throws DaoException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			if (nu == null) {
				return null;
			}
			return getInventory(year, period, nu, region, true);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Works like the four-argument form, but the caller decides whether pollutants are loaded, and
	 * with them whether the unit recalculation runs.
	 */
	@Override
	public Inventory getInventory(int year, int period, String nuCode,
			String region, boolean withPolls) throws DaoException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			if (nu == null) {
				return null;
			}
			return getInventory(year, period, nu, region, withPolls);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Answers from the source tables, not from INVENTORY. A non-negative period counts period
	 * sources, and any negative period counts the yearly sources. For example, period 2 asks the
	 * period DAO, while period -1 asks the main source DAO.
	 */
	@Override
	public boolean existsInventory(int year, int period, String nuCode,
			String region) throws DaoException {
		boolean result;
		if (period >= 0) {
			result = getEmissionSourcesKvDAO().getSourcesCount(year, period,
					region, nuCode) > 0;
		} else {
			result = getEmissionSourcesDAO().getSourcesCount(year, nuCode,
					region) > 0;
		}
		return result;
	}

	/**
	 * These factory hooks let a subclass return its own InventoryDetails. Every path in this class
	 * that builds an inventory goes through them.
	 */
	protected InventoryDetails createInventory(int year, int period,
			NatureUser nu, String region) {
		return new InventoryDetails(year, period, nu, region);
	}

	protected InventoryDetails createInventory() {
		return new InventoryDetails();
	}

	/**
	 * Reads the header row for a year, nature user and region into a fresh InventoryDetails. If no
	 * row matches, it retries on year and code alone. If that also finds nothing, the object is
	 * returned marked new, so a later update inserts it. A null nature user gives null.
	 */
	protected InventoryDetails loadInventory(int year, int period,
			NatureUser nu, String region) throws DaoException {
		if (nu == null) {
			return null;
		}

		// A region that is not one of the nature user's own is replaced by its first region
		// code. A trailing "*" on that code switches the query below to a prefix match.
		if (region == null || !nu.getRegionCodes().contains(region)) {
			region = nu.getRegionCodes().get(0);
		}
		InventoryDetails inv = createInventory(year, period, nu, region);
		
		try {
			// chReg remembers the prefix form. The region is cut at the first '*', so "0101*"
			// becomes "0101" and the query matches every region that starts with it.
			boolean chReg = region.contains("*");
			if (chReg) {
				region = region.substring(0, region.indexOf('*'));
				selectStatement = prepareStatement(new StringBuilder(
						"select VERSION,CREATETIME,CHANGETIME,CREATOR,CHANGER,SZZ,COORD_OX,COORD_OY,COORD_ANGLE,REGION,STARTYEAR,PROJLENGTH,RECALCKEY from ").
						append(getTableName()).append(" where YEAR_=? and REGION Starting ? and NUCODE=?").toString());
			} else {
				// Without a '*' the base class's default select is used, and setSelectParams binds
				// it by its parameter count.
				selectStatement = prepareStatement(getSelectSql());
			}

			setSelectParams(year, period, nu.getId(), region, selectStatement);

			ResultSet rs = executeQuery(selectStatement);
			try {
				// If nothing matches this exact region or prefix, the first query is closed and
				// the read falls back to year and code only, taking whichever row the database
				// returns first.
				if (!rs.next()) {
					rs.close();
					selectStatement.close();
					selectStatement = prepareStatement(
							new StringBuilder(
							"select VERSION,CREATETIME,CHANGETIME,CREATOR,CHANGER,SZZ,COORD_OX,COORD_OY,COORD_ANGLE,REGION,STARTYEAR,PROJLENGTH,RECALCKEY from ").
							append(getTableName()).append(" where YEAR_=? and NUCODE=?").toString());

					setSelectParams(year, period, nu.getId(), region, selectStatement);
					rs = executeQuery(selectStatement);
					if (!rs.next()) {
						// Nothing is stored for this year and code, so loadInventory returns the
						// object marked new and leaves source loading to its caller.
						inv.setNew();
						return inv;
					}
				}

				// Header values come from the row. The region set at creation is kept unless a
				// prefix search was used; in that case the row's full REGION replaces the prefix.
				rsToInventory(inv, rs);
				if (chReg) {
					inv.setRegion(rs.getString("REGION"));
				} else if (!inv.getRegion().equals(region)) {
					inv.setRegion(region);
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return inv;
	}

	private void checkRecalcInventory(Inventory inventory) {
	}

	/**
	 * Binds by the statement's parameter count. Three parameters get year, region and code, and
	 * two get year and code, as in the fallback query. Any other count leaves the statement
	 * unbound. period is accepted but never bound.
	 */
	protected void setSelectParams(int year, int period, String nuCode,
			String region, PreparedStatement selectStatement)
			throws SQLException {
		if (selectStatement.getParameterMetaData().getParameterCount() == 3) {
			selectStatement.setInt(1, year);
			selectStatement.setString(2, region);
			selectStatement.setString(3, nuCode);
		}
		if (selectStatement.getParameterMetaData().getParameterCount() == 2) {
			selectStatement.setInt(1, year);
			selectStatement.setString(2, nuCode);
		}
	}
	
	/**
	 * Copies the non-key columns. CREATETIME and CHANGETIME are stored as epoch milliseconds and
	 * turned back into Dates here. REGION is not read, so callers set the region themselves.
	 */
	protected void rsToInventory(InventoryDetails inv, ResultSet rs) throws SQLException {
		inv.setVersion(rs.getInt("VERSION"));
		inv.setCreateTime(new Date(rs.getLong("CREATETIME")));
		inv.setChangeTime(new Date(rs.getLong("CHANGETIME")));
		inv.setChanger(rs.getString("CHANGER"));
		inv.setCreator(rs.getString("CREATOR"));
		inv.setSzz(rs.getInt("SZZ"));
		inv.setCoordAngle(rs.getInt("COORD_ANGLE"));
		inv.setCoordOffsetX(rs.getInt("COORD_OX"));
		inv.setCoordOffsetY(rs.getInt("COORD_OY"));
		inv.setStartYear(rs.getInt("STARTYEAR"));
		inv.setProjectLength(rs.getInt("PROJLENGTH"));
		inv.setRecalcKey(rs.getInt("RECALCKEY"));
	}

	/**
	 * Builds one list entry from a row of getList. The region comes from the row, the highest
	 * source number comes from getMaxNumber, and the remaining fields come from rsToInventory.
	 */
	private InventoryDetails resultSetToInv(int year, int period, ResultSet rs,
			NatureUser nu) throws SQLException, DaoException {
		InventoryDetails inv = createInventory(year, period, nu, rs.getString("REGION"));
		inv.setMaxNumber(getMaxNumber(year, nu.getId()));
		rsToInventory(inv, rs);
		return inv;
	}
	
	/*
	 * Allow set period > 1000 instend of year for period source data.
	 */
	public Inventory getInventory(int year, int period, NatureUser nu,
			String region, boolean withPolls) throws DaoException {

		// When year is 0, testYear keeps a calendar year passed through period, for inventories
		// whose source data is kept per year. For year 0, period is reset to -1 in every case. For
		// example, getInventory(0, 2023, ...) sets testYear to 2023 and period to -1.
		int testYear = 0;

		if (year == 0) {
			if (period > 1000) {
				testYear = period;
			}
			period = -1;
		}

		InventoryDetails inv = loadInventory(year, period, nu, region);
		
		// For per-year source data, the calendar year becomes a period offset from the start year:
		// startYear 2020 with testYear 2023 gives period 2, and testYear 2020 gives -1. An offset
		// below -1 or above the project length returns the header at once, with an empty source
		// list if none was set, marked clean.
		if (inv.isYearsSourceData() && testYear > 1000) {
			period = testYear - inv.getStartYear() - 1;
			if (period < -1 || period > inv.getProjectLength()) {
				if (inv.getSources() == null) {
					inv.setSources(new ArrayList<EmissionSource>());
				}

				inv.resetDirty();
				return inv;
			}
		}

		try {
			inv.setMaxNumber(getEmissionSourcesDAO().getMaxNumber(inv.getNuCode(), inv.getYear()));
			
			loadEmissionSources(inv);
			
			if (withPolls) {
				// When pollutants are requested, each source gets its pollutant list for the
				// resolved period. For a per-year inventory that is the offset computed above, not
				// the incoming argument.
				for (EmissionSource ss : inv.getSources()) {
					ss.setPollutants(getPollutantESList(inv.getYear(), period,
							inv.getNuCode(), ss.getNumber()));
					updateGasCleaning(ss, period);
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// Marking the inventory clean here means that, after recalcEUPollutant runs, isDirty()
		// reports only the changes that recalculation made.
		inv.resetDirty();

		// Recalculate pollutants of the units.
		if (withPolls && (inv.getRecalcKey() & 1) == 0) {
			// The lowest bit of RECALCKEY records that the unit recalculation has run. If the
			// recalculation changed anything, the bit is set and the inventory is saved at once,
			// so later loads with pollutants skip the step. resetNew makes update() run its UPDATE
			// branch instead of inserting.
			recalcEUPollutant(inv);
			if (inv.isDirty()) {
				inv.setRecalcKey(inv.getRecalcKey() | 1);
				inv.resetNew();
				update(inv);
			}
		}

		return inv;
	}

	private void updateGasCleaning(EmissionSource es, int period) {
	}

	/**
	 * Пересчет ключевых поллютантов для единиц (один и тот же поллютант для
	 * единиц, управляемых расходом или кол-вом одинаковых)
	 * 
	 * @param inv
	 *            Кадастр
	 */
	private void recalcEUPollutant(Inventory inv) {
		for (EmissionSource es : inv.getSources()) {
			if (es.getEmissions().size() > 0) {
				// Sources without units are skipped. With a single unit, a unit value is divided
				// by the unit's count only when it still equals the source total. For example, a
				// source emissionS of 10, a unit count of 4 and a unit value of 10 give a unit
				// value of 2.5.
				if (es.getEmissions().size() == 1) {
					EmissionUnit eu = es.getEmissions().get(0);
					// Units with a methodics id are left alone, and only counts above 1 lead to a
					// division.
					if (eu.getCount() > 1 && eu.getMethodicsId() == 0) {
						for (PollutantES esPoll : es.getPollutants()) {
							IPollutantAir euPoll = eu
									.getPollutant(esPoll.getCode());
							if (euPoll != null) {
								if (esPoll.getEmissionS() == euPoll
										.getEmissionS()) {
									euPoll.setEmissionS(esPoll.getEmissionS()
											/ eu.getCount());
								}
								if (esPoll.getEmissionY() == euPoll
										.getEmissionY()) {
									euPoll.setEmissionY(esPoll.getEmissionY()
											/ eu.getCount());
								}
								if (euPoll.isEmissionDirty()) {
									eu.setDirty();
								}
							}
						}
					}
				} else {
					// With several units, the units' values for each source pollutant are summed
					// and compared with the source's value, separately for S and Y. On a match,
					// each unit with a count above 1 and no methodics has its pollutant values
					// divided by its count. For example, unit values 6 and 4 match a source total
					// of 10, so a unit with count 2 goes from 6 to 3.
					if (es.getPollutants() != null) {
						for (PollutantES esPoll : es.getPollutants()) {
							double emissionS = 0;
							boolean calcS = false;
							double emissionY = 0;
							boolean calcY = false;

							for (EmissionUnit eu : es.getEmissions()) {
								IPollutantAir euPoll = eu.getPollutant(esPoll
										.getCode());
								if (euPoll != null) {
									emissionS += euPoll.getEmissionS();
									emissionY += euPoll.getEmissionY();
								}
							}
							calcS = emissionS == esPoll.getEmissionS();
							calcY = emissionY == esPoll.getEmissionY();
							if (calcS || calcY) {
								for (EmissionUnit eu : es.getEmissions()) {
									if (eu.getCount() > 1
											&& eu.getMethodicsId() == 0) {
										for (IPollutantAir euPoll : eu
												.getPollutants()) {
											if (calcS) {
												euPoll.setEmissionS(euPoll
														.getEmissionS()
														/ eu.getCount());
											}
											if (calcY) {
												euPoll.setEmissionY(euPoll
														.getEmissionY()
														/ eu.getCount());
											}
											if (euPoll.isEmissionDirty()) {
												eu.setDirty();
											}

										}
									}
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Works like getInventory with pollutants, but each source's pollutants come with PDV values
	 * from NormSP, and no unit recalculation or save happens. Here year 0 turns period into -1
	 * only when period holds a calendar year above 1000; a smaller period is kept as given.
	 */
	@Override
	public Inventory getInventoryWithNorm(int year, int period, String nuCode,
			String region) throws DaoException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			if (nu == null) {
				return null;
			}

			int testYear = 0;
			if (year == 0 && period > 1000) {
				testYear = period;
				period = -1;
			}

			InventoryDetails inv = loadInventory(year, period, nu, region);
			// Uses the same period offset and the same out-of-range early return as getInventory.
			if (inv.isYearsSourceData() && testYear > 1000) {
				period = testYear - inv.getStartYear() - 1;
				if (period < -1 || period > inv.getProjectLength()) {
					if (inv.getSources() == null) {
						inv.setSources(new ArrayList<EmissionSource>());
					}

					inv.resetDirty();
					return inv;
				}
			}

			inv.setMaxNumber(getEmissionSourcesDAO().getMaxNumber(inv.getNuCode(), inv.getYear()));
			loadEmissionSources(inv);
			for (EmissionSource ss : inv.getSources()) {
				ss.setPollutants(getPollutantESWithNorm(inv.getYear(), period,
						inv.getNatureUser(), ss.getNumber()));
				updateGasCleaning(ss, period);
			}
			inv.resetDirty();
			return inv;
		} catch (SQLException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Builds a view for a target year. It starts from the year-0 data of the nature user, adjusts
	 * it by perspective sources, and replaces each source's pollutants with the NormSP entries for
	 * that year's offset from the PDV year. The year argument selects perspective changes and
	 * norms; the period argument only reaches loadInventory.
	 */
	@Override
	public Inventory getInventoryForSP(int year, int period, String nuCode,
			String region) throws DaoException {
		try {
			InventoryDetails inv = loadInventory(0, period,
					getNatureUserController().findNatureUser(nuCode), region);
			loadEmissionSources(inv);

			// Corrects and adds sources from PerspectiveSourcesDAO.
			List<PerspectiveSource> plist = getPerspectiveDAO().getList(nuCode,
					region);
			// A Remove entry drops its source when the change year is before the target year. Any
			// other entry applies when the change year is at or before it, and it replaces the
			// stored source with the same number, taking over its length, width, boiler, mobile
			// and relief values and, when unset, its workshop and workarea. For example, for year
			// 2024 a removal dated 2024 is not applied yet, but an addition dated 2024 is.
			for (PerspectiveSource ps : plist) {
				if (ps.getChangeKind() == PerspectiveSource.ChangeKind.Remove) {
					if (ps.getChangeYear() < year) {
						EmissionSource es = inv.getSource(ps.getNumber());
						if (es != null) {
							inv.getSources().remove(es);
						}
					}
				} else {
					if (ps.getChangeYear() <= year) {
						// new or changed emission sources exists in plan of
						// arrangement (ps.changeYear <= selected year)
						EmissionSource es = inv.getSource(ps.getNumber());
						if (es != null) {
							inv.getSources().remove(es);
							ps.setLength(es.getLength());
							ps.setWidth(es.getWidth());
							ps.setBoiler(es.isBoiler());
							ps.setMobile(es.isMobile());
							ps.setReliefFactor(es.getReliefFactor());
							if (ps.getWorkshop() == null) {
								ps.setWorkshop(es.getWorkshop());
							}
							if (ps.getWorkarea() == null) {
								ps.setWorkarea(es.getWorkarea());
							}
						}
						inv.getSources().add(ps);
					}
				}
			}
			// Every pollutant list is emptied first, so sources without NormSP entries end up with
			// none, and perspective sources do not keep pollutants they arrived with.
			for (EmissionSource ss : inv.getSources()) {
				ss.setPollutants(new ArrayList<PollutantES>());
			}

			// dy is the offset of the target year from the PDV year, and norms are read only for
			// offsets 0 to 5. For example, PDV year 2020 and year 2023 give dy 3, and year 0 gives
			// dy 0. NormSP entries whose source number is not in the inventory are ignored.
			int pdvYear = inv.getNatureUser().getPdvYear();
			int dy = year > 0 ? year - pdvYear : 0;
			if (dy >= 0 && dy < 6) {
				List<NormSP> normSPList = getNormSPDAO().getList(nuCode, dy);
				for (NormSP nsp : normSPList) {
					EmissionSource es = inv.getSource(nsp.getSourceNumber());
					if (es != null) {
						es.getPollutants().add(nsp);
					}
				}
			}
			inv.resetDirty();
			return inv;
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Inventory getInventoryPerspective(int year, int period,
			String nuCode, String region) throws DaoException {
		return getInventoryPerspective(year, period, nuCode, region, null);
	}

	/**
	 * Returns the year-0 inventory adjusted by perspective sources up to the given year. When
	 * initInv is given it serves as the base and its sources are not reloaded; otherwise year-0
	 * data is loaded with yearly pollutants. For per-year source data the method instead delegates
	 * to getInventory(0, year, ...), where year travels as the calendar year in the period
	 * argument.
	 */
	@Override
	public Inventory getInventoryPerspective(int year, int period,
			String nuCode, String region, Inventory initInv)
			throws DaoException {
		try {
			InventoryDetails inv = (InventoryDetails) initInv;
			if (inv == null) {
				inv = loadInventory(0, period,
						getNatureUserController().findNatureUser(nuCode),
						region);
			}

			if (!inv.isYearsSourceData()) {
				if (initInv == null) {
					loadEmissionSources(inv);
					for (EmissionSource ss : inv.getSources()) {
						ss.setPollutants(getEmissionSourcesDAO()
								.getPollutantSSList(0, inv.getNuCode(),
										ss.getNumber()));
						updateGasCleaning(ss, period);
						if (ss.updateSedFactor()) {
							ss.setDirty();
						}
					}
				}

				// Corrects and adds sources from PerspectiveSourcesDAO.
				List<PerspectiveSource> plist = getPerspectiveDAO().getList(
						inv.getNuCode(), region);
				for (PerspectiveSource ps : plist) {
					if (ps.getChangeKind() == PerspectiveSource.ChangeKind.Remove) {
						if (ps.getChangeYear() < year) {
							EmissionSource es = inv.getSource(ps.getNumber());
							if (es != null) {
								inv.getSources().remove(es);
							}
						}
					} else {
						if (ps.getChangeYear() <= year) {
							// new or changed emission sources exists in plan of
							// arrangement (ps.changeYear <= selected year)
							EmissionSource es = inv.getSource(ps.getNumber());
							// Unlike getInventoryForSP, a perspective source that replaces a
							// stored one here also receives the nature user. Every applied
							// perspective source also gets its own pollutant list from the
							// perspective DAO.
							if (es != null) {
								inv.getSources().remove(es);
								NatureUser nu = getNatureUserController()
										.findNatureUser(nuCode);
								ps.setNatureUser(nu);
								ps.setLength(es.getLength());
								ps.setWidth(es.getWidth());
								ps.setBoiler(es.isBoiler());
								ps.setMobile(es.isMobile());
								ps.setReliefFactor(es.getReliefFactor());
								if (ps.getWorkshop() == null) {
									ps.setWorkshop(es.getWorkshop());
								}
								if (ps.getWorkarea() == null) {
									ps.setWorkarea(es.getWorkarea());
								}
							}
							List<? extends PollutantES> plist1 = getPerspectiveDAO()
									.getPollutants(inv.getNuCode(),
											ps.getNumber());
							ps.setPollutants(plist1);
							updateGasCleaning(ps, period);
							inv.getSources().add(ps);
						}
					}
				}
			} else {
				inv = (InventoryDetails) getInventory(0, year, nuCode, region);
			}
			inv.resetDirty();
			return inv;
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public boolean normSPExists(String nuCode, int year) throws DaoException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(
					nuCode);
			int pdvYear = nu.getPdvYear();
			// dy is the year minus the PDV year; for example, 2023 with PDV year 2020 asks the DAO
			// about offset 3.
			int dy = year - pdvYear;

			return getNormSPDAO().isExists(nuCode, dy);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	protected void loadEmissionSources(InventoryDetails inventory)
			throws DaoException {
		loadEmissionSources(inventory, false);
	}

	/**
	 * Replaces the inventory's sources with those from the main source DAO, ties each one to the
	 * inventory's nature user and loads its unit data. With withPolls, each source also gets its
	 * pollutants and is then marked clean. Every source then receives its control-period map, and
	 * period inventories finally get their period hours applied.
	 */
	public void loadEmissionSources(InventoryDetails inventory, boolean withPolls)
			throws DaoException {
		List<EmissionSource> sources = getEmissionSourcesDAO()
				.getList(inventory.getYear(), inventory.getNuCode(), inventory.getRegion());
		inventory.setSources(sources);
		for (EmissionSource es : sources) {
			es.setNatureUser(inventory.getNatureUser());
			getEmissionSourcesDAO().loadEmissionSourceData(es,
					inventory.getYear(), inventory.getNuCode(),
					inventory.getPeriod(), false, withPolls);
		}
		if (withPolls) {
			for (EmissionSource es : sources) {
				es.setPollutants(getPollutantESList(inventory.getYear(),
						inventory.getPeriod(), inventory.getNuCode(),
						es.getNumber()));
				updateGasCleaning(es, inventory.getPeriod());
				es.resetDirty();
			}
		}
		for (EmissionSource es : sources) {
			es.setControlPeriodMap(getControlPeriodMap(inventory.getNuCode(), es.getNumber()));
		}
		
		// For a period inventory, hours come from the period source row when one exists. A source
		// without a period row is hidden, and for periods above 0 its yearly hours are divided by
		// 4 using integer division, so 8760 becomes 2190 and 10 becomes 2. Period 0 keeps the
		// yearly hours.
		if (inventory.getPeriod() >= 0) {
			// is EmissionSourcesKv
			Map<Integer, EmissionSourceKv> kvMap = getEmissionSourcesKvDAO()
					.getList(inventory.getYear(), inventory.getNuCode(),
							inventory.getPeriod());
			// The loop walks from the end, so indices not yet visited stay valid if hideSource
			// shortens the list.
			for (int i = inventory.getSources().size() - 1; i >= 0; i--) {
				EmissionSource ss = inventory.getSources().get(i);
				EmissionSourceKv ssKv = kvMap.get(ss.getNumber());
				if (ssKv != null) {
					ss.setHours(ssKv.getHours());
				} else {
					// hide e.s.
					inventory.hideSource(ss);

					int hours = inventory.getPeriod() > 0 ? ss.getHours() / 4
							: ss.getHours();
					ss.setHours(hours);
				}
				ss.resetDirty();
			}
		}
	}

	// UPDATE CONTROL PERIODS
	@Override
	public void updateControlPeriod(Inventory inventory) {
		// Only pollutants whose control period has the period value 0 are touched. For those, the
		// source's control periods are looked up by unit number and then pollutant code. A found
		// entry is set on the pollutant and written through the pollutant emission DAO under the
		// inventory's code and period; the cast requires such pollutants to be PollutantAir.
		for (EmissionSource es : inventory.getSources()) {
			for (EmissionUnit eu : es.getEmissions()) {
				for (IPollutantAir poll : eu.getPollutants()) {
					if (poll.getControlPeriod().getPeriod() == 0) {
						EmissionControlPeriods ecp = es.getControlPeriod(eu.getNumber());
						ControlPeriod cp = ecp.getControlPeriod(poll.getCode());
						if (cp != null) {
							((PollutantAir) poll).setControlPeriod(cp);
							getPollutantEmissController().updateControlPeriod(
									inventory.getNuCode(), inventory.getPeriod(), eu
											.getId(), poll.getCode(), cp);
						}
					}
				}
			}
		}

	}

	/**
	 * Reads INVENTORY rows that match optional filters and turns each into an InventoryDetails
	 * with the given period. A year below 0 drops the year filter, an empty or null nuCode drops
	 * the code filter, and RegionsList.getWhere supplies the region condition. Rows whose nature
	 * user cannot be found are logged at severe level and left out.
	 */
	private List<Inventory> getList(int year, int period, String nuCode,
			String[] regions, boolean includeChildReg) throws DaoException {
		List<Inventory> list = new ArrayList<Inventory>();
		try {
			// prepare data filters
			String regquery = RegionsList.getWhere(regions, includeChildReg, "REGION");
			boolean nuFilter = nuCode != null && nuCode.length() > 0;
			String nuquery = nuFilter ? "NUCODE in (select KODP from SPISOKALLPRNAMEREG(?,?))" : "";
			// The year is written into the SQL as a literal, so only the code filter takes bind
			// values.
			String y = year >= 0 ? (new StringBuilder("YEAR_=").append(year))
					.toString() : "";

			String where = "";
			// The non-empty parts are joined with "and". For example, year 2023, a region
			// condition R and a code give " where YEAR_=2023 and (R) and NUCODE in (select KODP
			// from SPISOKALLPRNAMEREG(?,?))". With no filters at all the query has no where
			// clause.
			if (y.length() > 0 || regquery.length() > 0 || nuquery.length() > 0) {
				where = y;
				if (regquery.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + regquery + ")";
				}

				if (nuquery.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += nuquery;
				}
				where = " where " + where;
			}
			PreparedStatement selectStatement = prepareStatement(new StringBuilder(getSelectAllSql()).append(where).toString());
			try {
				// The code filter's two parameters are the code and the first requested region, so
				// regions must hold at least one entry whenever nuCode is set.
				if (nuFilter) {
					selectStatement.setString(1, nuCode);
					selectStatement.setString(2, regions[0]);
				}
				ResultSet rs = executeQuery(selectStatement);
				try {
					while (rs.next()) {
						NatureUser nu = getNatureUserController().findNatureUser(
								rs.getString("NUCODE"));
						if (nu != null) {
							InventoryDetails inv = resultSetToInv(
									rs.getInt("YEAR_"), period, rs, nu);
							list.add(inv);
						} else {
							getLogger().severe(
									"Not found Nature User kod="
											+ rs.getString("NUCODE"));
						}
					}
				} finally {
					rs.close();
				}


			} finally {
				selectStatement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	@Override
	public EmissionSourcesDAO getEmissionSourcesDAO() {
		if (emissionSourcesDAO == null) {
			emissionSourcesDAO = new EmissionSourcesDAO();
		}
		return emissionSourcesDAO;
	}

	public EmissionSourcesKvDAO getEmissionSourcesKvDAO() {
		if (emissionSourcesKvDAO == null) {
			emissionSourcesKvDAO = new EmissionSourcesKvDAO();
		}
		return emissionSourcesKvDAO;
	}

	/**
	 * Inserts the header row through the cached insertStatement without committing. update()
	 * commits its own transaction, and importData commits after importInventory.
	 */
	public void insert(Inventory p) throws DaoException {
		try {
			if (insertStatement == null) {
				insertStatement = prepareStatement(getInsSql());
			}
			setInsertStatement(p, insertStatement);
			execute(insertStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Stores VERSION as the object's version plus one, which matches the raise that commitVersion
	 * applies in memory after update commits. Both timestamps are set to the current time, CREATOR
	 * comes from the JVM system property "user", and CHANGER starts as null.
	 */
	protected void setInsertStatement(Inventory p,
			PreparedStatement insertStatement) throws SQLException {
		long d = System.currentTimeMillis();
		int i = 1;
		insertStatement.setInt(i++, p.getVersion() + 1);
		insertStatement.setLong(i++, d);
		insertStatement.setLong(i++, d);
		insertStatement.setString(i++, System.getProperty("user"));
		insertStatement.setString(i++, null);

		insertStatement.setInt(i++, p.getSzz());
		insertStatement.setInt(i++, p.getCoordOffsetX());
		insertStatement.setInt(i++, p.getCoordOffsetY());
		insertStatement.setInt(i++, p.getCoordAngle());
		insertStatement.setInt(i++, p.getStartYear());
		insertStatement.setInt(i++, p.getProjectLength());
		insertStatement.setInt(i++, p.getRecalcKey());

		insertStatement.setInt(i++, p.getYear());
		insertStatement.setString(i++, p.getRegion());
		insertStatement.setString(i++, p.getNuCode());
	}

	/**
	 * Saves with kindConcurrent 1, so version conflicts on sources are ignored.
	 */
	@Override
	public void update(Inventory p) throws DaoException {
		update(p, 1);
	}
	
	/**
	 * Sets nine columns and appends the base class's key condition. setUpdateStatement binds the
	 * nine values first, then year, region and code. VERSION is not set here because checkVersion
	 * has already raised it.
	 */
	@Override
	protected String getUpdateSql() {
		return new StringBuilder("update ").append(getTableName()).
			append(" set CHANGETIME=?, CHANGER=?, SZZ=?, COORD_OX=?, COORD_OY=?, COORD_ANGLE=?, STARTYEAR=?, PROJLENGTH=?, " +
					"RECALCKEY=? ").
			append(getWhere()).toString();
	}

	/**
	 * Saves the header and every modified source in one transaction. kindConcurrent picks the
	 * conflict policy: 0 fails on a changed source, 1 ignores such changes, and 2 checks each
	 * source in the loop and swaps a changed one for the stored copy instead of saving it. The
	 * header version is checked with force, so a header version mismatch never stops the save.
	 */
	@Override
	public void update(Inventory p, int kindConcurrent) throws DaoException {
		// The source filter is switched off for the whole save and switched back on in finally
		// only if it was on before, so it is left as found even when the save fails.
		boolean filterOn = p.getFilterSource().isOn();
		p.getFilterSource().off();
		try {
			// A new header is inserted. Otherwise the header version is raised, sources are
			// version-checked according to kindConcurrent, and the header row is updated. With
			// kindConcurrent 2 there is no check here, because the loop checks each source.
			if (p.isNew()) {
				insert(p);
			} else {
				checkVersion(p, true);
				if (kindConcurrent == 0) {
					checkSourceVersion(p, false);
				} else if (kindConcurrent == 1) {
					checkSourceVersion(p, true);
				}
				if (updateStatement == null) {
					updateStatement = prepareStatement(getUpdateSql());
				}
				setUpdateStatement(p, updateStatement);
				executeUpdate(updateStatement);
			}

			Iterator<EmissionSource> it = p.modifiedSources();
			while (it.hasNext()) {
				EmissionSource ss = it.next();
				// Under policy 2, a conflicting source is replaced at the same list index by a
				// freshly read copy, or removed if it no longer exists, and it is not written in
				// this save.
				if (kindConcurrent == 2) {
					try {
						getEmissionSourcesDAO().checkVersion(p.getYear(),
								p.getNuCode(), ss);
					} catch (ConcurrentVersionException e) {
						// sourse concurrent exception. Read new sourse and
						// replace in inventory.
						EmissionSource newss = getEmissionSourcesDAO()
								.getEmissionSource(p.getYear(), p.getNuCode(), ss.getNumber());
						int index = p.getSources().indexOf(ss);
						p.getSources().remove(index);
						if (newss != null) {
							p.getSources().add(index, newss);
						}
						ss.resetDirty();
						continue;
					}
				}
				// Deleted, new and dirty sources go to the period DAO when the inventory's period
				// is 0 or above, and to the main DAO otherwise. New sources are also written
				// through update rather than an insert call. New and dirty sources also save their
				// control-period map, and clean ones are not written.
				if (ss.isDeleted()) {
					if (p.getPeriod() >= 0) {
						getEmissionSourcesKvDAO().delete(p.getYear(), p.getNuCode(),
								p.getPeriod(), ss.getNumber());
					} else {
						getEmissionSourcesDAO().delete(p.getYear(), p.getNuCode(), ss.getNumber());					
					}
				} else {
					if (ss.isNew()) {
						if (p.getPeriod() >= 0) {
							getEmissionSourcesKvDAO().update(p.getYear(), p.getNuCode(),
									p.getPeriod(), ss);
						} else {
							getEmissionSourcesDAO().update(p.getYear(), p.getPeriod(), p.getRegion(),
									p.getNuCode(), ss);
						}
						updateControlPeriodMap(p.getNuCode(), ss.getNumber(), ss.getControlPeriodMap());
					} else {
						if (ss.isDirty()) {
							if (p.getPeriod() >= 0) {
								getEmissionSourcesKvDAO().update(p.getYear(), p.getNuCode(),
										p.getPeriod(), ss);
							} else {
								getEmissionSourcesDAO().update(p.getYear(), p.getPeriod(), p.getRegion(),
										p.getNuCode(), ss);
							}
							updateControlPeriodMap(p.getNuCode(), ss.getNumber(), ss.getControlPeriodMap());
						}
					}
				}

			}
			// The commit comes before commitVersion and the reset calls. The in-memory versions
			// advance only once the database holds them, and modifiedSources must still list the
			// changed sources when commitVersion walks them.
			commit();
			commitVersion(p);
			sendLog(log(Level.INFO, "Изменение инвентаризации", p, 6));
			p.resetNew();
			p.resetDirty();
			p.resetDeleted();
		} catch (DaoException e) {
			// On any failure the transaction is rolled back and no version or flag in memory is
			// advanced or reset. Exceptions other than DaoException are wrapped in DaoException.
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new DaoException(e);
		} finally {
			if (filterOn) {
				p.getFilterSource().on();
			}
		}
	}

	/**
	 * Binds CHANGETIME as the current time and CHANGER from the "user" system property, then the
	 * seven data columns, then year, region and code. The order must match getUpdateSql.
	 */
	protected void setUpdateStatement(Inventory p,
			PreparedStatement updateStatement) throws SQLException {
		long d = System.currentTimeMillis();
		int i = 1;
		updateStatement.setLong(i++, d);
		updateStatement.setString(i++, System.getProperty("user"));
		updateStatement.setInt(i++, p.getSzz());
		updateStatement.setInt(i++, p.getCoordOffsetX());
		updateStatement.setInt(i++, p.getCoordOffsetY());
		updateStatement.setInt(i++, p.getCoordAngle());
		updateStatement.setInt(i++, p.getStartYear());
		updateStatement.setInt(i++, p.getProjectLength());
		updateStatement.setInt(i++, p.getRecalcKey());

		updateStatement.setInt(i++, p.getYear());
		updateStatement.setString(i++, p.getRegion());
		updateStatement.setString(i++, p.getNuCode());
	}

	/**
	 * Mirrors the database's version raises in memory: the header and each modified source get
	 * their version plus one, so the next save's version check matches the stored rows.
	 */
	private void commitVersion(Inventory p) {
		p.setVersion(p.getVersion() + 1);
		Iterator<EmissionSource> it = p.modifiedSources();
		while (it.hasNext()) {
			EmissionSource ss = it.next();
			ss.setVersion(ss.getVersion() + 1);
		}
	}

	/**
	 * Checks the version of every modified source through the source DAO. With force, a
	 * ConcurrentVersionException is swallowed and the loop goes on; other errors still propagate.
	 */
	private void checkSourceVersion(Inventory p, boolean force)
			throws SQLException, DaoException {
		Iterator<EmissionSource> it = p.modifiedSources();
		while (it.hasNext()) {
			EmissionSource ss = it.next();
			try {
				getEmissionSourcesDAO()
						.checkVersion(p.getYear(), p.getNuCode(), ss);
			} catch (ConcurrentVersionException e) {
				if (!force) {
					throw e;
				}
			}
		}
	}

	/**
	 * This getter and the other locator-backed getters look the service up once and cache it. A
	 * locator failure throws and leaves the field null, so the next call tries the lookup again.
	 */
	@Override
	public PollutantsController getPollutantsController()
			throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	/**
	 * Created directly as a PollutantEmissDAO rather than through the service locator.
	 */
	@Override
	public PollutantEmissController getPollutantEmissController() {
		if (pollutantEmissController == null) {
			pollutantEmissController = new PollutantEmissDAO();
		}
		return pollutantEmissController;
	}

	public RegionController getRegionController() throws ServiceLocatorException {
		if (regionController == null) {
			regionController = (RegionController) ServiceLocatorFactory
					.getLocator().getService(RegionController.class.getName());
		}
		return regionController;
	}

	private CoordDAO getCoordDAO() {
		if (coordDAO == null) {
			coordDAO = new CoordDAO();
		}
		return coordDAO;
	}

	public MeteoCharController getMeteoCharController()
			throws ServiceLocatorException {
		if (meteoCharController == null) {
			meteoCharController = (MeteoCharController) ServiceLocatorFactory.getLocator().
					getService(MeteoCharController.class.getName());
		}
		return meteoCharController;
	}

	/**
	 * A failure of any kind is printed and turned into a null result. The other list getters below
	 * that catch exceptions behave the same way, so callers must expect null.
	 */
	@Override
	public List<Workshop> getWorkshopList(String nuCode) {
		try {
			return getEmissionSourcesDAO().getWorkshopController().list(nuCode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<Workarea> getWorkareaList(String nuCode) {
		try {
			return getEmissionSourcesDAO().getWorkareaController().list(nuCode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<String> getSourceNames() {
		return getEmissionSourcesDAO().getSourceNames();
	}

	@Override
	public List<String> getControlNames() {
		return getPollutantEmissController().getControlNames("");
	}

	@Override
	public List<String> getControlNames(String nuCode) {
		return getPollutantEmissController().getControlNames(nuCode);
	}

	/**
	 * A non-negative period reads the period pollutant list. Any negative period reads the yearly
	 * list, and the period itself is not passed on.
	 */
	@Override
	public List<PollutantES> getPollutantESList(int year, int period,
			String nu, int sourceNumber) throws DaoException {

		if (period >= 0) {
			return getEmissionSourcesKvDAO().getPollutantSSList(year, period,
					nu, sourceNumber);
		}

		return getEmissionSourcesDAO().getPollutantSSList(year, nu,
				sourceNumber);
	}

	/**
	 * Loads the full inventory with pollutants, which can recalculate and save unit values, and
	 * returns its summed pollutant list.
	 */
	@Override
	public Collection<PollutantES> getPollutantDistinct(int year, int period,
			String nu, String region) throws DaoException {
		Inventory inv = getInventory(year, period, nu, region, true);
		return inv.getSumPollutantList();
	}

	@Override
	public List<PollutantES> getPollutantESWithNorm(int year, int period,
			String nu, int sourceNumber) throws DaoException {
		try {
			NatureUser natureUser = getNatureUserController().findNatureUser(
					nu);
			return getPollutantESWithNorm(year, period, natureUser, sourceNumber);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Starts from the plain pollutant list and copies the S and Y emissions of each matching
	 * NormSP into the pollutant's PDV values. Norms apply only when the year lies 0 to 5 years
	 * after the PDV year, with year 0 counted as offset 0, and matches are found through indexOf,
	 * that is, the list elements' equals. For example, PDV year 2020 and year 2026 give dy 6, so
	 * no PDV values are set.
	 */
	public List<PollutantES> getPollutantESWithNorm(int year, int period,
			NatureUser natureUser, int sourceNumber) throws DaoException {

		List<PollutantES> result = getPollutantESList(year, period, natureUser.getId(), sourceNumber);
		
		int pdvYear = natureUser.getPdvYear();
		int dy = year > 0 ? year - pdvYear : 0;
		if (dy >= 0 && dy < 6) {
			List<NormSP> normList = getNormSPDAO().getList(natureUser.getId(), dy, sourceNumber);
			if (normList.size() > 0) {
				for (NormSP nsp : normList) {
					int i = result.indexOf(nsp);
					if (i >= 0) {
						PollutantES p = result.get(i);
						p.setPdvS(nsp.getEmissionS());
						p.setPdvY(nsp.getEmissionY());
					}
				}
				return result;
			}
		}
		return result;
	}

	@Override
	public List<IPollutantAir> getPollutantEmissList(String nuCode,
			int period, long id) throws DaoException {
		return getPollutantEmissController().getList(nuCode, period, id);
	}

	@Override
	public List<EmissionUnit> getEmissionUnitsList(int year, int period,
			String nu, int sourceNumber) throws DaoException {
		return getEmissionSourcesDAO().getEmissionUnitController().getList(year, period, nu,
				sourceNumber);
	}

	/**
	 * Reads units under the source's own nature-user code when the source has a nature user, and
	 * under the inventory's code otherwise.
	 */
	@Override
	public List<EmissionUnit> getEmissionUnitsList(Inventory inv, EmissionSource es) throws DaoException {
		return getEmissionSourcesDAO().getEmissionUnitController().getList(inv.getYear(), inv.getPeriod(),
				es.getNatureUser() != null ? es.getNatureUser().getId() : inv.getNuCode(), es.getNumber());
	}

	/**
	 * Also loads each unit's work modes for the same code and period, which costs one extra query
	 * per unit.
	 */
	public List<EmissionUnit> getFullEmissionUnitsList(int year, int period,
			String nu, int sourceNumber) throws DaoException {		
		List<EmissionUnit> list = getEmissionSourcesDAO().getEmissionUnitController().
				getList(year, period, nu, sourceNumber);
		for (EmissionUnit eu : list) {
			eu.setWorkModes(getEmissionSourcesDAO().getEmissionUnitController().
					getWorkModes(nu, eu.getId(), period));
		}
		return list;
	}

	@Override
	public List<Equipment> getEquipmentList(String nuCode) {
		try {
			return getEmissionSourcesDAO().getEmissionUnitController()
					.getEquipmentController().list(nuCode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void deleteEquipment(String nuCode, int code) throws DaoException {
		getEmissionSourcesDAO().getEmissionUnitController().deleteEquipment(nuCode, code);
	}

	@Override
	public EquipmentController getEquipmentController()
			throws ServiceLocatorException {
		return getEmissionSourcesDAO().getEmissionUnitController()
				.getEquipmentController();
	}

	@Override
	public List<Fabricating> getFabricatingList() {
		try {
			return getEmissionSourcesDAO().getEmissionUnitController()
					.getFabricatingController().list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public FabricatingController getFabricatingController()
			throws ServiceLocatorException {
		return getEmissionSourcesDAO().getEmissionUnitController()
				.getFabricatingController();
	}

	@Override
	public List<Processing> getProcessingList() {
		try {
			return getEmissionSourcesDAO().getEmissionUnitController()
					.getProcessingController().list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public ProcessingController getProcessingController()
			throws ServiceLocatorException {
		return getEmissionSourcesDAO().getEmissionUnitController()
				.getProcessingController();
	}

	@Override
	public List<Subject> getSubjectList(String nuCode) {
		try {
			return getEmissionSourcesDAO().getEmissionUnitController()
					.getSubjectController().list(nuCode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public SubjectController getSubjectController()
			throws ServiceLocatorException {
		return getEmissionSourcesDAO().getEmissionUnitController()
				.getSubjectController();
	}

	@Override
	public void addMethodicsName(int methodicsKind, String name)
			throws DaoException {
	}

	/**
	 * Chooses the text by the enum's ordinal. Ordinal 1 gives a fixed string, and ordinals 2 to 4
	 * ask the norm document controller with kind 3 and the given methodics kind. Any other
	 * ordinal, or a locator failure, yields the empty string.
	 */
	@Override
	public String getMethodicsName(CalcKind calcKind, int methodicsKind) {
		switch (calcKind.ordinal()) {
		case 1:
			return "Инструментальный замер";
		case 2:
		case 3:
		case 4:
			try {
				return getNormDocController().getMethodicsName(3, methodicsKind);
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return "";
	}

	public NormDocController getNormDocController()
			throws ServiceLocatorException {
		if (normDocController == null) {
			normDocController = (NormDocController) ServiceLocatorFactory
					.getLocator().getService(NormDocController.class.getName());
		}
		return normDocController;
	}

	public MethodicsController getMethodicsController()
			throws ServiceLocatorException {
		if (methodicsController == null) {
			methodicsController = (MethodicsController) ServiceLocatorFactory
					.getLocator().getService(MethodicsController.class.getName());
		}
		return methodicsController;
	}

	@Override
	public NatureUserController getNatureUserController()
			throws ServiceLocatorException {
		if (natureUserController == null) {
			natureUserController = (NatureUserController) ServiceLocatorFactory
					.getLocator().getService(NatureUserController.class.getName());
		}
		return natureUserController;
	}

	public PerspectiveSourcesDAO getPerspectiveDAO() {
		if (perspectiveDAO == null) {
			perspectiveDAO = new PerspectiveSourcesDAO();
		}
		return perspectiveDAO;
	}

	public NormSPDao getNormSPDAO() {
		if (normSPDAO == null) {
			normSPDAO = new NormSPDao();
		}
		return normSPDAO;
	}

	public NormVsvDAO getNormVsvDAO() {
		if (normVsvDAO == null) {
			normVsvDAO = new NormVsvDAO();
		}
		return normVsvDAO;
	}

	public NormSP4Dao getNormSP4DAO() {
		if (normSP4DAO == null) {
			normSP4DAO = new NormSP4Dao();
		}
		return normSP4DAO;
	}

	public FactorEmissDAO getFactorEmissDAO() {
		if (factorEmissDAO == null) {
			factorEmissDAO = new FactorEmissDAO();
		}
		return factorEmissDAO;
	}

	/**
	 * Failures are printed and yield null.
	 */
	@Override
	public List<CleaningEquipment> getCleaningEquipmentList() {
		try {
			return getEmissionSourcesDAO().getGasCleaningController()
					.getCleaningEquipmentController().list();
		} catch (DaoException e) {
			e.printStackTrace();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<GasCleaning> getGasCleaningList(int year, int period,
			String nuCode, int number) {
		try {
			return getEmissionSourcesDAO().getGasCleaningList(year, nuCode, number);
		} catch (DaoException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public List<GasCleaning> getUnitGasCleaningList(String nuCode, long unitId) {
		try {
			return getEmissionSourcesDAO().getEmissionUnitController().getGasCleaningList(nuCode, unitId);
		} catch (DaoException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lists each distinct (YEAR_, REG, KODP) triple in the source table, which can include keys
	 * that have sources but no INVENTORY row. The filters mirror getList, except that the code
	 * filter is a plain KODP=? match and the region condition uses the REG column.
	 */
	@Override
	public List<InventoryKey> getDistinctRegList(int year, String nuCode,
			String[] regions, boolean includeChildReg) throws DaoException {
		String regquery = RegionsList.getWhere(regions, includeChildReg, "REG");

		boolean nuFilter = nuCode != null && nuCode.length() > 0;
		String nuquery = nuFilter ? "KODP=?" : "";
		String y = year >= 0 ? (new StringBuilder("YEAR_=").append(year)).toString() : "";
		String where = "";

		if (y.length() > 0 || regquery.length() > 0 ||
				nuquery.length() > 0) {
			where = y;
			if (regquery.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "(" + regquery + ")";
			}
			if (nuquery.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += nuquery;
			}
			where = " where " + where;
		}
		String query = (new StringBuilder("SELECT distinct YEAR_, REG, KODP FROM "))
				.append(getEmissionSourcesDAO().getTableName()).append(where).toString();
		List<InventoryKey> list = new ArrayList<InventoryKey>();
		try {
			PreparedStatement statement = prepareStatement(query);
			try {
				if (nuFilter) {
					statement.setString(1, nuCode);
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(new InventoryKey(rs.getInt(1), rs.getString(2), rs
							.getString(3)));
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	@Override
	public Collection<Inventory> getInventoryList(int year, int period,
			String[] regions, boolean includeChildReg) throws DaoException {
		return getInventoryList(year, period, regions, includeChildReg, false);
	}

	/**
	 * Merges INVENTORY rows with keys found only in the source table, so every year, region and
	 * code that has sources yields an inventory, and then loads sources for all of them. kv is the
	 * period given to every inventory: year 0 gives -1, period -2 gives -1, and any other value is
	 * kept. For example, year 2023 with period 2 uses period 2, while year 0 with period 2 uses
	 * -1.
	 */
	@Override
	public Collection<Inventory> getInventoryList(int year, int period,
			String[] regions, boolean includeChildReg, boolean withPolls)
			throws DaoException {
		int kv;
		if (year == 0) {
			period = -1;
			kv = period;
		} else if (period == -2) {
			kv = -1;
		} else {
			kv = period;
		}
		// Inventories are keyed by InventoryKey, so a source-table key that already has a header
		// row reuses it. Keys without a known nature user are logged and skipped. The remaining
		// keys get a new header carrying their highest source number.
		Map<InventoryKey, Inventory> map = new HashMap<InventoryKey, Inventory>();
		List<Inventory> list = getList(year, kv, null, regions, includeChildReg);
		for (Inventory inv : list) {
			map.put(new InventoryKey(inv.getYear(), inv.getRegion(), inv
					.getNuCode()), inv);
		}

		try {
			List<InventoryKey> ssList = getDistinctRegList(year, null, regions,
					includeChildReg);
			for (InventoryKey invKey : ssList) {
				Inventory inv = map.get(invKey);
				if (inv == null) {
					NatureUser nu = null;
					try {
						nu = getNatureUserController().findNatureUser(
								invKey.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					// A nature user that cannot be found is logged and skipped.
					if (nu == null) {
						getLogger().severe("Not found Nature User kod=" + invKey.getNuCode());
						continue;
					}
					inv = createInventory(invKey.getYear(), kv, nu,
							invKey.getRegion());
					((InventoryDetails) inv).setMaxNumber(getMaxNumber(invKey.getYear(), nu.getId()));
					map.put(invKey, inv);
				}
			}
			// withPolls decides whether pollutants are loaded for every inventory in the result.
			for (Inventory inv : map.values()) {
				loadEmissionSources((InventoryDetails) inv, withPolls);
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return map.values();
	}

	/**
	 * Works like getInventoryList, but passes nuCode to getList and adds no source-only keys, so
	 * only inventories that have a header row are returned.
	 */
	@Override
	public Collection<Inventory> getInventoryChildList(int year, int period,
			String nuCode, String[] regions, boolean includeChildReg,
			boolean withPolls) throws DaoException {
		int kv;
		if (year == 0) {
			period = -1;
			kv = period;
		} else if (period == -2) {
			kv = -1;
		} else {
			kv = period;
		}
		Map<InventoryKey, Inventory> map = new HashMap<InventoryKey, Inventory>();
		List<Inventory> list = getList(year, kv, nuCode, regions, includeChildReg);
		for (Inventory inv : list) {
			map.put(new InventoryKey(inv.getYear(), inv.getRegion(), inv.getNuCode()), inv);
		}

		for (Inventory inv : map.values()) {
			loadEmissionSources((InventoryDetails) inv, withPolls);
		}
		
		return map.values();
	}

	// EXPORT
	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {

		// Inventory ******************
		int period = -1;
		// Exports year-level data with period -1. The requested code is exported, and when it has
		// child nature users, so are the base selection codes of its select controller for the
		// requested year and region. A failed service lookup is printed and the export goes on
		// with the codes gathered so far.
		List<String> nuList = new ArrayList<String>();
		nuList.add(params.getNuCode());

		try {
			boolean union = getNatureUserController().isExistsChilds(params.getNuCode());
			if (union) {
				NatureUser nu = getNatureUserController().findNatureUser(params.getNuCode());
				while (nu.getOwnerId() != null) {
					nu = getNatureUserController().findNatureUser(nu.getOwnerId());
				}
				nu.getId();
				
				SelectController selectController = loadSelectController(
						params.getYear(), period, params.getNuCode(), params.getRegionCode());
				for (String nuCode: selectController.getBaseSelectCodeList()) {
					nuList.add(nuCode);
				}				
			}
		} catch (ServiceLocatorException e1) {
			e1.printStackTrace();
		}
		
		// One map collects the inventories for all codes, keyed by year, region and code, and keys
		// found only in the source table get a new empty header. loadInventoryData then reloads
		// sources, period sources and reclamations for every inventory in the map.
		Map<InventoryKey, Inventory> map = new HashMap<InventoryKey, Inventory>();
		for(String nuCode: nuList) {
			try {
				List<Inventory> list = getList(params.getYear(), period, nuCode, params.getRegionCodes(),
						params.isIncludeChildReg());
				for (Inventory inv : list) {
					map.put(new InventoryKey(inv.getYear(), inv.getRegion(), inv.getNuCode()), inv);
				}
				List<InventoryKey> ssList = getDistinctRegList(params.getYear(), nuCode, params.getRegionCodes(),
						params.isIncludeChildReg());
				for (InventoryKey invKey : ssList) {
					Inventory inv = map.get(invKey);
					if (inv == null) {
						NatureUser nu = null;
						try {
							nu = getNatureUserController().findNatureUser(invKey.getNuCode());
						} catch (ServiceLocatorException e) {
							e.printStackTrace();
						}
						InventoryDetails invd = createInventory(invKey.getYear(), period, nu, invKey.getRegion());
						map.put(invKey, invd);
					}
				}
				for (Inventory inv : map.values()) {
					InventoryDetails invd = (InventoryDetails) inv;
					loadInventoryData(invd);
				}
			} catch (DaoException e) {
				throw new WeldalinException(e);
			}
		}

		ArrayList<ChildPackage<?>> result = new ArrayList<ChildPackage<?>>();
		for (Inventory inv : map.values()) {
			// Only inventories with at least one source become packages. The caption joins a fixed
			// text, a project-year phrase for year 0 or else the year number with a suffix, and
			// the region name when the region controller finds it.
			if (inv.getSources().size() > 0) {
				InvPackage pkg = new InvPackage("", inv);
				String y;
				if (inv.getYear() == 0) {
					y = " проектный год";
				} else {
					y = (new StringBuilder(" ")).append(inv.getYear()).append("г.").toString();
				}
				Region reg = null;
				try {
					reg = getRegionController().getRegion(inv.getRegion());
				} catch (ServiceLocatorException e) {
				}
				pkg.setCaption((new StringBuilder("Инвентаризация источников выбросов")).append(y).
						append(" ").append(reg != null ? reg.getName() : "").toString());
				result.add(pkg);
			}
		}
		return result;
	}

	/**
	 * Does the full load used by export and import comparison. It loads sources with their unit
	 * data and pollutants (both flags true), period sources when the year is above 0 or a project
	 * length is set, and reclamations. Unlike loadEmissionSources, it applies no nature users,
	 * control periods or period hours.
	 */
	public void loadInventoryData(InventoryDetails invd) throws DaoException {
		invd.setSources(getEmissionSourcesDAO().getList(invd.getYear(),
				invd.getNuCode(), invd.getRegion()));
		for (EmissionSource ss : invd.getSources()) {
			getEmissionSourcesDAO().loadEmissionSourceData(ss,
					invd.getYear(), invd.getNuCode(), invd.getPeriod(), true,
					true);
		}

		if (invd.getYear() > 0 || invd.getProjectLength() > 0) {
			invd.setPeriodSources(getEmissionSourcesKvDAO().getList(
					invd.getYear(), invd.getNuCode()));
		}
		invd.setReclamations(getReclamationDAO().getList(
				invd.getNuCode(), invd.getYear(), invd.getPeriod(),
				invd.getRegion()));
	}

	/**
	 * Builds the same merged map and packages as getExportPackages, but for the requested code
	 * alone.
	 */
	public Collection<ChildPackage<?>> getNormExportPackages(TaskParams params)
			throws WeldalinException {

		int period = -1;
		Map<InventoryKey, Inventory> map = new HashMap<InventoryKey, Inventory>();
		try {
			List<Inventory> list = getList(params.getYear(), period, params.getNuCode(), params.getRegionCodes(),
					params.isIncludeChildReg());
			for (Inventory inv : list) {
				map.put(new InventoryKey(inv.getYear(), inv.getRegion(), inv.getNuCode()), inv);
			}
			List<InventoryKey> ssList = getDistinctRegList(params.getYear(), params.getNuCode(), params.getRegionCodes(),
					params.isIncludeChildReg());
			for (InventoryKey invKey : ssList) {
				Inventory inv = map.get(invKey);
				if (inv == null) {
					NatureUser nu = null;
					try {
						nu = getNatureUserController().findNatureUser(invKey.getNuCode());
					} catch (ServiceLocatorException e) {
						e.printStackTrace();
					}
					InventoryDetails invd = createInventory(invKey.getYear(), period, nu, invKey.getRegion());
					map.put(invKey, invd);
				}
			}
			for (Inventory inv : map.values()) {
				InventoryDetails invd = (InventoryDetails) inv;
				loadInventoryData(invd);

			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

		ArrayList<ChildPackage<?>> result = new ArrayList<ChildPackage<?>>();
		for (Inventory inv : map.values()) {
			if (inv.getSources().size() > 0) {
				InvPackage pkg = new InvPackage("", inv);
				String y;
				if (inv.getYear() == 0) {
					y = " проектный год";
				} else {
					y = (new StringBuilder(" ")).append(inv.getYear()).append("г.").toString();
				}
				Region reg = null;
				try {
					reg = getRegionController().getRegion(inv.getRegion());
				} catch (ServiceLocatorException e) {
				}
				pkg.setCaption((new StringBuilder("Инвентаризация источников выбросов")).append(y).
						append(" ").append(reg != null ? reg.getName() : "").toString());
				result.add(pkg);
			}
		}
		return result;
	}

	private ReclamationDAO getReclamationDAO() {
		if (reclamationDAO == null) {
			reclamationDAO = new ReclamationDAO();
		}
		return reclamationDAO;
	}

	@Override
	public List<Reclamation> getReclamationList(int year, int period,
			String nuCode, String region) throws DaoException {
		return getReclamationDAO().getList(nuCode, year, period, region);
	}

	// IMPORT
	public void importInventory(Inventory p) throws DaoException {
		// Writes an imported inventory without committing, in this order: header, reclamations,
		// generatedNewId, the workshop, workarea, equipment and subject records the sources point
		// to, the sources, and the per-period sources. importData commits once after the whole
		// import, so a failure anywhere rolls all of it back.
		try {
			insert(p);
			
			getReclamationDAO().setList(p.getNuCode(), p.getYear(), p.getPeriod(), p.getRegion(), p.getReclamations());
			p.generatedNewId();

			checkWorkshop(p);
			checkWorkarea(p);
			checkEquipment(p);

			for (EmissionSource ss : p.getSources()) {
				getEmissionSourcesDAO().insert(p.getYear(), p.getPeriod(), p.getRegion(), p.getNuCode(), ss);
			}

			// Period sources are inserted for period indices 0 up to getKvCount() minus one, and
			// indices without a list are skipped. The cast requires the imported object to be an
			// InventoryDetails.
			for (int k = 0; k < ((InventoryDetails) p).getKvCount(); k++) {
				List<EmissionSourceKv> list = p.getPeriodSources(k);
				if (list != null) {
					for (EmissionSourceKv ss : list) {
						getEmissionSourcesKvDAO().insert(p.getYear(), p.getNuCode(), k, ss);
					}
				}
			}

		} catch (DaoException e) {
			throw e;
		}
	}
	
	/**
	 * Makes sure each workarea referenced by a source exists under the code. Workareas are
	 * de-duplicated by number, the first one seen winning. A missing one is inserted, and an
	 * existing one is updated only when its stored name is empty and the imported name is not. A
	 * failure is printed and the next workarea is tried.
	 */
	private void checkWorkarea(Inventory p) {
		Map<String,Workarea> map = new HashMap<String,Workarea>();
		for (EmissionSource ss: p.getSources()) {
			Workarea wa = ss.getWorkarea();
			if (wa != null && !map.containsKey(wa.getNumber())) {
				map.put(wa.getNumber(), wa);
			}
		}
		for (Workarea wa: map.values()) {
			try {
				Workarea wa2 = getWorkareaController().find(p.getNuCode(), wa.getNumber());
				if (wa2 == null) {
					getWorkareaController().insert(p.getNuCode(), wa);
				} else if ((wa2.getName() == null || wa2.getName().length() == 0) && wa.getName() != null && wa.getName().length() > 0) {
					getWorkareaController().update(p.getNuCode(), wa);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the same rules as checkWorkarea, to workshops.
	 */
	protected void checkWorkshop(Inventory p) {
		Map<String,Workshop> map = new HashMap<String,Workshop>();
		for (EmissionSource ss: p.getSources()) {
			Workshop ws = ss.getWorkshop();
			if (ws != null && !map.containsKey(ws.getNumber())) {
				map.put(ws.getNumber(), ws);
			}
		}
		for (Workshop ws: map.values()) {
			try {
				Workshop ws2 = getWorkshopController().find(p.getNuCode(), ws.getNumber());
				if (ws2 == null) {
					getWorkshopController().insert(p.getNuCode(), ws);
				} else if ((ws2.getName() == null || ws2.getName().length() == 0) && ws.getName() != null && ws.getName().length() > 0) {
					getWorkshopController().update(p.getNuCode(), ws);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Applies the same insert-or-fill-name rules to the equipment and subjects of every unit,
	 * keyed by code. Here a single failure ends the check for all remaining equipment and
	 * subjects.
	 */
	private void checkEquipment(Inventory p) {
		Map<Integer,Equipment> equipments = new HashMap<Integer,Equipment>();
		Map<Integer,Subject> subjects = new HashMap<Integer,Subject>();
		for (EmissionSource ss: p.getSources()) {
			if (ss.getEmissions() != null)
			for(EmissionUnit eu: ss.getEmissions()) {
				Equipment eq = eu.getEquipment();
				if (eq != null && !equipments.containsKey(eq.getCode())) {
					equipments.put(eq.getCode(), eq);
				}
				Subject subj = eu.getSubject();
				if (subj != null && !subjects.containsKey(subj.getCode())) {
					subjects.put(subj.getCode(), subj);
				}
			}
		}
		
		try {
			for (Equipment eq: equipments.values()) {
				Equipment eq2 = getEquipmentController().find(p.getNuCode(), eq.getCode());
				if (eq2 == null) {
					getEquipmentController().insert(p.getNuCode(), eq);
				} else if ((eq2.getName() == null || eq2.getName().length() == 0) && eq.getName() != null && eq.getName().length() > 0) {
					getEquipmentController().update(p.getNuCode(), eq);
				}
			}
			SubjectController subjectController = getEmissionSourcesDAO().getEmissionUnitController().getSubjectController();
			for (Subject subj: subjects.values()) {
				Subject subj2 = subjectController.find(p.getNuCode(), subj.getCode());
				if (subj2 == null) {
					subjectController.insert(p.getNuCode(), subj);
				} else if ((subj2.getName() == null || subj2.getName().length() == 0) && subj.getName() != null && subj.getName().length() > 0) {
					subjectController.update(p.getNuCode(), subj);
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}

	private TransportDAO getTransportDAO() {
		if (transportDAO == null) {
			transportDAO = new TransportDAO();
		}
		return transportDAO;
	}

	/**
	 * Returns the highest NIZ in the source table for the year and KODP code. With no matching
	 * rows, MAX returns one NULL row that getInt reads as 0, so the result is 0 whether or not a
	 * row comes back.
	 */
	public int getMaxNumber(int year, String nuCode) throws SQLException,
			DaoException {

		PreparedStatement statement = prepareStatement(new StringBuilder(
				"select MAX(NIZ) from ").append(
				getEmissionSourcesDAO().getTableName()).append(
				" where YEAR_=? and KODP =?").toString());
		try {
			statement.setInt(1, year);
			statement.setString(2, nuCode);

			ResultSet rs = executeQuery(statement);
			if (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		} finally {
			statement.close();
		}
	}

	@Override
	public WorkshopController getWorkshopController() {
		try {
			return getEmissionSourcesDAO().getWorkshopController();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public WorkareaController getWorkareaController() {
		try {
			return getEmissionSourcesDAO().getWorkareaController();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public MonitController getMonitController() throws ServiceLocatorException {
		if (monitConttroller == null) {
			monitConttroller = new MonitDAO();
		}
		return monitConttroller;
	}

	@Override
	public RegionsList getRegionsList(String nuCode) throws WeldalinException {
		try {
			return getNatureUserController().getRegionsList(nuCode);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}

	@Override
	public List<EmissionSourceRegion> getSourceRegions(String nuCode, int year)
			throws DaoException {
		return getEmissionSourcesDAO().getSourceRegions(nuCode, year);
	}

	@Override
	public void setSourceRegions(String nuCode, int year,
			List<EmissionSourceRegion> list) throws DaoException {
		getEmissionSourcesDAO().setSourceRegions(nuCode, year, list);
	}

	@Override
	public int[] getYears(String nuCode, String[] regions,
			boolean includeChildReg) throws DaoException {
		return getEmissionSourcesDAO().getYears(nuCode, regions, includeChildReg);
	}

	@Override
	public int[] getYears() throws DaoException {
		return getEmissionSourcesDAO().getYears();
	}

	@Override
	public List<WorkMode> getWorkModes(String nuCode, long id, int period)
			throws DaoException {
		return getEmissionSourcesDAO().getEmissionUnitController().
				getWorkModes(nuCode, id, period);
	}

	@Override
	public TransportsData getTransportsData(int year, String nuCode,
			String region) throws DaoException {
		return getTransportDAO().getTransportData(year, nuCode, region);
	}

	// Import/export
	@Override
	public void importData(Importer importer, ProgressListener listener)
			throws ImportException {
		// Imports every entry of the importer's list in one transaction. Each entry's first child
		// describes its nature user: when that child is valid and enabled, the nature user is
		// imported first, and then the remaining valid, enabled children go to importObject.
		// Entries whose first child is invalid are reported on standard error and skipped. Any
		// exception rolls back everything and surfaces as ImportException.
		try {
			List<ImportInfo> infoList = importer.getImportInfoList();
			if (infoList == null) {
				throw new ImportException("Список пустой");
			}
			// Clears entries left over from an earlier run, so sendLog() reports only this import.
			logList = null;
			for (ImportInfo info: infoList) {
				ImportInfo nuInfo = (ImportInfo) info.getChildren().get(0);
				if (nuInfo.isValid()) {
					if (nuInfo.isEnabled()) {
						try {
							NatureUser nu = (NatureUser) importer.get(nuInfo.getId());
							getNatureUserController().importNatureUser(nuInfo, nu);
						} catch (WeldalinException e) {
							throw new ImportException(e); 
						}
						List<? extends ExportInfo> childInfo = info.getChildren();
						for(int i = 1; i < childInfo.size(); i++) {
							ImportInfo impInfo = (ImportInfo) childInfo.get(i);
							if (impInfo.isValid() && impInfo.isEnabled()) {
								importObject(impInfo.getImportKind(), 
										importer.get(impInfo.getId()), listener);
							}
						}
						
					}
				} else {
					System.err
							.println("Cannot import Inventory  "
									+ info.getCaption()
									+ "\n Error report: \n"
									+ info.getErrorReport());
				}
			}
			// A single commit covers every entry, and only after it are the nature-user log and
			// this bean's log sent.
			commit();
			getNatureUserController().sendLog();
			sendLog();
		} catch (Exception e) {
			rollback();
			throw new ImportException(e);
		}
	}

	@Override
	public void importObject(ImportKind kind, Object obj,
			ProgressListener listener) throws ImportException {
		// Dispatches on the object's type, and a null object is ignored. The instanceof checks run
		// in the order shown, so a type tested earlier wins if an object matches several. For an
		// inventory, DELETE removes the stored copy, and any other kind removes it and then writes
		// the imported one, so loading replaces rather than merges.
		if (obj == null) {
			return;
		}

		try {
			if (obj instanceof Inventory) {
				Inventory inv = (Inventory) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, inv
							.toString(), 0));
				}
				if (kind == ImportKind.DELETE) {
					doDelete(inv);
					getLogList().add(log(Level.INFO,
							"Импорт. Удаление инвентаризации", 
							inv, 1));
				} else {
					doDelete(inv);
					importInventory(inv);
					getLogList().add(log(Level.INFO,
							"Импорт. Загрузка инвентаризации", 
							inv, 6));
				}

			} else if (obj instanceof TransportsData) {
				TransportsData td = (TransportsData) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, td
							.toString(), 0));
				}
				if (kind == ImportKind.DELETE) {
					getTransportDAO().delete(td.getYear(), td.getNuCode(), td.getRegion());
					getLogList().add(getTransportDAO().log(Level.INFO,
							"Импорт. Удаление транспорта", 
							td, 1));
				} else {
					getTransportDAO().update(td);
					getLogList().add(getTransportDAO().log(Level.INFO,
							"Импорт. Загрузка транспорта", 
							td, 6));
				}
			} else if (obj instanceof NormVsvData) {
				// NormVsvData is handled through the NormSPData type but stored by the VSV DAO.
				// Its delete and set calls work on the whole code.
				NormSPData nd = (NormSPData) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, nd
							.toString(), 0));
				}
				if (kind == ImportKind.DELETE) {
					getNormVsvDAO().delete(nd.getNuCode());
					getLogList().add(getNormVsvDAO().log(Level.INFO,
							"Импорт. Удаление нормативов ВСВ", 
							nd, 1));
				} else {
					List list = nd.getNormList();
					getNormVsvDAO().setList(nd.getNuCode(), list);
					getLogList().add(getNormVsvDAO().log(Level.INFO,
							"Импорт. Загрузка нормативов ВСВ", 
							nd, 6));
				}
			} else if (obj instanceof NormSPData) {
				NormSPData nd = (NormSPData) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, nd
							.toString(), 0));
				}
				if (kind == ImportKind.DELETE) {
					getNormSP4DAO().delete(nd.getNuCode());
					getLogList().add(getNormSP4DAO().log(Level.INFO,
							"Импорт. Удаление нормативов", 
							nd, 1));
				} else {
					List list = nd.getNormList();
					getNormSP4DAO().setList(nd.getNuCode(), list);
					getLogList().add(getNormSP4DAO().log(Level.INFO,
							"Импорт. Загрузка нормативов", 
							nd, 6));
				}
			} else if (obj instanceof NotNorm2Data) {
				NotNormData nd = (NotNormData) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, nd
							.toString(), 0));
				}
				// Not-norm data goes to the second or first not-norm DAO by code and region.
				// Unlike the branches above, these add no log entry.
				if (kind == ImportKind.DELETE) {
					getNotNormPoll2Controller().delete(nd.getNuCode(),
							nd.getRegion());
				} else {
					List list = nd.getPollList();
					getNotNormPoll2Controller().update(nd.getNuCode(),
							nd.getRegion(), list);
				}
			} else if (obj instanceof NotNormData) {
				NotNormData nd = (NotNormData) obj;
				if (listener != null) {
					listener.changeProgress(new ProgressEvent(this, nd
							.toString(), 0));
				}
				if (kind == ImportKind.DELETE) {
					getNotNormPollController().delete(nd.getNuCode(),
							nd.getRegion());
				} else {
					List list = nd.getPollList();
					getNotNormPollController().update(nd.getNuCode(),
							nd.getRegion(), list);
				}
			} else {
				throw new UnknowObjectException("Unknow object");
			}

		} catch (DaoException e) {
			throw new ImportException(e);
		}
	}

	/**
	 * After the base class handles the event, the four cached statements are closed and cleared,
	 * so checkVersion, insert and update prepare fresh ones. Close errors are ignored so that the
	 * fields are cleared in any case.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectStatement != null)
				selectStatement.close();
			if (checkVersionStatement != null)
				checkVersionStatement.close();
			if (insertStatement != null)
				insertStatement.close();
			if (updateStatement != null)
				updateStatement.close();
		} catch (Exception e1) {
		}
		selectStatement = updateStatement = null;
		checkVersionStatement = null;
		insertStatement = null;
	}

	/**
	 * Returns the stored counterpart of an import item, or null when nothing is stored. An
	 * inventory counts as stored only if its full reload has at least one source. Norm data counts
	 * as stored only if the code has NormSP4 entries, and then a NormSPData holding just the code
	 * is returned. Not-norm data comes straight from its DAO, and other types throw
	 * UnknowObjectException.
	 */
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof Inventory) {
			Inventory inv = (Inventory) item;
			try {
				NatureUser nu = getNatureUserController()
						.findNatureUser(inv.getNuCode());
				if (nu == null) {
					return null;
				}
				InventoryDetails oldInv = loadInventory(inv.getYear(), inv.getPeriod(),
						nu, inv.getRegion());
				loadInventoryData(oldInv);
				if (oldInv.getSources().size() <= 0) {
					return null;
				}
				return oldInv;
			} catch (DaoException e) {
				throw new ImportException(e);
			} catch (ServiceLocatorException e) {
				throw new ImportException(e);
			}
		} else if (item instanceof NormSPData) {
			NormSPData norm = (NormSPData) item;
			try {
				NatureUser nu = getNatureUserController()
						.findNatureUser(norm.getNuCode());
				if (nu == null) {
					return null;
				}
				List<NormSP> list = getNormSP4DAO().getList(norm.getNuCode());
				if (list == null || list.size() == 0) {
					return null;
				}

				return new NormSPData(norm.getNuCode());
			} catch (DaoException e) {
				throw new ImportException(e);
			} catch (ServiceLocatorException e) {
				throw new ImportException(e);
			}
		} else if (item instanceof NotNormData) {
			NotNormData norm = (NotNormData) item;
			try {
				return getNotNormPollController().getNotNormData(
						norm.getNuCode(), norm.getRegion());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException();
	}

	/**
	 * Wraps an import item in a package whose id is the item's hashCode as text. For an inventory,
	 * the caption adds a project-year phrase for year 0 or else the year with a suffix, plus the
	 * region name if found. Region lookup failures are printed and the name is left out.
	 */
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof Inventory) {
			Inventory inv = (Inventory) data;
			InvPackage pkg = new InvPackage(data.hashCode() + "", inv);
			Region reg = null;
			try {
				reg = getRegionController().getRegion(inv.getRegion());
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			String y = inv.getYear() == 0 ? "проектный год " : inv.getYear() + "г. ";
			pkg.setCaption("Инвентаризация источников выбросов " + y
					+ (reg != null ? reg.getName() : ""));
			return pkg;
		} else if (data instanceof NormSPData) {
			NormSPData norm = (NormSPData) data;
			return new NormPackage(data.hashCode() + "", norm);
		} else if (data instanceof NotNormData) {
			NotNormData nn = (NotNormData) data;
			return new NotNormPackage(nn.hashCode() + "", nn);
		}
		throw new UnknowObjectException();
	}

	/**
	 * Maps an XML element name to a parser that fills a new, empty data object. Inventory,
	 * NormData, NormVsvData, NotNormData and NotNorm2Data are known, and any other tag throws.
	 */
	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler,
			String tag) throws ImportException {
		if (tag.equals("Inventory")) {
			InventoryDetails inv = createInventory();
			return new InventoryDataParser(handler, inv);
		} else if (tag.equals("NormData")) {
			NormSPData normData = new NormSPData(null);
			return new NormParser(handler, normData);
		} else if (tag.equals("NormVsvData")) {
			NormVsvData normData = new NormVsvData(null);
			return new NormVsvParser(handler, normData);
		} else if (tag.equals("NotNormData")) {
			NotNormData data = new NotNormData(null, null);
			return new NotNormParser(handler, data);
		} else if (tag.equals("NotNorm2Data")) {
			NotNorm2Data data = new NotNorm2Data(null, null);
			return new NotNorm2Parser(handler, data);
		} else {
			throw new UnknowObjectException();
		}
	}

	/**
	 * Renames a nature-user code in INVENTORY and then in the tables of the helper DAOs listed
	 * below. Nothing is committed here, so the caller owns the transaction. SQL and DAO failures
	 * become WeldalinException.
	 */
	public void changeNuCode(String oldCode, String newCode)
			throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement("update " +
					getTableName() + " set NUCODE=? where NUCODE=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}

			getEmissionSourcesDAO().changeNuCode(oldCode, newCode);
			getCoordDAO().changeNuCode(oldCode, newCode);
			getTransportDAO().changeNuCode(oldCode, newCode);
			getReclamationDAO().changeNuCode(oldCode, newCode);
			getNotNormPollController().changeNuCode(oldCode, newCode);
			getNormSP4DAO().changeNuCode(oldCode, newCode);
			getWorkshopModeDAO().changeNuCode(oldCode, newCode);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (SQLException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Deletes every inventory row of the code and then the code's data in the helper DAOs. The
	 * statement is closed in finally after all of them have run, and nothing is committed here.
	 */
	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			PreparedStatement deleteStatement = prepareStatement("delete from "
					+ getTableName() + " where NUCODE=?");
			try {
				deleteStatement.setString(1, nuCode);
				executeUpdate(deleteStatement);

				getEmissionSourcesDAO().delete(nuCode);
				getCoordDAO().delete(nuCode);
				getTransportDAO().delete(nuCode);
				getReclamationDAO().delete(nuCode);
				getNotNormPollController().delete(nuCode);
				getWorkshopModeDAO().deleteNatureUser(nuCode);
			} finally {
				deleteStatement.close();
			}

		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (SQLException e) {
			throw new WeldalinException(e);
		}
	}

	@Override
	public String getEmissionSourceRegion(String nuCode, int year, int sourceNumber)
			throws DaoException {
		return getEmissionSourcesDAO().getEmissionSourceRegion(nuCode, year, sourceNumber);
	}

	/**
	 * Compares the nature users returned for the regions with the codes that have source data for
	 * the year. kind 0 lists everyone with a presence flag, 1 lists only those with data, 2 lists
	 * only those without, and any other kind gives an empty list.
	 */
	@Override
	public List<FormData> getFormPresence(int year, String[] regions, int kind)
			throws DaoException {
		List<FormData> list = new ArrayList<FormData>();

		try {
			List<INatureUser> nuList = getNatureUserController().
					getNatureUserByAll(regions, true, null);
			
			Collection<String> formValues = getEmissionSourcesDAO().getFormPresence(year, regions);
			
			if (kind == 0) {
				for(INatureUser nu: nuList) {
					FormDataImpl fd = new FormDataImpl(nu, formValues.contains(nu.getId()));
					list.add(fd);
				}
			} else if (kind == 1) {
				for(INatureUser nu: nuList) {
					if (formValues.contains(nu.getId())) {
						FormDataImpl fd = new FormDataImpl(nu, true);
						list.add(fd);
					}
				}
			} else if (kind == 2) {
				for(INatureUser nu: nuList) {
					if (!formValues.contains(nu.getId())) {
						FormDataImpl fd = new FormDataImpl(nu, false);
						list.add(fd);
					}
				}
			}
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Returns the code's NormSP entries whose source lies in the region, meaning the source's
	 * year-0 region starts with region. An empty or null region keeps every source that has a
	 * year-0 region entry. Other entries are removed from the DAO's list in place, walking
	 * backwards so each removal leaves the unvisited indices unchanged.
	 */
	@Override
	public List<NormSP> getNormSPList(String nuCode, String region)
			throws DaoException {
		List<NormSP> normList =	getNormSPDAO().getList(nuCode);
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
		
		if (region != null && region.length() > 0) {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				if (es.getRegion() != null && es.getRegion().startsWith(region)) {
					map.put(es.getNumber(), es);
				}
			}
		} else {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				map.put(es.getNumber(), es);
			}
		}
		for (int i = normList.size() - 1; i >= 0; i--) {
			NormSP nsp = normList.get(i);
			if (!map.containsKey(nsp.getSourceNumber())) {
				normList.remove(i);
			}
		}
		return normList;
	}

	/**
	 * Replaces the norms of one region. The norms of every source whose year-0 region starts with
	 * regionCode are deleted, and then the whole given list is inserted. An empty regionCode
	 * matches every source that has a region.
	 */
	@Override
	public void setNormSPList(String nuCode, String regionCode,
			List<NormSP> normList) throws DaoException {
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		for (int i = list2.size() - 1; i >= 0; i--) {
			EmissionSourceRegion es = list2.get(i);
			if (es.getRegion() != null && es.getRegion().startsWith(regionCode)) {
				getNormSPDAO().delete(nuCode, es.getNumber());
			}
		}
		getNormSPDAO().insert(nuCode, normList);
	}

	/**
	 * Uses the same region filtering as getNormSPList, over VSV norms.
	 */
	@Override
	public List<NormSP> getNormVsvList(String nuCode, String region)
			throws DaoException {
		List<NormSP> normList =	getNormVsvDAO().getList(nuCode);
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
		
		if (region != null && region.length() > 0) {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				if (es.getRegion() != null && es.getRegion().startsWith(region)) {
					map.put(es.getNumber(), es);
				}
			}
		} else {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				map.put(es.getNumber(), es);
			}
		}
		for (int i = normList.size() - 1; i >= 0; i--) {
			NormSP nsp = normList.get(i);
			if (!map.containsKey(nsp.getSourceNumber())) {
				normList.remove(i);
			}
		}
		return normList;
	}

	/**
	 * Does the same delete-then-insert as setNormSPList, for VSV norms.
	 */
	@Override
	public void setNormVsvList(String nuCode, String regionCode,
			List<NormSP> normList) throws DaoException {
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		for (int i = list2.size() - 1; i >= 0; i--) {
			EmissionSourceRegion es = list2.get(i);
			if (es.getRegion() != null && es.getRegion().startsWith(regionCode)) {
				getNormVsvDAO().delete(nuCode, es.getNumber());
			}
		}
		getNormVsvDAO().insert(nuCode, normList);
	}

	/**
	 * Uses the same region filtering, over the NormSP4 DAO's entries. The list is passed through a
	 * raw List so it can be typed as NormSP4.
	 */
	@Override
	public List<NormSP4> getNormSP4List(String nuCode, String region)
			throws DaoException {
		List list = getNormSP4DAO().getList(nuCode);
		List<NormSP4> normList = list;
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
		
		if (region != null && region.length() > 0) {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				if (es.getRegion() != null && es.getRegion().startsWith(region)) {
					map.put(es.getNumber(), es);
				}
			}
		} else {
			for (int i = list2.size() - 1; i >= 0; i--) {
				EmissionSourceRegion es = list2.get(i);
				map.put(es.getNumber(), es);
			}
		}
		for (int i = normList.size() - 1; i >= 0; i--) {
			NormSP nsp = normList.get(i);
			if (!map.containsKey(nsp.getSourceNumber())) {
				normList.remove(i);
			}
		}
		return normList;
	}

	/**
	 * Does the same delete-then-insert, for NormSP4 norms, passing the list to the DAO through a
	 * raw List.
	 */
	@Override
	public void setNormSP4List(String nuCode, String regionCode, List<NormSP4> normList)
			throws DaoException {
		List list = normList;
		List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, 0);
		for (int i = list2.size() - 1; i >= 0; i--) {
			EmissionSourceRegion es = list2.get(i);
			if (es.getRegion() != null && es.getRegion().startsWith(regionCode)) {
				getNormSP4DAO().delete(nuCode, es.getNumber());
			}
		}
		getNormSP4DAO().insert(nuCode, list);
	}

	@Override
	public Collection<NormSP> getSumNormSPByYear(
			String nuCode, String region, int startYear, int endYear)
			throws WeldalinException {
		return getSumNormSPByYear(nuCode, region, startYear, endYear, 0);
	}

	/**
	 * Sums NormSP emissions per year offset and pollutant code over a permit period. Offsets count
	 * from the PDV year, which must be set, and the start offset must lie between 0 and 5. For
	 * example, PDV year 2020 with years 2022 to 2024 gives sy 2 and ey 4, which keeps offsets 2, 3
	 * and 4 plus any entries with offset 6. Sources are filtered by region as in getNormSPList,
	 * but using the invYear regions.
	 */
	@Override
	public Collection<NormSP> getSumNormSPByYear(
			String nuCode, String region, int startYear, int endYear, int invYear)
			throws WeldalinException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			int pdvYear = nu.getPdvYear();
			
			if (pdvYear == 0) {
				throw new UserException(
						"Не установлен год разработки проекта нормативов ПДВ!");
			}
			int sy = startYear - pdvYear;
			int ey = endYear - pdvYear;
			
			if (sy < 0) {
				throw new UserException(
						"Начало действия разрешения меньше года " +
						"разработки проекта нормативов ПДВ!");
			}

			if (sy > 5) {
				throw new UserException(
						"Начало действия разрешения больше действия " +
						"проекта нормативов ПДВ!");
			}

			List<NormSP> list = getNormSPDAO().getList(nuCode);
			List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, invYear);
			Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
			
			if (region != null && region.length() > 0) {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					if (es.getRegion() != null && es.getRegion().startsWith(region)) {
						map.put(es.getNumber(), es);
					}
				}
			} else {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					map.put(es.getNumber(), es);
				}
			}
			for (int i = list.size() - 1; i >= 0; i--) {
				NormSP nsp = list.get(i);
				if (!map.containsKey(nsp.getSourceNumber()) || 
						(nsp.getYear() != 6 && 
						(nsp.getYear() > ey || nsp.getYear() < sy))) {
					list.remove(i);
				}
			}
			// The first entry for a key becomes the running total and later entries are added to
			// it, so the DAO's NormSP objects are changed in place. For example, two sources with
			// 0.2 and 0.3 for the same code and offset give one entry of 0.5.
			Map<YearCode, NormSP> normMap = new HashMap<YearCode, NormSP>();
			for (NormSP nsp: list) {
				YearCode yc = new YearCode(nsp.getYear(), nsp.getCode());
				NormSP nsp4 = normMap.get(yc);
				if (nsp4 == null) {
					normMap.put(yc, nsp);
				} else {
					nsp4.setEmissionS(nsp4.getEmissionS() + nsp.getEmissionS());
					nsp4.setEmissionY(nsp4.getEmissionY() + nsp.getEmissionY());
				}
			}
			return normMap.values();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} 
	}

	@Override
	public Collection<NormSP> getSumNormVsvByYear(String nuCode, String region,
			int startYear, int endYear) throws WeldalinException {
		return getSumNormVsvByYear(nuCode, region, startYear, endYear, 0);
	}

	/**
	 * Works like getSumNormSPByYear for VSV norms, with two differences: ey lies one offset later,
	 * and offset 0 rather than 6 is the value kept outside the range. For example, PDV year 2020
	 * with years 2022 to 2024 gives sy 2 and ey 5.
	 */
	@Override
	public Collection<NormSP> getSumNormVsvByYear(String nuCode, String region,
			int startYear, int endYear, int invYear) throws WeldalinException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			int pdvYear = nu.getPdvYear();
			
			if (pdvYear == 0) {
				throw new UserException(
						"Не установлен год разработки проекта нормативов ПДВ!");
			}
			int sy = startYear - pdvYear;
			int ey = endYear - pdvYear + 1;
			
			if (sy < 0) {
				throw new UserException(
						"Начало действия разрешения меньше года " +
						"разработки проекта нормативов ПДВ!");
			}

			if (sy > 5) {
				throw new UserException(
						"Начало действия разрешения больше действия " +
						"проекта нормативов ПДВ!");
			}

			List<NormSP> list = getNormVsvDAO().getList(nuCode);
			List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, invYear);
			Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
			
			if (region != null && region.length() > 0) {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					if (es.getRegion() != null && es.getRegion().startsWith(region)) {
						map.put(es.getNumber(), es);
					}
				}
			} else {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					map.put(es.getNumber(), es);
				}
			}
			for (int i = list.size() - 1; i >= 0; i--) {
				NormSP nsp = list.get(i);
				if (!map.containsKey(nsp.getSourceNumber()) || 
						(nsp.getYear() != 0 && 
						(nsp.getYear() > ey || nsp.getYear() < sy))) {
					list.remove(i);
				}
			}
			Map<YearCode, NormSP> normMap = new HashMap<YearCode, NormSP>();
			for (NormSP nsp: list) {
				YearCode yc = new YearCode(nsp.getYear(), nsp.getCode());
				NormSP nsp4 = normMap.get(yc);
				if (nsp4 == null) {
					normMap.put(yc, nsp);
				} else {
					nsp4.setEmissionS(nsp4.getEmissionS() + nsp.getEmissionS());
					nsp4.setEmissionY(nsp4.getEmissionY() + nsp.getEmissionY());
				}
			}
			return normMap.values();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} 
	}


	@Override
	public Collection<NormSP> getSumNormSP4ByYear(
			String nuCode, String region, int startYear, int endYear)
			throws WeldalinException {
		return getSumNormSP4ByYear(nuCode, region, startYear, endYear, 0);
	}

	/**
	 * Works like getSumNormSPByYear for NormSP4 entries. Besides summing S and Y, it combines the
	 * four indexed values: ES takes the larger value and EY takes the sum. For example, ES 1.0 and
	 * 1.5 give 1.5, while EY 2 and 3 give 5.
	 */
	@Override
	public Collection<NormSP> getSumNormSP4ByYear(
			String nuCode, String region, int startYear, int endYear, int invYear)
			throws WeldalinException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			int pdvYear = nu.getPdvYear();
			if (pdvYear == 0) {
				throw new UserException(
						"Не установлен год разработки проекта нормативов ПДВ!");
			}
			int sy = startYear - pdvYear;
			int ey = endYear - pdvYear;

			if (sy < 0) {
				throw new UserException(
						"Начало действия разрешения меньше года " +
						"разработки проекта нормативов ПДВ!");
			}

			if (sy > 5) {
				throw new UserException(
						"Начало действия разрешения больше действия " +
						"проекта нормативов ПДВ!");
			}

			List<NormSP> list = getNormSP4DAO().getList(nuCode);
			List<EmissionSourceRegion> list2 = getSourceRegions(nuCode, invYear);
			Map<Integer, EmissionSourceRegion> map = new HashMap<Integer, EmissionSourceRegion>();
			
			if (region != null && region.length() > 0) {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					if (es.getRegion() != null && es.getRegion().startsWith(region)) {
						map.put(es.getNumber(), es);
					}
				}
			} else {
				for (int i = list2.size() - 1; i >= 0; i--) {
					EmissionSourceRegion es = list2.get(i);
					map.put(es.getNumber(), es);
				}
			}
			for (int i = list.size() - 1; i >= 0; i--) {
				NormSP nsp = list.get(i);
				if (!map.containsKey(nsp.getSourceNumber()) || 
						(nsp.getYear() != 6 && 
						(nsp.getYear() > ey || nsp.getYear() < sy))) {
					list.remove(i);
				}
			}
			Map<YearCode, NormSP> normMap = new HashMap<YearCode, NormSP>();
			for (NormSP nsp: list) {
				YearCode yc = new YearCode(nsp.getYear(), nsp.getCode());
				NormSP4 nsp1 = (NormSP4)nsp;
				NormSP4 nsp4 = (NormSP4)normMap.get(yc);
				if (nsp4 == null) {
					normMap.put(yc, nsp1);
				} else {
					nsp4.setEmissionS(nsp4.getEmissionS() + nsp1.getEmissionS());
					nsp4.setEmissionY(nsp4.getEmissionY() + nsp1.getEmissionY());
					for(int i = 0; i < 4; i++) {
						nsp4.setES(i, Math.max(nsp4.getES(i), nsp1.getES(i)));
						nsp4.setEY(i, nsp4.getEY(i) + nsp1.getEY(i));
					}
				}
			}
			return normMap.values();
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} 
	}
	
	/**
	 * Serves as the map key for the norm sums. Two keys are equal when year and code match and
	 * both belong to the same bean instance, and the hash code mixes in that instance's hash as
	 * well.
	 */
	private class YearCode {
		public int year;
		public int code;
		
		public YearCode(int year, int code) {
			this.year = year;
			this.code = code;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + code;
			result = prime * result + year;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final YearCode other = (YearCode) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (code != other.code) {
				return false;
			}
			if (year != other.year) {
				return false;
			}
			return true;
		}

		private InventoryControllerBean getOuterType() {
			return InventoryControllerBean.this;
		}
	}

	@Override
	public List<FactorEmiss> getFactorEmissList(String nuCode)
			throws DaoException {
		return getFactorEmissDAO().getList(nuCode);
	}
	
	@Override
	public void setFactorEmissList(String nuCode, List<FactorEmiss> list, 
			List<FactorEmissSource> esList) throws DaoException {
		getFactorEmissDAO().update(nuCode, list, esList);
	}

	@Override
	public List<FactorEmissSource> getFactorEmissSourceList(String nuCode)
			throws DaoException {
		return getFactorEmissDAO().getSourcesList(nuCode);
	}
	
	/**
	 * Returns 0 when the service lookup fails.
	 */
	@Override
	public int getYearPdv(String nuCode) {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			return nu.getPdvYear();
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Sets the PDV year on the nature user and saves it through the nature-user controller. The
	 * norm offsets used in this class count from this year.
	 */
	@Override
	public void setYearPdv(String nuCode, int year) throws WeldalinException {
		try {
			NatureUser nu = getNatureUserController().findNatureUser(nuCode);
			nu.setPdvYear(year);
			getNatureUserController().update(nu);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Reads the year-0 sources of the code and region and keeps only those flagged as not-norm,
	 * filtering in place from the end.
	 */
	@Override
	public List<EmissionSource> getNotNormSources(String nuCode, String regionCode)
			throws DaoException {
		List<EmissionSource> sources = getEmissionSourcesDAO().getList(0, nuCode, regionCode);
		for (int i = sources.size() - 1; i >= 0; i--) {
			if (!sources.get(i).isNotNorm()) {
				sources.remove(i);
			}
		}
		return sources;
	}
	
	private NotNormPollDAO getNotNormPollController() {
		if (notNormPollController == null) {
			notNormPollController = new NotNormPollDAO();
		}
		return notNormPollController;
	}
	
	private NotNormPollDAO getNotNormPoll2Controller() {
		if (notNormPoll2Controller == null) {
			notNormPoll2Controller = new NotNormPoll2DAO();
		}
		return notNormPoll2Controller;
	}
	
	
	/**
	 * The plan DAO shares this bean's source and perspective DAOs instead of creating its own.
	 */
	private PlanArrangDAO getPlanArrangDAO() {
		if (planArrangDAO == null) {
			planArrangDAO = new PlanArrangDAO(getEmissionSourcesDAO(), getPerspectiveDAO());
		}
		return planArrangDAO;
	}	
	@Override
	public void setNotNormSources(String nuCode, String regionCode, List<EmissionSource> list)
			throws DaoException {
		getEmissionSourcesDAO().updateNotNormList(nuCode, regionCode, list);
	}
	
	@Override
	public List<NotNormPoll> getNotNormPollutants(String nuCode, String region)
			throws DaoException {
		return getNotNormPollController().getList(nuCode, region);
	}

	@Override
	public void setNotNormPollutants(String nuCode, String region,
			List<NotNormPoll> list) throws DaoException {
		getNotNormPollController().update(nuCode, region, list);
	}

	@Override
	public List<NotNormPoll> getNotNorm2Pollutants(String nuCode, String region)
			throws DaoException {
		return getNotNormPoll2Controller().getList(nuCode, region);
	}

	@Override
	public void setNotNorm2Pollutants(String nuCode, String region,
			List<NotNormPoll> list) throws DaoException {
		getNotNormPoll2Controller().update(nuCode, region, list);
	}

	@Override
	public List<NotNormData> getNotNormDataList(String nuCode, String region)
			throws DaoException {
		return getNotNormPollController().getNotNormDataList(nuCode, region);
	}

	@Override
	public List<NotNormData> getNotNorm2DataList(String nuCode, String region)
			throws DaoException {
		return getNotNormPoll2Controller().getNotNormDataList(nuCode, region);
	}

	public Properties getProperties() throws DaoException {
		return null;
	}

	public Properties getProperties(long id) throws DaoException {
		return new Properties();
	}

	private boolean updateProp(Properties property)
			throws SQLException, DaoException, IOException{
		return true;

	}
	
	public void setProperties(byte[] properties) {
	}

	// Log
	protected LogData log(Level level, String message, Inventory inv, int action) {
		// Builds the message from the year, a period part, the code and the region. A positive
		// period adds its number with a suffix, a negative period adds a project-data phrase, and
		// period 0 adds nothing. params holds the table name, code, name and action, and the name
		// slot stays null when the nature user cannot be found.
		message = message + " за " + inv.getYear();
		if (inv.getPeriod() > 0) {
			message = message + " " + inv.getPeriod() + " кв.";
		} else if (inv.getPeriod() < 0) {
			message = message + " проектные данные";
		}
		message = message + " код " + inv.getNuCode();
		if (inv.getRegion() != null && inv.getRegion().length() > 0) {
			message = message + " регион "  + inv.getRegion();
		}
		Object[] params = new Object[4];
		params[0] = "tableName=" + getTableName();
		INatureUser nu = inv.getNatureUser();
		if (nu == null) {
			try {
				nu = getNatureUserController().findINatureUser(inv.getNuCode());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		} 
		params[1] = "nuCode=" + inv.getNuCode();
		if (nu != null) {
			params[2] = "nuName=" + nu.getName();
		}
		params[3] = "action=" + action;

		return new LogData(level, message, params);
	}


	/**
	 * Creates the list on first use after importData or sendLog() has cleared it.
	 */
	protected List<LogData> getLogList() {
		if (logList == null) {
			logList = new ArrayList<LogData>();
		}
		return logList;
	}

	/**
	 * Sends the collected entries and clears the list in finally, so a failed send does not resend
	 * them on the next call.
	 */
	public void sendLog() {
		try {
			sendLog(logList);
		} finally {
			logList = null;
		}
	}

	@Override
	public List<PollutantNorm> getNormPolls(String nuCode, int year, String region) throws DaoException {
		// Computes a value cm for each pollutant of the code's yearly inventory. kfStrat from the
		// meteo data must be nonzero, and both that check and any lookup failure leave as
		// DaoException. For each source and pollutant it adds 4.26 * kfStrat * relief * sedFactor
		// / pdk * emissionS / height^(7/3), with relief at least 1, height at least 2, and
		// sedFactor 3 for hard pollutants and 1 otherwise.
		int kfStrat;
		try {
			MeteoChar meteoChar = getMeteoCharController().getMeteoChar(nuCode, region);
			kfStrat = meteoChar.getKfStrat();
			if (kfStrat == 0) {
				throw new DaoException(
						"Не определен коэффициент стратификации в метеопараметрах.");
			}
		} catch (Exception e1) {
			throw new DaoException(e1);
		}
		
		// Period -1 loads the yearly pollutants, and as in getInventory this can recalculate and
		// save unit values.
		Inventory inv = getInventory(year, -1, nuCode, region);
		Map<Integer, PollutantNorm> mapPoll = new HashMap<Integer, PollutantNorm>();
		for(EmissionSource es: inv.getSources()) {
			double reliefFactor = es.getReliefFactor() < 1 ? 1 : es.getReliefFactor();
			double height = es.getHeight() < 2 ? 2 : es.getHeight();
			if (es.getPollutants() != null) {
				for (PollutantES p: es.getPollutants()) {
					// Each pollutant code gets one PollutantNorm the first time it is seen,
					// holding the PDK rounded to 6 places, the mandatory flag and the danger
					// class. Codes unknown to the pollutant controller are skipped entirely.
					PollutantNorm pn = mapPoll.get(p.getCode());
					if (pn == null) {
						try {
							Pollutant poll = getPollutantsController().getPollutant(p.getCode());
							if (poll == null) {
								continue;
							}
							pn = new PollutantNorm(poll.getCode(), poll.getName());
							pn.setPdk(Utilities.round(poll.getMaxPermConc(), 6));
							pn.setMandatory(getPollutantsController().isMandatoryNorm(pn.getCode()));
							pn.setDangerClass(poll != null ? poll.getDangerClass() : null);
							mapPoll.put(pn.getCode(), pn);
						} catch (Exception e) {
							throw new DaoException(e);
						}
					}
					double pdk = pn.getPdk();
					double sedFactor = (p.isHard() ? 3 : 1);
					// A worked example: kfStrat 200, relief 1, sedFactor 1, pdk 0.5, emissionS 1
					// and height 8. Here 8^(7/3) is 128 and 4.26*200/0.5 is 1704, so cm grows by
					// 13.3125, which is reported as 13.31 after the rounding below.
					double cm = (4.26 * kfStrat * reliefFactor * sedFactor / pdk) * (p.getEmissionS()/Math.pow(height, 7.0/3));
					pn.setCm(pn.getCm() + cm);
				}
			}
		}
		List<PollutantNorm> list = new ArrayList<PollutantNorm>();
		for(PollutantNorm pn: mapPoll.values()) {
			// Totals are rounded to 2 places only after every source has been added.
			pn.setCm(Utilities.round(pn.getCm(), 2));
			list.add(pn);
		}
		return list;
	}

	@Override
	public List<Arrangement> getArrangements(String nuCode, String regionCode)
			throws DaoException {
		return getPlanArrangDAO().getList(nuCode, regionCode);
	}
	
	@Override
	public void update(String nuCode, List<Arrangement> arrangements)
			throws DaoException {
		getPlanArrangDAO().update(nuCode, arrangements);
	}

	@Override
	public PerspectiveSource getPerspectiveSource(String nuCode,
			int sourceNumber) throws DaoException {
		return getPerspectiveDAO().find(nuCode, sourceNumber);
	}

	@Override
	public List<EmissionMode> getEmissionModes(String nuCode, int year, int period, int srcNumber) 
			throws DaoException {
		return getEmissionSourcesDAO().getEmissionModeDAO().getList(nuCode, year, period, srcNumber);
	}

	private PassportGouDAO getPassportGouDAO() {
		return getEmissionSourcesDAO().getGasCleaningController().getPassportDao();
	}

	@Override
	public PassportGou getPassportGou(long id) throws DaoException {
		return getPassportGouDAO().find(id);
	}

	@Override
	public void updatePassportGou(PassportGou passport) throws DaoException {
		getPassportGouDAO().update(passport);
	}

	@Override
	public List<WorkshopMode> getWorkshopModes(TaskParams params)
			throws DaoException {
		return getWorkshopModeDAO().getList(params);
	}

	@Override
	public void setWorkshopModes(TaskParams params, List<WorkshopMode> workModes)
			throws DaoException {
		getWorkshopModeDAO().update(params, workModes);
		
	}

	private WorkshopModeDAO getWorkshopModeDAO() {
		if (workshopModeDAO == null) {
			workshopModeDAO = new WorkshopModeDAO(getWorkshopController());
		}
		return workshopModeDAO;
	}

	public List<WorkareaMode> getWorkareaModes(TaskParams params) throws DaoException {
		return getWorkareaModeDAO().getList(params);
	}

	public void setWorkareaModes(TaskParams params, List<WorkareaMode> workModes) throws DaoException {
		getWorkareaModeDAO().update(params, workModes);
	}

	private WorkareaModeDAO getWorkareaModeDAO() {
		if (workareaModeDAO == null) {
			workareaModeDAO = new WorkareaModeDAO(getWorkareaController());
		}
		return workareaModeDAO;
	}

	/**
	 * Chooses the list DAO once: NuListTabDAO when the constructor map has a TABLEBIRD key, and
	 * NuInvListDAO otherwise. Both are given this bean.
	 */
	@Override
	public NuInvListDAO getNuInvListDAO() {
		if (nuInvListDAO == null) {
			if (paramMap != null && paramMap.containsKey("TABLEBIRD")) {
				nuInvListDAO = new NuListTabDAO(this.paramMap, this);
			} else {
				nuInvListDAO = new NuInvListDAO(this);
			}
		}
		return nuInvListDAO;
	}

	/**
	 * Gets the selection for the year and period. When it has no base codes and year is not 0, the
	 * year-0 selection with period -1 is used instead. Each base code that has data is loaded, and
	 * a code whose load fails is deselected.
	 */
	@Override
	public SelectController loadSelectController(int year, int period, String nuCode, String regionCode) {
		 SelectController result = getNuInvListDAO().getSelectController(nuCode, regionCode, year, period);
		
		if (result.getBaseSelectCodeList().size() == 0 && year != 0) {
				result = getNuInvListDAO().getSelectController(nuCode, regionCode, 0, -1);
		}

		for(String item: result.getBaseSelectCodeList()) {
			if (result.isDataExists(item)) {
				if (!loadNuData(result, item, year, period, regionCode)) {
					result.setSelected(item, false);
				}
			}
		}
		return result;
	}

	@Override
	public boolean loadNuData(SelectController controller, TaskParams params) {
		return loadNuData(controller, params.getNuCode(), params.getYear(), 
				params.getPeriod(), params.getRegionCode());
	}

	/**
	 * Loads a nature user's inventory into the controller once, and an already loaded code returns
	 * true at once. With data, the inventory is read by region prefix (regionCode plus "*") and
	 * its sources are tagged with the nature user. Without data, or when getInventory finds no
	 * nature user, an empty inventory is stored instead. The method returns false only when a
	 * lookup fails.
	 */
	@Override
	public boolean loadNuData(SelectController controller, String nuCode,
			int year, int period, String regionCode) {
		if (!controller.isDataLoaded(nuCode)) {
			if (controller.isDataExists(nuCode)) {
				try {
					Inventory nuInv = getInventory(year, period, nuCode, regionCode+"*");
					if (nuInv == null) {
						NatureUser nu = getNatureUserController().findNatureUser(nuCode);
						nuInv = createInventory(year, period, nu, regionCode);
						((InventoryDetails) nuInv).setSources(new ArrayList<EmissionSource>());
						// Marked not new, so a later update() of this placeholder takes the UPDATE
						// path rather than inserting.
						nuInv.resetNew();

					}
					for(EmissionSource es: nuInv.getSources()) {
						es.setNatureUser(nuInv.getNatureUser());
					}
					nuInv.resetDirty();
					controller.setData(nuCode, nuInv);
					controller.setDataExists(nuCode, true);
				} catch (DaoException | ServiceLocatorException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				try {
					NatureUser nu = getNatureUserController().findNatureUser(nuCode);
					Inventory nuInv = createInventory(year, period, nu, regionCode);
					((InventoryDetails) nuInv).setSources(new ArrayList<EmissionSource>());
					nuInv.resetNew();

					controller.setData(nuCode, nuInv);
					controller.setDataExists(nuCode, true);
				} catch (ServiceLocatorException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	public InventoryArchiveDAO getInventoryArchiveController() {
		if (inventoryArchiveDAO == null) {
			inventoryArchiveDAO = new InventoryArchiveDAO();
		}
		return inventoryArchiveDAO;
	}

	@Override
	public void copyMethodics(EmissionUnit selectedUnit, EmissionUnit em) {
	}

	@Override
	public List<PollutantES> getYearPollutant(int year_index, String nu, int sourceNumber)
			throws DaoException {
		// Reads period pollutants with year 0, passing year_index in the period slot.
		return getEmissionSourcesKvDAO().getPollutantSSList(0, year_index, nu, sourceNumber);
	}

	@Override
	public PermissionController getPermissionController() throws ServiceLocatorException {
		if (permController == null) {
			permController = (PermissionController) ServiceLocatorFactory.getLocator().
					getService(PermissionController.class.getName());
		} 
		return permController;
	}

	@Override
	public Map<Integer, EmissionUnit> getEmissionYearList(String nuCode, EmissionUnit selectUnit)
			throws DaoException {
		return getEmissionSourcesDAO().getEmissionUnitController().getEmissionYearList(nuCode, selectUnit);
	}

	private ControlPeriodListDAO getControlPeriodListDAO() {
		if (controlPeriodListDAO == null) {
			controlPeriodListDAO = new ControlPeriodListDAO();
		}
		return controlPeriodListDAO;
	}

	/**
	 * Returns the control periods for the code and the source number niz, which
	 * loadEmissionSources puts into each source.
	 */
	public Map<String, EmissionControlPeriods> getControlPeriodMap(String nuCode, int niz) {
		return getControlPeriodListDAO().getControlPeriodMap(nuCode, niz);
	}

	public void updateControlPeriodMap(String nuCode, int niz, Map<String, EmissionControlPeriods> map) {
		getControlPeriodListDAO().save(nuCode, niz, map);
	}


	/**
	 * result[0] and result[1] are the counts with the flag false and true. A failed count is
	 * printed and stays 0.
	 */
	@Override
	public int[] getEmissionSourceCount(String nuCode, int year) {
		int[] result = new int[2];
		try {
			result[0] = getEmissionSourcesDAO().getSourceEmissionCount(nuCode, year, false);			
		} catch (DaoException e) {
			e.printStackTrace();
		}
		try {
			result[1] = getEmissionSourcesDAO().getSourceEmissionCount(nuCode, year, true);			
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

}
