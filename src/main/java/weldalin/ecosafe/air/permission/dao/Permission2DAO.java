/*
 * Stores and loads air emission permissions in one table, each row keyed by ID, and builds
 * permission objects by resolving the producer, region and document type through controllers and
 * helper DAOs. Pollutants, changes, sources and default signs live in separate DAOs, which the
 * insert, update and remove paths write in the same transaction as the main row. The public update
 * and remove methods commit or roll back themselves and then send a log entry. The import path
 * works differently: importObject writes without committing and collects log entries in a shared
 * list, and sendLog() later sends and clears that list. The query methods share one pattern: they
 * build a WHERE clause from optional filters and then bind placeholders in the same order the
 * clauses were appended.
 */
package weldalin.ecosafe.air.permission.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ControlOrgan;
import weldalin.common.ControlOrganController;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.Period;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.Sign;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.FormDataImpl;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.permission.Document;
import weldalin.ecosafe.air.permission.FormValues;
import weldalin.ecosafe.air.permission.IPermissionPollutant;
import weldalin.ecosafe.air.permission.Permission2;
import weldalin.ecosafe.air.permission.PermissionChange;
import weldalin.ecosafe.air.permission.PermissionDetails2;
import weldalin.ecosafe.air.permission.PermissionPackage;
import weldalin.ecosafe.air.permission.PermissionPollDetails;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.air.permission.xml.PermissionParser;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO for the permission table; column metadata comes from FIELDS and PK_FIELDS through the
 * AbstractDao getters below.
 */
class Permission2DAO extends AbstractDao {
	protected static final Logger log = LoggerFactory.getLogger(Permission2DAO.class);

	static final String TABLE_NAME = "RAZRVBR";

	static final int NUMREGLENGTH = 20;

	/**
	 * Single numeric primary key column ID; its value comes from the permission object itself, and
	 * genId is one source of such values.
	 */
	private static final String[][] PK_FIELDS = new String[][] { { "ID",
			"NUMERIC(15)" } };

	/**
	 * Column names and SQL types. The insert and update methods bind their parameters in exactly
	 * this order, so adding, removing or reordering a column means changing both binding lists to
	 * match.
	 */
	private static final String[][] FIELDS = new String[][] {
			{ "KODP", "VARCHAR(20) NOT NULL" }, { "REG", "VARCHAR(18) NOT NULL" }, 
			{ "NUMREG", "TAIRNUMREG" }, { "DATEV", "DATE" },
			{ "DATEBEGIN", "DATE" }, { "DATEEND", "DATE" },
			{ "NUMPR", "VARCHAR(10)" }, { "DATEPR", "DATE" },
			{ "BLANK", "VARCHAR(13)" }, { "IDDOC", "NUMERIC(15)" },
			{ "CREATOR", "VARCHAR(255)" }, 
			{ "LASTMODIFIER", "VARCHAR(255)" },
			{ "TIMECREATION", "NUMERIC(15)" }, 
			{ "TIMECHANGE", "NUMERIC(15)" }, 
			{ "KIND", "SMALLINT" },
			{ "VER", "SMALLINT"},
			{ "NUMPDV", "VARCHAR(10)" },
			{ "DATEPDV", "DATE" },
			{ "DOC_TYPE", "TSMALL" }};

	private NatureUserController natureUser;
	private Permission2PollDao pollDao;
	private RegionController regionController;
	private DefaultSignDAO defaultSignDAO; 
	private DocumentsDAO documentsDAO;
	private ControlOrganController coController;
	private PermissionChangeDAO changeDao;
	/**
	 * Log entries gathered during import; created lazily by getLogList and reset to null by
	 * sendLog().
	 */
	private List<LogData> logList;
	private InventoryController inventoryControler;
	private PermissionDocTypeDAO permDocTypeDao;
	private PermissionSourceDAO permissionSourceDao;

	public Permission2DAO() {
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
	 * Lazily created helper; only doUpdate uses it, to save the source list of a Permission2.
	 */
	protected PermissionSourceDAO getPermSourceDAO() {
		if(permissionSourceDao == null) {
			permissionSourceDao = new PermissionSourceDAO();
		}
		return permissionSourceDao;
	}	

	/**
	 * Turns the task's year and period into a date window; when the year is 0 or less, no date
	 * filter is applied. A negative period is treated as index 0 of Period.values(). Calendar
	 * months are zero-based, so one is subtracted from the period's months. Calendar.set leaves
	 * the time-of-day fields at the current moment.
	 */
	public List<PermissionShort> getPermissionList(TaskParams params)
	throws DaoException {
		Date ds = null;
		Date de = null;
		if (params.getYear() > 0) {
			int period = params.getPeriod();
			if (period < 0) period = 0;
			int m1 = Period.values()[period].getFirstMonth() - 1;
			int m2 = Period.values()[period].getLastMonth() - 1;
			int d2 = Period.values()[period].getLastDay();
			Calendar c = Calendar.getInstance();
			c.set(params.getYear(), m1, 1);
			ds = c.getTime();
			c.set(params.getYear(), m2, d2);
			de = c.getTime();
		}
		return getPermissionList(params.getNuCode(), params.getRegionCodes(),
				params.isIncludeChildReg(), ds, de);
	}
	
	public List<PermissionShort> getPermissionList(String nuCode,
			String[] regions, boolean includeChildReg) throws DaoException {
		return getPermissionList(nuCode, regions, includeChildReg, null, null);
	}
	

	/**
	 * Filters are optional and combined with "and": the date window only when both dates are
	 * given, the producer code only when non-empty, and the region condition only when RegionsList
	 * returns non-empty text. The rows come back without pollutants or changes.
	 */
	public List<PermissionShort> getPermissionList(String nuCode,
			String[] regions, boolean includeChildReg, Date startDate,
			Date endDate) throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";
			// Selects permissions whose validity overlaps the window: the permission begins before
			// the window ends and ends after the window starts.
			if (startDate != null && endDate != null) {
				where += "DATEBEGIN<? and DATEEND>?";
			}
			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "KODP=?";
			}
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				if (startDate != null && endDate != null) {
					java.sql.Date ds = new java.sql.Date(startDate.getTime());
					java.sql.Date de = new java.sql.Date(endDate.getTime());
					// The window end is bound to DATEBEGIN (placeholder 1) and the window start to
					// DATEEND (placeholder 2), which matches the clause order above.
					statement.setDate(1, de);
					statement.setDate(2, ds);
				}
				// The producer code is the third placeholder when the two date placeholders
				// precede it and the first otherwise. The region condition binds no values here.
				if (nuCode != null && nuCode.length() > 0)
					statement.setString(startDate != null && endDate != null ? 3 : 1, nuCode);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Builds the same query and performs the same binding as getPermissionList with explicit
	 * dates, and returns rows in the same short form.
	 */
	public List<PermissionShort> getPermissionShortList(String nuCode,
			String[] regions, boolean includeChildReg, Date startDate,
			Date endDate) throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";
			if (startDate != null && endDate != null) {
				where += "DATEBEGIN<? and DATEEND>?";
			}
			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "KODP=?";
			}
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				if (startDate != null && endDate != null) {
					java.sql.Date ds = new java.sql.Date(startDate.getTime());
					java.sql.Date de = new java.sql.Date(endDate.getTime());
					statement.setDate(1, de);
					statement.setDate(2, ds);
				}
				if (nuCode != null && nuCode.length() > 0)
					statement.setString(startDate != null && endDate != null ? 3 : 1, nuCode);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns permissions whose end date is before the given date, which must not be null because
	 * its getTime is called. The end-date placeholder always comes first, so the producer code,
	 * when given, is always placeholder 2.
	 */
	public List<PermissionShort> getPermissionShortList(String nuCode,
			String[] regions, boolean includeChildReg, Date date)
			throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";

			where += "DATEEND<?";

			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "KODP=?";
			}
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				java.sql.Date d = new java.sql.Date(date.getTime());
				statement.setDate(1, d);
				if (nuCode != null && nuCode.length() > 0)
					statement.setString(2, nuCode);

				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Selects permissions issued (DATEV) within the inclusive range from startDate to endDate.
	 * Both dates must be non-null because they are dereferenced when binding.
	 */
	public List<PermissionShort> getPermissionsByDate(String nuCode,
			String[] regions, boolean includeChildReg, Date startDate,
			Date endDate) throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";

			where += "DATEV>=? and DATEV<=?";

			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "KODP=?";
			}
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				java.sql.Date ds = new java.sql.Date(startDate.getTime());
				java.sql.Date de = new java.sql.Date(endDate.getTime());
				statement.setDate(1, ds);
				statement.setDate(2, de);
				if (nuCode != null && nuCode.length() > 0)
					statement.setString(3, nuCode);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Applies only the producer and region filters, then keeps a row only when the documents DAO
	 * reports a denial for the row's IDDOC. This costs one extra lookup per row read.
	 */
	public List<PermissionShort> getPermissionsDenial(String nuCode,
			String[] regions, boolean includeChildReg) throws DaoException {
		List<PermissionShort> list = new ArrayList<PermissionShort>();
		try {
			String query = getSelectAllSql();
			String where = "";
			if (nuCode != null && nuCode.length() > 0) {
				if (where.length() > 0)
					where += " and ";
				where += "KODP=?";
			}
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				if (nuCode != null && nuCode.length() > 0)
					statement.setString(1, nuCode);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					long iddoc = rs.getLong("IDDOC");
					if (getDocumentsDAO().existsDenial(iddoc))
						list.add(resultSetToDetails(rs, rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns each producer code once. With no regions, or an empty region condition, the whole
	 * table is scanned.
	 */
	public List<String> getPermissionNuCodes(String[] regions,
			boolean includeChildReg) throws DaoException {
		List<String> list = new ArrayList<String>();
		try {
			String query = "select distinct KODP from " + getTableName();
			String where = "";
			if (regions != null && regions.length > 0) {
				String s = RegionsList.getWhere(regions, includeChildReg,
						"REG");
				if (s.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += "(" + s + ")";
				}
			}
			if (where.length() > 0) {
				query += " where " + where;
			}
			PreparedStatement statement = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(rs.getString("KODP"));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns null when no row has this id; otherwise it returns the full permission with its
	 * pollutants and changes loaded from their DAOs.
	 */
	public Permission2 getPermission(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				if (!rs.next())
					return null;
				PermissionDetails2 perm = resultSetToDetails(rs, id);
				perm.setPollutants(getPollutants(perm.getId()));
				perm.setChanges(getChanges(perm.getId()));
				return perm;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Looks up by producer code, registration number and issue date. If several rows match, only
	 * the first one returned is used. The date must be non-null.
	 */
	public Permission2 getPermission(String nuCode, String number, Date date)
			throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql()
					+ " where KODP=? and NUMREG=? and DATEV=?");
			try {
				statement.setString(1, nuCode);
				statement.setString(2, number);
				statement.setDate(3, new java.sql.Date(date.getTime()));

				ResultSet rs = executeQuery(statement);
				if (!rs.next())
					return null;
				PermissionDetails2 perm = resultSetToDetails(rs, rs
						.getLong("ID"));
				perm.setPollutants(getPollutants(perm.getId()));
				perm.setChanges(getChanges(perm.getId()));
				return perm;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (WeldalinException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Maps one row to PermissionDetails2. The producer and region are resolved from their codes
	 * through service controllers, and the document type comes from its code. SQL dates are copied
	 * into java.util.Date, and null dates leave the corresponding fields unset. Pollutants and
	 * changes are not loaded here.
	 */
	private PermissionDetails2 resultSetToDetails(ResultSet rs, long id)
			throws ServiceLocatorException, SQLException, WeldalinException {
		PermissionDetails2 permission = new PermissionDetails2(id);
		permission.setNatureUser(getNatureUserController().findINatureUser(
				rs.getString("KODP")));
		permission.setRegion(getRegionController().getRegion(
				rs.getString("REG")));

		permission.setNumber(rs.getString("NUMREG"));

		Date d = rs.getDate("DATEV");
		if (d != null)
			permission.setDate(new Date(d.getTime()));
		d = rs.getDate("DATEBEGIN");
		if (d != null) {
			permission.setStartDate(new Date(d.getTime()));
		}
		d = rs.getDate("DATEEND");
		if (d != null) {
			permission.setEndDate(new Date(d.getTime()));
		}

		permission.setOrderNumber(rs.getString("NUMPR"));

		d = rs.getDate("DATEPR");
		if (d != null) {
			permission.setOrderDate(new Date(d.getTime()));
		}

		permission.setBlankNumber(rs.getString("BLANK"));
		permission.setIdDoc(rs.getLong("IDDOC"));

		permission.setCreator(rs.getString("CREATOR"));
		permission.setLastModidier(rs.getString("LASTMODIFIER"));
		permission.setTimeCreation(rs.getLong("TIMECREATION"));

		permission.setTimeChange(rs.getLong("TIMECHANGE"));
		permission.setKind(rs.getInt("KIND"));
		
		permission.setNumPdv(rs.getString("NUMPDV"));
		d = rs.getDate("DATEPDV");
		if (d != null) {
			permission.setDatePdv(new Date(d.getTime()));
		}
		
		permission.setPermissionDocType(getPermissionDocTypeDAO().getPermissionDocType(rs.getInt("DOC_TYPE")));

		return permission;
	}

	/**
	 * Ignores the version argument and returns the same list as getPollutants(id).
	 */
	public List<IPermissionPollutant> getPollutants(long id, int version)
	throws DaoException {
		return getPollDao().getList(id);
	}
	
	public List<IPermissionPollutant> getPollutants(long id) throws DaoException {
		return getPollDao().getList(id);
	}
	

	/**
	 * Deletes the permission and its child rows, commits, and sends a log entry with action code 1
	 * only after the commit succeeds. On an SQLException it rolls back before rethrowing.
	 */
	public void remove(PermissionShort p) throws DaoException {
		try {
			doRemove(p);
			commit();
			sendLog(log(Level.INFO, "Удаление разрешения на выброс", p, 1));
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes the main row by id, then the pollutant rows and change rows of that id. No commit
	 * happens here, so both remove() and the import path can use it.
	 */
	private void doRemove(PermissionShort p) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement(getDeleteSql());
		try {
			statement.setLong(1, p.getId());
			executeUpdate(statement);
			getPollDao().remove(p.getId());
			getChangeDao().remove(p.getId());
		} finally {
			statement.close();
		}
	}

	/**
	 * Chooses insert for new objects and update otherwise, logging action codes 0 and 6
	 * respectively. The dirty flag is reset before commit, and the log is sent after it. On any
	 * SQL or DAO failure the transaction is rolled back and the failure is rethrown as
	 * WeldalinException.
	 */
	public void update(PermissionShort p) throws WeldalinException {
		try {
			LogData logData;
			if (p.isNew()) {
				doInsert(p);
				p.resetNew();
				logData = log(Level.INFO,
						"Добавление разрешения на выброс", p, 0);
			} else {
				doUpdate(p);
				logData = log(Level.INFO,
						"Изменение разрешения на выброс", p,
						6);
			}
			p.resetDirty();
			commit();
			sendLog(logData);
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	/**
	 * A region code is required before any row is written; without one, a UserException naming the
	 * permission number is thrown.
	 */
	private void checkRegion(PermissionShort p) throws UserException {
		if (p.getRegionCode() == null) {
			throw new UserException("Не выбран регион для разрешения №"
					+ p.getNumber() + "!");
		}
	}

	/**
	 * Audit and extra data are handled only when the object is a Permission2; plain
	 * PermissionShort objects update just the columns and child lists.
	 */
	protected void doUpdate(PermissionShort perm) throws DaoException,
	WeldalinException {
		try {
			Permission2 p = perm instanceof Permission2 ? (Permission2) perm
					: null;
			checkRegion(perm);

			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				if (p != null) {
					// Setting these on the object keeps it in step with the lastmodifier and
					// timechange values bound below.
					p.setLastModidier(getPrincipalName());
					p.setTimeChange(System.currentTimeMillis());
				}
				statement.setString(1, perm.getNuCode());
				statement.setString(2, perm.getRegionCode());
				statement.setString(3, truncate(perm.getNumber(), NUMREGLENGTH));
				statement.setDate(4,
						perm.getDate() != null ? new java.sql.Date(perm
								.getDate().getTime()) : null);
				statement.setDate(5,
						perm.getStartDate() != null ? new java.sql.Date(perm
								.getStartDate().getTime()) : null);
				statement.setDate(6,
						perm.getEndDate() != null ? new java.sql.Date(perm
								.getEndDate().getTime()) : null);
				statement.setString(7, truncate(perm.getOrderNumber(), 10));
				statement.setDate(8,
						perm.getOrderDate() != null ? new java.sql.Date(perm
								.getOrderDate().getTime()) : null);
				statement.setString(9, truncate(perm.getBlankNumber(), 13));
				statement.setLong(10, perm.getIdDoc());

				// The stored creator is kept, and the current principal becomes the last modifier.
				statement.setString(11, truncate(perm.getCreator(), 255));
				statement.setString(12, truncate(getPrincipalName(), 255));

				// Fills in a creation time for rows that lack one, so placeholder 13 is never
				// bound from a null.
				if (perm.getTimeCreation() == null)
					perm.setTimeCreation(System.currentTimeMillis());
				statement.setLong(13, perm.getTimeCreation());
				statement.setLong(14, System.currentTimeMillis());
				statement.setInt(15, perm.getKind());
				// The version is taken from the object here, while doInsert always writes 2.
				statement.setInt(16, perm.getVersion());
				statement.setString(17, perm.getNumPdv());
				statement.setDate(18, perm.getDatePdv() != null ? new java.sql.Date(perm.getDatePdv().getTime()) : null);
				statement.setInt(19, perm.getPermissionDocType().getCode());
				// ID is the last placeholder, after the 19 columns in FIELDS order.
				statement.setLong(20, perm.getId());

				// If no row had this id, the update falls through to a full insert. doInsert
				// requires a Permission2 and leaves the commit to the caller.
				boolean result = executeUpdate(statement) > 0;
				if (result) {
					// A null child list means "leave stored rows alone"; a non-null list fully
					// replaces the stored rows by removing them and then inserting the list.
					if (perm.getPollutants() != null) {
						getPollDao().remove(perm.getId());
						getPollDao().insert(perm.getPollutants(), perm.getId());
					}
					if (perm.getChanges() != null) {
						getChangeDao().remove(perm.getId());
						getChangeDao().insert(perm.getChanges(), perm.getId());
					}
					if (p != null) {
						getPermSourceDAO().saveList(p.getId(), p.getSourceList());
						setDefaultSign(p.getSigns());
					}
				}
				else
					doInsert(perm);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * The array must hold at least three signs. They are stored under keys 2, 3 and 6, which
	 * getDefaultSign reads back into the same positions.
	 */
	private void setDefaultSign(Sign[] signs) throws DaoException {
		getDefaultSignDAO().update(2, signs[0]);
		getDefaultSignDAO().update(3, signs[1]);
		getDefaultSignDAO().update(6, signs[2]);
	}

	/**
	 * Throws ClassCastException for a plain PermissionShort. The ID must already be set on the
	 * object, because it is bound rather than generated here.
	 */
	private void doInsert(PermissionShort perm) throws DaoException,
	WeldalinException {
		Permission2 p = (Permission2) perm;
		try {
			checkRegion(p);
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				// A new row starts with the current principal as both creator and last modifier,
				// and with the current time as both creation and change time.
				p.setCreator(getPrincipalName());
				p.setLastModidier(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());
				p.setTimeChange(System.currentTimeMillis());
				statement.setLong(1, p.getId());
				statement.setString(2, p.getNuCode());
				statement.setString(3, p.getRegionCode());
				statement.setString(4, truncate(p.getNumber(), NUMREGLENGTH));
				statement
				.setDate(5,
						p.getDate() != null ? new java.sql.Date(p
								.getDate().getTime()) : null);
				statement.setDate(6,
						p.getStartDate() != null ? new java.sql.Date(p
								.getStartDate().getTime()) : null);
				statement
				.setDate(7, p.getEndDate() != null ? new java.sql.Date(
						p.getEndDate().getTime()) : null);

				statement.setString(8, truncate(p.getOrderNumber(), 10));
				statement
				.setDate(9,
						p.getOrderDate() != null ? new java.sql.Date(p
								.getOrderDate().getTime()) : null);
				statement.setString(10, truncate(p.getBlankNumber(), 13));
				statement.setLong(11, p.getIdDoc());

				statement.setString(12, truncate(p.getCreator(), 255));
				statement.setString(13, truncate(p.getLastModifier(), 255));
				statement.setLong(14, p.getTimeCreation());
				statement.setLong(15, p.getTimeChange());
				statement.setInt(16, p.getKind());
				// VER is always written as 2 for new rows.
				statement.setInt(17, 2);
				statement.setString(18, p.getNumPdv());
				statement.setDate(19, p.getDatePdv() != null ? new java.sql.Date(p.getDatePdv().getTime()) : null);
				statement.setInt(20, p.getPermissionDocType().getCode());
				executeUpdate(statement);

				// The main row, child rows and signs are written in one transaction, which the
				// caller commits.
				getPollDao().insert(p.getPollutants(), p.getId());
				getChangeDao().insert(p.getChanges(), p.getId());
				setDefaultSign(p.getSigns());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * The controller is looked up once through the service locator and cached in the field; later
	 * calls reuse it.
	 */
	public RegionController getRegionController()
	throws ServiceLocatorException {
		if (regionController == null)
			regionController = (RegionController) ServiceLocatorFactory
			.getLocator().getService(RegionController.class.getName());
		return regionController;
	}
	


	public NatureUserController getNatureUserController()
	throws ServiceLocatorException {
		if (natureUser == null)
			natureUser = (NatureUserController) ServiceLocatorFactory
			.getLocator().getService(NatureUserController.class.getName());
		return natureUser;
	}

	public ControlOrganController getControlOrganController()
	throws ServiceLocatorException {
		if (coController == null)
			coController = (ControlOrganController) ServiceLocatorFactory
			.getLocator().getService(
					ControlOrganController.class.getName());
		return coController;
	}

	/**
	 * Child DAOs are created on first use and kept for the life of this DAO.
	 */
	private Permission2PollDao getPollDao() {
		if (pollDao == null)
			pollDao = new Permission2PollDao();
		return pollDao;
	}

	private PermissionChangeDAO getChangeDao() {
		if (changeDao == null)
			changeDao = new PermissionChangeDAO();
		return changeDao;
	}

	public PollutantsController getPollutantsController()
	throws ServiceLocatorException {
		return getPollDao().getPollutantsController();
	}

	/**
	 * Shared by every instance, because it is static.
	 */
	private static int count = 0;

	/**
	 * Multiplies the current millis by 100 and adds a counter from 0 to 98. For example, at millis
	 * 1000 successive calls give 100000, 100001 and so on up to 100098, and then the counter wraps
	 * back to 0.
	 */
	public long genId() {
		if (count == 99)
			count = 0;
		return System.currentTimeMillis() * 100 + (count++);
	}

	/**
	 * Unlike getPermissionList, the period is used as an index into Period.values() without a
	 * guard for negative values. regionCodes must be non-null because its length is read. The
	 * producer filter is added whenever nuCode is non-null, even if it is empty.
	 */
	public List<Long> getPermissionIdList(int year, int period, String nuCode,
			String[] regionCodes, boolean includeChildReg)
	throws DaoException {
		List<Long> list = new ArrayList<Long>();
		try {
			String query = "select ID from " + getTableName()
			+ " where DATEBEGIN<? and DATEEND>?";

			if (nuCode != null) {
				query += " and KODP=?";
			}
			if (regionCodes.length > 0) {
				String s = RegionsList.getWhere(regionCodes, includeChildReg,
						"REG");
				query += " and (" + s + ")";
			}
			int m1 = Period.values()[period].getFirstMonth() - 1;
			int m2 = Period.values()[period].getLastMonth() - 1;
			int d2 = Period.values()[period].getLastDay();
			Calendar c = Calendar.getInstance();
			c.set(year, m1, 1);
			java.sql.Date ds = new java.sql.Date(c.getTimeInMillis());

			c.set(year, m2, d2);
			java.sql.Date de = new java.sql.Date(c.getTimeInMillis());

			PreparedStatement statement = prepareStatement(query);
			try {
				// As in getPermissionList, the period end is bound first and the period start
				// second, so permissions that overlap the period at all are selected.
				statement.setDate(1, de);
				statement.setDate(2, ds);
				if (nuCode != null) {
					statement.setString(3, nuCode);
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					list.add(Long.valueOf(rs.getLong("ID")));
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	
	/**
	 * Returns one FormValues per distinct combination of producer, dates and number among
	 * permissions that overlap the period. No producer filter is applied.
	 */
	public List<FormValues> getPermissionFormList(int year, int period,
			String[] regionCodes, boolean includeChildReg) throws DaoException {
		List<FormValues> list = new ArrayList<FormValues>();
		try {
			String query = "select distinct KODP, DATEBEGIN, DATEEND, NUMREG from " + getTableName()
					+ " where DATEBEGIN<? and DATEEND>?";
			if (regionCodes.length > 0) {
				String s = RegionsList.getWhere(regionCodes, includeChildReg, "REG");
				query += " and (" + s + ")";
			}
			int m1 = Period.values()[period].getFirstMonth() - 1;
			int m2 = Period.values()[period].getLastMonth() - 1;
			int d2 = Period.values()[period].getLastDay();
			Calendar c = Calendar.getInstance();
			c.set(year, m1, 1);
			java.sql.Date ds = new java.sql.Date(c.getTimeInMillis());

			c.set(year, m2, d2);
			java.sql.Date de = new java.sql.Date(c.getTimeInMillis());

			PreparedStatement statement = prepareStatement(query);
			try {
				statement.setDate(1, de);
				statement.setDate(2, ds);
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Date date1 = rs.getDate("DATEBEGIN");
					Date date2 = rs.getDate("DATEEND");
					FormValues fd = new FormValues(rs.getString("KODP"), rs.getString("NUMREG"), date1, date2);
					list.add(fd);
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}	
	

	/**
	 * Returns 0.0 without calling the pollutant DAO when no permission overlaps the period, so
	 * getPermEmission never receives an empty id list.
	 */
	public double getPermEmission(TaskParams params) throws DaoException {
		List<Long> permList = getPermissionIdList(params.getYear(), params
				.getPeriod(), params.getNuCode(), params.getRegionCodes(),
				params.isIncludeChildReg());
		if(permList.size() > 0) {
			return getPollDao().getPermEmission(permList);
		}
		return 0.0;
	}
	
	

	/**
	 * Recognizes only the "PermissionAir" tag; every other tag throws UnknowObjectException.
	 */
	public AbstractObjectParser createParser_2(XMLReaderHandler handler,
			String tag) throws ImportException {
		if (tag.equals("PermissionAir"))
			return new PermissionParser(handler, null);
		throw new UnknowObjectException();
	}

	/**
	 * Finds the stored counterpart of an imported permission. It first tries the same id, accepted
	 * only when the producer code also matches. Otherwise it looks up by producer, number and
	 * date, and returns null if either the number or the date is missing.
	 */
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof Permission2) {
			Permission2 perm = (Permission2) item;
			try {
				Permission2 oldPerm = getPermission(perm.getId());
				if (oldPerm != null	&& perm.getNuCode().equals(oldPerm.getNuCode()))
					return oldPerm;
				
				if(perm.getNumber() == null || perm.getDate() == null)
					return null;
				
				return getPermission(perm.getNuCode(), perm.getNumber(), perm.getDate());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException("Unknow Object");
	}

	/**
	 * Builds the caption from the number, or the words meaning "without number", then the date
	 * formatted as day.month.year with a year suffix, and finally the region name, which is empty
	 * when there is no region.
	 */
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof Permission2) {
			Permission2 perm = (Permission2) data;
			PermissionPackage pkg = new PermissionPackage(perm);
			Region reg = perm.getRegion();
			String caption = "Разрешение на выброс в атмосферный воздух";
			if(perm.getNumber() != null)
				caption += " №" + perm.getNumber();
			else
				caption += " Без номера";

			if(perm.getDate() != null)
				caption += " от " + String.format("%1$td.%1$tm.%1$tY г.", perm.getDate());
			pkg.setCaption(caption + " " + (reg != null ? reg.getName() : ""));
			return pkg;
		}
		throw new UnknowObjectException();
	}

	/**
	 * Performs the requested change without committing and queues a log entry with action code 1,
	 * 2 or 0. The caller is expected to commit and then call sendLog(). Import kinds other than
	 * DELETE, UPDATE and INSERT do nothing.
	 */
	public void importObject(ImportKind kind, Object data,
			ProgressListener listener) throws ImportException {
		if (data instanceof Permission2) {
			Permission2 perm = (Permission2) data;
			log.info("importObject permission = " + perm.getClass()
					+ " , " + perm.getId());
			try {
				if (kind == ImportKind.DELETE) {
					doRemove(perm);
					getLogList()
					.add(
							log(
									Level.INFO,
									"Импорт. Удаление разрешения на выброс",
									perm, 1));
				} else if (kind == ImportKind.UPDATE) {
					doUpdate(perm);
					getLogList().add(
							log(Level.INFO, "Импорт разрешения на выброс",
									perm, 2));
				} else if (kind == ImportKind.INSERT) {
					doInsert(perm);
					getLogList().add(
							log(Level.INFO, "Импорт разрешения на выброс",
									perm, 0));
				}
			} catch (SQLException e) {
				throw new ImportException(e);
			} catch (DaoException e) {
				throw new ImportException(e);
			} catch (WeldalinException e) {
				throw new ImportException(e);
			}
		} else
			throw new UnknowObjectException();
	}

	/**
	 * Uses the same filters as getPermissionList(TaskParams) and loads pollutants for each
	 * permission that lacks them, so the exported packages carry them.
	 */
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params)
	throws WeldalinException {
		List<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
		try {
			List<PermissionShort> permissions = getPermissionList(params);
			for (PermissionShort perm : permissions) {
				if(perm.getPollutants() == null)
					perm.setPollutants(getPollutants(perm.getId()));
				list.add(getPackage(perm));
			}
			return list;
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Reads the three default signs stored under keys 2, 3 and 6, in the order setDefaultSign
	 * writes them.
	 */
	public Sign[] getDefaultSign() throws DaoException {
		Sign[] result = new Sign[3];
		result[0] = getDefaultSignDAO().getSign(2);
		result[1] = getDefaultSignDAO().getSign(3);
		result[2] = getDefaultSignDAO().getSign(6);
		return result;
	}

	public Document getDocument(long id) throws DaoException {
		return getDocumentsDAO().getDocument(id);
	}
	
	
	
	private DefaultSignDAO getDefaultSignDAO() {
		if(defaultSignDAO == null) {
			defaultSignDAO = new DefaultSignDAO();
		}
		return defaultSignDAO;
	}
	

	private DocumentsDAO getDocumentsDAO() {
		if(documentsDAO == null) {
			documentsDAO = new DocumentsDAO();
		}
		return documentsDAO;
	}

	public ControlOrgan getControlOrgan(String regionCode) throws DaoException {
		try {
			return getControlOrganController().getControlOrgan(regionCode);
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Returns the first entry with the given producer code and removes it from the list. This
	 * means a later nature user with the same code gets the next matching entry, or null if none
	 * is left.
	 */
	private FormValues findValue(List<FormValues> list, String nu) {
		for(int i = 0; i < list.size(); i++) {
			FormValues fv = list.get(i);
			if(fv.getNuCode().equals(nu)) {
				list.remove(i);
				return fv;
			}
		}
		return null;
	}

	/**
	 * Pairs each nature user of the regions, child regions included, with a permission overlapping
	 * period 0 of the year. Kind 0 lists every user, 1 lists only users with a matching entry, and
	 * 2 lists only users without one. Any other kind returns an empty list.
	 */
	public List<FormData> getFormPresence(int year, String[] regions,
			int kind) throws DaoException {
		List<FormData> list = new ArrayList<FormData>();
		try {
			List<FormValues> formValues = getPermissionFormList(year, 0, regions, true);

			List<INatureUser> nuList = getNatureUserController().getNatureUserByAll(regions, true, null);
			if(kind == 0) {
				for(INatureUser nu : nuList) {
					FormValues fv = findValue(formValues, nu.getId());
					FormDataImpl fd = new FormDataImpl(nu, fv);
					list.add(fd);
				}
			} else if(kind == 1) {
				for(INatureUser nu : nuList) {
					FormValues fv = findValue(formValues, nu.getId());
					if(fv != null) {
						FormDataImpl fd = new FormDataImpl(nu, fv);
						list.add(fd);
					}
				}
			} else if(kind == 2) {
				for(INatureUser nu : nuList) {
					FormValues fv = findValue(formValues, nu.getId());
					if(fv == null) {
						FormDataImpl fd = new FormDataImpl(nu, null);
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
	 * Lists the years in which this producer's permissions begin, in the order first met, without
	 * duplicates and unsorted. With includeChildReg each region code becomes a prefix match; for
	 * example, regions {"12","34"} produce "REG LIKE ? OR REG LIKE ?" bound to "12%" and "34%".
	 */
	public int[] getYears(String nuCode, String[] regions, boolean includeChildReg) throws DaoException {
		List<Integer> years = new ArrayList<Integer>();
		try {
			String sql = "select distinct DATEBEGIN from " + getTableName() + " where KODP=? ";
			
			if (regions != null && regions.length > 0) {
				sql += "AND (";
				for (int i = 0; i < regions.length; i++) {
					if (i > 0) {
						sql += " OR ";
					}
					if (includeChildReg) {
						sql += "REG LIKE ? ";
					} else {
						sql += "REG=? ";
					}
				}
				sql += ")";
			}
			
			
			PreparedStatement statement = prepareStatement(sql);
			try {
				statement.setString(1, nuCode);
				// Region values start at placeholder 2 because the producer code occupies
				// placeholder 1.
				if (regions != null) {
					for (int i = 0; i < regions.length; i++) {
						statement.setString(i + 2, includeChildReg ? regions[i] + "%" : regions[i]);
					}
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Date db = rs.getDate("DATEBEGIN");
					if(db != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(db);
						int y = c.get(Calendar.YEAR);
						if(years.indexOf(y) < 0) {
							years.add(y);
						}
					}
				}
				
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		int[] result = new int[years.size()];
		int n = 0;
		for(Integer y : years) {
			result[n++] = y.intValue();
		}
		return result;
	}
	
	/**
	 * Same year extraction as above, over every row in the table.
	 */
	public int[] getYears() throws DaoException {
		List<Integer> years = new ArrayList<Integer>();
		try {
			String sql = "select distinct DATEBEGIN from " + getTableName();
			PreparedStatement statement = prepareStatement(sql);
			try {

				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Date db = rs.getDate("DATEBEGIN");
					if(db != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(db);
						int y = c.get(Calendar.YEAR);
						if(years.indexOf(y) < 0) {
							years.add(y);
						}
					}
				}
				
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		int[] result = new int[years.size()];
		int n = 0;
		for(Integer y : years) {
			result[n++] = y.intValue();
		}
		return result;
	}

	
	public List<PermissionChange> getChanges(long id) throws DaoException {
		return getChangeDao().getList(id);
	}
	
	/**
	 * Builds the log message from the number, issue date, validity range, producer and region. The
	 * parameter array always has four slots, and slot 2 stays null when no nature user can be
	 * resolved. A locator failure is printed and does not stop the log entry from being built.
	 */
	protected LogData log(Level level, String message, PermissionShort p, int action) {
		message += " № " + p.getNumber();
		DateFormat format = DateFormat.getDateInstance();
		if(p.getDate() != null)
			message += " от " + format.format(p.getDate());
		if(p.getStartDate() != null && p.getEndDate() != null)
			message += " действующее с " + format.format(p.getStartDate()) + 
					" по " + format.format(p.getEndDate());
		message += " код пр. " + p.getNuCode();
		message += " регион " + p.getRegionCode();
		Object[] params = new Object[4];
		params[0] = "tableName=" + getTableName();
		INatureUser nu = p.getNatureUser();
		if(nu == null) {
			try {
				nu = getNatureUserController().findINatureUser(p.getNuCode());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
		}
		params[1] = "nuCode=" + p.getNuCode();
		if(nu != null) {
			params[2] = "nuName=" + nu.getName();
		}
		
		params[3] = "action=" + action;
		return new LogData(level, message, params);
	}

	private List<LogData> getLogList() {
		if (logList == null)
			logList = new ArrayList<LogData>();
		return logList;
	}

	/**
	 * The field is cleared in finally, so a failed send still discards the collected entries and
	 * the next import starts with a fresh list.
	 */
	public void sendLog() {
		try {
			sendLog(logList);
		} finally {
			logList = null;
		}
	}

	/**
	 * Sums the yearly PDV and VSV of each pollutant over all matching permissions. The yearly
	 * value is taken at the offset of the requested year from the permission's start year; for
	 * example, a permission starting two years earlier contributes its index 2 values. Permissions
	 * starting after the requested year are skipped. Returns null rather than an empty list when
	 * no permission matches.
	 */
	public List<IPermissionPollutant> getPermissionPollutants(
			TaskParams params) throws DaoException {
		List<PermissionShort> permList = getPermissionList(params);
		if(permList.size() > 0) {
			List<IPermissionPollutant> result = new ArrayList<IPermissionPollutant>();
			for(PermissionShort perm : permList) {
				int ind = params.getYear() - perm.getStartYear();
				if(ind < 0)
					continue;
				List<IPermissionPollutant> pollList = getPollutants(perm.getId());
				for(IPermissionPollutant p : pollList) {
					// Pollutants are merged by the equals method of the pollutant objects. The
					// first permission that supplies a given pollutant fixes its name and start
					// year in the result.
					int i = result.indexOf(p);
					IPermissionPollutant poll;
					if(i >= 0) {
						poll = result.get(i);
					} else {
						poll = new PermissionPollDetails(p.getCode(), p.getName(), perm.getStartYear());
						result.add(poll);
					}
					poll.setPdvY(poll.getPdvY() + p.getPdv(ind));
					poll.setVsvY(poll.getVsvY() + p.getVsv(ind));
				}
				
			}
			return result;
		}
		return null;
	}

	/**
	 * Only the first four characters of the region code are used, as a LIKE prefix. First it
	 * returns the producer's number from its most recently issued permission. Failing that, it
	 * returns the highest number in the region plus one. The result is null when nothing can be
	 * derived.
	 */
	public String getNextNumber(String regionCode, String nuCode) throws DaoException {
		String reg = regionCode.length() > 4 ? regionCode.substring(0, 4) : regionCode;
		String number = null;
		
		try {
			if(nuCode != null) {
				String sql = "select NUMREG from " + getTableName() + " where REG LIKE ? and KODP=? and NUMREG is not null order by DATEV desc";
				PreparedStatement statement = prepareStatement(sql);
				try {
					statement.setString(1, reg + "%");
					statement.setString(2, nuCode);
					ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						number = rs.getString(1);
					}
				} finally {
					statement.close();
				}
			}
			if(number == null || number.length() == 0) {
				// max works on the text values, so this is the highest number in string order, not
				// numeric order.
				PreparedStatement statement = prepareStatement("select max(NUMREG) from " + getTableName() + " where REG LIKE ?");
				try {
					statement.setString(1, reg + "%");
					ResultSet rs = statement.executeQuery();
					if (rs.next()) {
						String s = rs.getString(1);
						if(s != null) {							
							// increment the leading digits after '-', keeping their width
							int n = s.indexOf('-');
							// For example, "AB-007x" has its dash at position 2, digits "007" of
							// width 3, and becomes "AB-008". A number with no digits right after
							// the dash leaves the result null.
							if(n >= 0) {
								String s1 = s.substring(n + 1);
								int i = 0;
								for(; i < s1.length(); i++) {
									char c = s1.charAt(i);
									if(c < '0' || c > '9')
										break;
								}
								if(i > 0) {
									String num = s1.substring(0, i);
									try {
										long l = Long.parseLong(num) + 1;
										number = s.substring(0, n + 1) + String.format("%0" + i + "d", Long.valueOf(l));
									} catch (Exception e) {
									}
								}
							} else {
								// A number with no dash must parse entirely as a long, as in "41"
								// becoming "42". Otherwise the parse failure is swallowed and the
								// result stays null.
								try {
									long l = Long.parseLong(s) + 1;
									number = "" + l;
								} catch (Exception e) {
								}
							}
						}
					}
				} finally {
					statement.close();
				}
			}
			return number;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns null when the locator fails. The field stays unset, so the next call tries the
	 * lookup again.
	 */
	public InventoryController getInventoryController() {
		if(inventoryControler == null) {
			try {
				inventoryControler = (InventoryController)ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				return null;
			}
		}
		return inventoryControler;
	}


	/**
	 * Returns an unsaved clone with no document link and no change history. A short permission is
	 * first loaded in full by id. Missing pollutants are filled in on the argument, which is the
	 * same object as the source when the argument is a Permission2.
	 */
	public PermissionShort copyPermission(PermissionShort p)
			throws DaoException {
		Permission2 oldP;
		if(p instanceof Permission2) {
			oldP = (Permission2)p;
		} else {
			oldP = getPermission(p.getId());
		}
		if(p.getPollutants() == null)
			p.setPollutants(getPollutants(p.getId()));
		PermissionShort newP = ((PermissionShort) oldP).clone();
		newP.setIdDoc(0L);
		newP.setChanges(null);
		
		return newP;
	}
	
	private PermissionDocTypeDAO getPermissionDocTypeDAO() {
		if(permDocTypeDao == null) {
			permDocTypeDao = new PermissionDocTypeDAO();
		}
		return permDocTypeDao;
	}	
	

}
