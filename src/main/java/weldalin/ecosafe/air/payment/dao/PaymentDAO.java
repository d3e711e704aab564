/*
 * Stores air-emission payments in the PAYMENT_AIR table and serves them, with related lookups,
 * through the remote PaymentController interface. Reads turn each row into a PaymentDetails,
 * attach a factor from FactorDAO and resolve the linked permission through the permission
 * controller. Writes go through doInsert or doUpdate, which also rewrite the pollutant rows and
 * the factor. update and remove then commit and send a log entry. The import and export methods
 * handle both Payment and TransportPayment objects: they build parsers, match incoming items to
 * stored rows, wrap records into captioned packages and queue log entries until sendLog() is
 * called. Helper DAOs and remote controllers are created on first use and kept in fields.
 */
package weldalin.ecosafe.air.payment.dao;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.AbstractObjectParser;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.NmdDetails;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.NormSP;
import weldalin.ecosafe.air.payment.ExtNormCode;
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentController;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPackage;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.TransportPayment;
import weldalin.ecosafe.air.payment.TransportPaymentPackage;
import weldalin.ecosafe.air.payment.xml.PaymentParser;
import weldalin.ecosafe.air.payment.xml.TransportPaymentParser;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.qualifiers.dao.NmdDao;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * As a stateless bean, each instance keeps its own cached helpers and its own logList, so entries
 * queued by importObject stay on the instance that created them until sendLog() runs there.
 */
@Stateless
@Remote(PaymentController.class)
public class PaymentDAO extends AbstractDao implements PaymentController {

	/**
	 * Also used directly as the joined table alias b in getSumPdv and getSumVsv.
	 */
	static final String TABLE_NAME = "PAYMENT_AIR"; 
	/**
	 * Pairs of column name and SQL type, handed to the base class through getPkFieldsList.
	 */
	private final String[][] PK_FIELDS = {
			{"ID","NUMERIC(15)"},
	} ;

	/**
	 * Column definitions in the same name-and-type form. The parameter positions bound in doInsert
	 * (after ID) and doUpdate (before ID) follow the order of this list, and getData and setData
	 * test against these same names.
	 */
	private final String[][] FIELDS = {
			{"KODP","VARCHAR(20) NOT NULL"},
			{"REG","VARCHAR(18)  NOT NULL"},
			{"YEAR_","SMALLINT  NOT NULL"},
			{"KV","SMALLINT NOT NULL"},
			
			{"PERM_ID","NUMERIC(15)"},
			
			{"DATEB","DATE"},
			{"DATEE","DATE"},
			{"PERM_NUM","VARCHAR(10)"},
			{"PERM_DATE","DATE"},
			{"FORM_DATE","TIMESTAMP"},
			{"FORM_USER","VARCHAR(50)"},
			{"FORM_KIND","INTEGER"},
			{"CREATOR","VARCHAR(255)"},
			{"TIMECREATION","NUMERIC(15)"},
	};
	/**
	 * Controllers fetched through the service locator are looked up once on first use and reused
	 * for the life of the instance.
	 */
	private NatureUserController nuController;
	private PaymentPollDAO pollDao;
	private BaseProcDAO procDAO;
	private PermissionController permController;
	private RegionController regionController;
	private TransportPaymentDAO transportDAO;
	private FactorDAO factorDao;
	/**
	 * Import log entries accumulate here. The list is null until the first entry and is set back
	 * to null by sendLog().
	 */
	private List<LogData> logList;
	private PaymentNormDAO normDAO;
	private NmdDao nmdDao;
	private KindDocDAO kindDocDao;
	private InventoryController inventController;

	/**
	 * The base class check for the table runs every time an instance is constructed.
	 */
	public PaymentDAO() {
		super();
		createIfNotExists();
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

	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * Adds a foreign key from KODP to column KOD of table B0002 with cascading update and delete,
	 * so changing or deleting the referenced row cascades to these payments. Any SQL or DAO
	 * failure is rolled back, printed and swallowed, so the caller continues either way.
	 */
	protected void createForeignKey() {
		try {
			StringBuilder script = new StringBuilder("alter table ");
			script.append(getTableName());
			script.append(" add foreign key(");
			script.append("KODP");
			script.append(") references ");
			script.append("B0002");
			script.append("(");
			script.append("KOD");
			script.append(") on update cascade on delete cascade");
			Statement statement = getConnection().createStatement();
			statement.execute(script.toString());
			commit();
		} catch (SQLException e) {
			rollback();
			e.printStackTrace();
		} catch (DaoException e) {
			rollback();
			e.printStackTrace();
		}
	}

	/**
	 * Loads one payment by id, or returns null when no row matches. Pollutants come from
	 * PaymentPollDAO, and the permission is resolved as in getPaymentList but without a cache. The
	 * dirty flag is cleared last, so the returned object counts as unmodified.
	 */
	@Override
	public Payment getPayment(long id) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				Payment result;
				if (rs.next()){
					result = resultSetToDetails(rs);
					result.setPollutants(getPollutants(id));
					long permId = result.getPermId();
					// A permission id of 0, which is also what a NULL PERM_ID reads as, means no
					// permission is linked, and the permission is then left unset.
					if (permId != 0) {
						try {
							PermissionShort perm = getPermissionController().getPermission(permId);
							// Fallback when the id no longer finds a permission: the stored
							// permission number and date, together with the nature-user code, are
							// used for a second lookup. Both values must be present.
							if (perm == null && result.getPermDate() != null && result.getPermNumber() != null) {
								perm = getPermissionController().getPermission(result.getNuCode(), result.getPermNumber(), result.getPermDate());
								if (perm != null)
									result.setDirty();
							} 
							result.setPermission(perm);
						} catch (ServiceLocatorException e) {
							throw new DaoException(e);
						}
					}
					result.resetDirty();
				} else
					result =  null;
				return result;
			} finally {
				// Closing in finally releases the statement on every path, including exceptions
				// thrown while resolving permissions.
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<PaymentPollutant> getPollutants(long id) throws DaoException {
		return getPollDao().getList(id);
	}

	/**
	 * Builds a WHERE clause from the task parameters. Example: year 2020, period 2 and code A'B
	 * give " where  YEAR_=2020 and KV=2 and KODP='A''B'". With no filters set, every row is
	 * returned. Payments come back without pollutants; callers such as getExportPackages load
	 * those separately.
	 */
	@Override
	public List<Payment> getPaymentList(TaskParams params) throws DaoException {
		List<Payment> result = new ArrayList<Payment>();
		try {
			String where = "";
			if (params.getYear() > 0) {
				where += " " + "YEAR_" + "=" + params.getYear();
				// The period filter applies only when a year is given. Period 0 is still a filter
				// value, so only a negative period disables it.
				if (params.getPeriod() >= 0)
					where += " and " + "KV" + "=" + params.getPeriod();
			}
			if (params.getNuCode() != null) {
				if (where.length() > 0)
					where += " and";
				where += " " + "KODP" + "='" + params.getNuCode().replace("'", "''") + "'";
			}
			// The region condition comes from RegionsList.getWhere and is wrapped in parentheses,
			// so it joins the clause as a single term after "and".
			if (params.getRegionCodes() != null && params.getRegionCodes().length > 0) {
				String s = RegionsList.getWhere(params.getRegionCodes(), params.isIncludeChildReg(), "REG");
				if (s != null  && s.length() > 0) { 
					if (where.length() > 0)
						where += " and";
					where += " (" + s + ")";
				}
			}
			if (where.length() > 0)
				where = " where " + where;
			String query = getSelectAllSql() + where;
			PreparedStatement statement = prepareStatement(query);
			// This cache is per call. It saves repeated remote lookups when several payments share
			// a permission. Entries are stored under the found permission's own id, and null
			// results are not stored, so a missing permission is looked up again for each row that
			// references it.
			Map<Long,PermissionShort> permissions = new HashMap<Long,PermissionShort>();
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()){
					Payment m = resultSetToDetails(rs);
					result.add(m);
					long permId = m.getPermId();
					if (permId != 0) {
						PermissionShort perm = permissions.get(permId);
						if (perm == null) {
							try {
								perm = getPermissionController().getPermission(permId);
							} catch (ServiceLocatorException e) {
								throw new DaoException(e);
							}
							if (perm == null && m.getPermDate() != null && m.getPermNumber() != null) {
								perm = getPermissionController().getPermission(m.getNuCode(), m.getPermNumber(), m.getPermDate());
								if (perm != null)
									m.setDirty();
							} 
							if (perm != null)
								permissions.put(perm.getId(), perm);
						}
						m.setPermission(perm);
					}
				}
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
	}

	@Override
	public int getPaymentCount(TaskParams params) throws DaoException {
		int result =0;
		String where = "";
		if (params.getYear() > 0) {
			where += " " + "YEAR_" + "=" + params.getYear();
			if (params.getPeriod() >= 0)
				where += " and " + "KV" + "=" + params.getPeriod();
		}
		if (params.getNuCode() != null) {
			if (where.length() > 0)
				where += " and";
			where += " " + "KODP" + "='" + params.getNuCode().replace("'", "''") + "'";
		}
		if (params.getRegionCodes() != null && params.getRegionCodes().length > 0) {
			String s = RegionsList.getWhere(params.getRegionCodes(), params.isIncludeChildReg(), "REG");
			if (s != null  && s.length() > 0) { 
				if (where.length() > 0)
					where += " and";
				where += " (" + s + ")";
			}
		}
		if (where.length() > 0)
			where = " where " + where;
		String query = getCountAllSql() + where;
		try {
			PreparedStatement statement = prepareStatement(query);
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()){
					result = rs.getInt(1);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Factory hook used by resultSetToDetails, so a subclass can return its own PaymentDetails
	 * subtype.
	 */
	protected PaymentDetails createPayment(long id) {
		return new PaymentDetails(id);
	}

	/**
	 * Maps one row to a payment. NULL numeric columns read as 0 through getInt and getLong, and a
	 * NULL FORM_DATE leaves the change time unset. Each row costs one extra FactorDAO query, keyed
	 * by nature-user code, year and region.
	 */
	protected Payment resultSetToDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {
		PaymentDetails p = createPayment(rs.getLong("ID"));
		p.setNuCode(rs.getString("KODP"));
		p.setRegion(rs.getString("REG"));
		p.setYear(rs.getInt("YEAR_"));
		p.setPeriod(rs.getInt("KV"));

		p.setStartDate(rs.getDate("DATEB"));
		p.setEndDate(rs.getDate("DATEE"));
		p.setLastModidier(rs.getString("FORM_USER"));
		Timestamp d = rs.getTimestamp("FORM_DATE");
		if (d != null)
			p.setTimeChange(d.getTime());
		p.setFormKind(rs.getInt("FORM_KIND"));
		p.setCreator(rs.getString("CREATOR"));
		p.setTimeCreation(rs.getLong("TIMECREATION"));
		long permId = rs.getLong("PERM_ID");
		p.setPermId(permId);
		p.setPermDate(rs.getDate("PERM_DATE"));
		p.setPermNumber(rs.getString("PERM_NUM"));
		p.setFactor(getFactorDAO().getFactor(p.getNuCode(), p.getYear(), p.getRegion()));
		return p;
	}

	@Override
	public void remove(Payment p) throws DaoException {
		try {
			doRemove(p);
			commit();
			sendLog(log(Level.INFO, "Удаление платы за воздух", p, 1));
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Deletes the payment row and then its pollutant rows without committing, so the transaction
	 * belongs to the caller. remove commits afterwards; importObject does not.
	 */
	private void doRemove(Payment p) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement(getDeleteSql());
		try{
			statement.setLong(1, p.getId());
			executeUpdate(statement);
			getPollDao().remove(p.getId());
		} finally {
			statement.close();
		}
	}

	@Override
	public void update(Payment p) throws DaoException {
		try {
			if (p.isNew() || p.getId() == 0) {
				p.setCreator(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());
				doInsert(p);
				p.resetNew();
			} else {
				p.setLastModidier(getPrincipalName());
				p.setTimeChange(System.currentTimeMillis());
				doUpdate(p);
			}
			p.resetDirty();
			commit();
			sendLog(log(Level.INFO, "Изменение платы за воздух", p, 6));
		} catch (DaoException e) {
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Rewrites all columns of an existing row, then its pollutants and factor, without committing.
	 * Texts are truncated to the column widths 10, 50 and 255. Null dates are bound as SQL NULL.
	 * FORM_DATE and FORM_USER always get the current time and principal.
	 */
	protected void doUpdate(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				// Called before the explicit bindings below, so any of parameters 1 to 15 it sets
				// is overwritten by them.
				setFieldFormData(statement, p);
				statement.setString(1, p.getNuCode());
				statement.setString(2, p.getRegion());
				statement.setInt(3, p.getYear());
				statement.setInt(4, p.getPeriod());
				statement.setLong(5, p.getPermId());
				statement.setDate(6, p.getStartDate() != null ? new java.sql.Date(p.getStartDate().getTime()) : null);
				statement.setDate(7, p.getEndDate() != null ? new java.sql.Date(p.getEndDate().getTime()) : null);
				statement.setString(8, truncate(p.getPermNumber(), 10));
				statement.setDate(9, p.getPermDate() != null ? new java.sql.Date(p.getPermDate().getTime()) : null);
				statement.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
				statement.setString(11, truncate(getPrincipalName(), 50));
				statement.setInt(12, p.getFormKind());
				statement.setString(13, truncate(p.getCreator(), 255));
				if (p.getTimeCreation() == null)
					p.setTimeCreation(System.currentTimeMillis());
				statement.setLong(14, p.getTimeCreation());

				// The last parameter is the id used to select the row to update.
				statement.setLong(15, p.getId());
				executeUpdate(statement);
				// A null pollutant list leaves the stored pollutant rows untouched. A non-null
				// list replaces them by deleting and then reinserting.
				if (p.getPollutants() != null) {
					getPollDao().remove(p.getId());
					getPollDao().insert(p.getPollutants(), p.getId());
				}
				getFactorDAO().update(p.getNuCode(), p.getYear(), p.getRegion(), p.getFactor());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Inserts a new row, its pollutants and its factor without committing. Creator and creation
	 * time are always overwritten with the current principal and time, even when update has just
	 * set them.
	 */
	protected void doInsert(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsertSql());
			try {
				// Only a PaymentDetails can receive a generated id here, because of the cast.
				if (p.getId() == 0)
					((PaymentDetails)p).setId(genId());

				p.setCreator(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());
				statement.setLong(1, p.getId());
				statement.setString(2, p.getNuCode());
				statement.setString(3, p.getRegion());
				statement.setInt(4, p.getYear());
				statement.setInt(5, p.getPeriod());
				statement.setLong(6, p.getPermId());
				statement.setDate(7, p.getStartDate() != null ? new java.sql.Date(p.getStartDate().getTime()) : null);
				statement.setDate(8, p.getEndDate() != null ? new java.sql.Date(p.getEndDate().getTime()) : null);
				statement.setString(9, truncate(p.getPermNumber(), 10));
				statement.setDate(10, p.getPermDate() != null ? new java.sql.Date(p.getPermDate().getTime()) : null);
				statement.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
				statement.setString(12, truncate(getPrincipalName(), 50));
				statement.setInt(13, p.getFormKind());
				statement.setString(14, truncate(p.getCreator(), 255));
				statement.setLong(15, p.getTimeCreation());
				executeUpdate(statement);
				getPollDao().insert(p.getPollutants(), p.getId());
				getFactorDAO().update(p.getNuCode(), p.getYear(), p.getRegion(), p.getFactor());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}


	/**
	 * Returns the value to store for a column name, or null for a name not listed. Names are
	 * compared with ==, so they match only when the caller passes the same String instances, such
	 * as the interned literals from FIELDS. FORM_DATE and FORM_USER come from the current time and
	 * principal, not from the payment.
	 */
	protected Object getData(String fieldName, Object data) {
		Payment pay = (Payment)data;
		if (fieldName == "KODP") 
			return pay.getNuCode();
		if (fieldName == "REG") 
			return pay.getRegion();
		if (fieldName == "YEAR_")
			return pay.getYear();
		if (fieldName == "KV")
			return pay.getPeriod();

		if (fieldName == "PERM_ID")
			return pay.getPermId();
		
		if (fieldName == "DATEB")
			return pay.getStartDate() != null ? new Date(pay.getStartDate().getTime()) : null;
		if (fieldName == "DATEE")
			return pay.getEndDate() != null ? new Date(pay.getEndDate().getTime()) : null;
		if (fieldName == "PERM_NUM")
			return truncate(pay.getPermNumber(), 10);
		if (fieldName == "PERM_DATE")
			return pay.getPermDate() != null ? new Date(pay.getPermDate().getTime()) : null;
		if (fieldName == "FORM_DATE")
			return new Timestamp(System.currentTimeMillis());
		if (fieldName == "FORM_USER")
			return truncate(getPrincipalName(), 50);
		if (fieldName == "FORM_KIND")
			return pay.getFormKind();
		if (fieldName == "CREATOR")
			return truncate(pay.getCreator(), 255);
		if (fieldName == "TIMECREATION")
			return pay.getTimeCreation();
		return null;
	}

	/**
	 * Inverse of getData. It creates a PaymentDetails when data is null and returns the object it
	 * filled. Values must already have the boxed type cast to, such as Integer for YEAR_ and Long
	 * for PERM_ID, or a ClassCastException follows. FORM_DATE and FORM_USER are ignored.
	 */
	protected Object setData(String fieldName, Object data, Object val) {
		PaymentDetails pay;
		if (data == null)
			pay = new PaymentDetails();
		else 
			pay = (PaymentDetails)data;
		if (fieldName == "KODP") 
			pay.setNuCode((String)val);
		else if (fieldName == "REG") 
			pay.setRegion((String)val);
		else if (fieldName == "YEAR_")
			pay.setYear((Integer)val);
		else if (fieldName == "KV")
			pay.setPeriod((Integer)val);

		else if (fieldName == "PERM_ID")
			pay.setPermId((Long)val);
		else if (fieldName == "DATEB")
			pay.setStartDate((java.util.Date)val);
		else if (fieldName == "DATEE")
			pay.setEndDate((java.util.Date)val);
		else if (fieldName == "PERM_NUM")
			pay.setPermNumber((String)val);
		else if (fieldName == "PERM_DATE")
			pay.setPermDate((java.util.Date)val);
		else if (fieldName == "FORM_KIND")
			pay.setFormKind((Integer)val);
		else if (fieldName == "CREATOR")
			pay.setCreator((String)val);
		else if (fieldName == "TIMECREATION")
			pay.setTimeCreation((Long)val);
		return pay;
	}
	@Override
	public NatureUserController getNatureUserController() throws ServiceLocatorException {
		if (nuController == null)
			nuController = (NatureUserController)ServiceLocatorFactory.getLocator().getService(NatureUserController.class.getName());
		return nuController;
	}

	/**
	 * Built through the overridable createPollDao, so a subclass can supply its own pollutant DAO.
	 */
	@Override
	public PaymentPollDAO getPollDao() {
		if (pollDao == null)
			pollDao = createPollDao();
		return pollDao;
	}

	protected PaymentPollDAO createPollDao() {
		return new PaymentPollDAO();
	}
	/**
	 * The same FactorDAO instance is also handed to the transport DAO, so both read and write
	 * factors through one object.
	 */
	private FactorDAO getFactorDAO() {
		if (factorDao == null)
			factorDao = new FactorDAO();
		return factorDao;
	}
	@Override
	public PermissionController getPermissionController() throws ServiceLocatorException {
		if (permController == null)
			permController = (PermissionController)ServiceLocatorFactory.getLocator().getService(PermissionController.class.getName());
		return permController;
	}

	@Override
	public AbstractObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		if (tag.equals("PaymentAir"))
			return new PaymentParser(handler, null);
		else if (tag.equals("TransportPayment"))
			return new TransportPaymentParser(handler, getTransportPaymentDAO().getFuelController());
		throw new UnknowObjectException();
	}

	/**
	 * Looks for the stored counterpart of an imported object, or returns null when there is none.
	 * For stationary payments it checks candidates with the same region, year, period and code.
	 */
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof Payment) {
			Payment m = (Payment)item;
			TaskParams params = new TaskParams(m.getRegion(), m.getYear(), m.getPeriod(), m.getNuCode());
			try {
				List<Payment> list = getPaymentList(params);
				if (list.size() > 0) {
					for (Payment m1 : list) {
						// Each date pair matches only when both dates are non-null and equal, so a
						// payment missing a start or end date never matches. On a match, the
						// stored id is copied onto the incoming item, so a later doRemove or
						// doInsert in importObject targets that row.
						if ((m1.getStartDate() != null && m1.getStartDate().equals(m.getStartDate()) || 
								m.getStartDate() != null && m.getStartDate().equals(m1.getStartDate())) &&
								(m1.getEndDate() != null && m1.getEndDate().equals(m.getEndDate()) || 
								m.getEndDate() != null && m.getEndDate().equals(m1.getEndDate()))	) {
							((PaymentDetails)m).setId(m1.getId());
							return m1;
						}
					}
				}
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else if (item instanceof TransportPayment) {
			TransportPayment m = (TransportPayment)item;
			try {
				return getTransportPaymentDAO().getPayment(m.getNuCode(), m.getRegion(), m.getYear(), m.getPeriod());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else 
			throw new UnknowObjectException();
		return null;
	}

	/**
	 * Wraps a payment into an export package with a readable caption. For a stationary payment,
	 * the package key is the object's hashCode.
	 */
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		Region reg;
		if (data instanceof Payment) {
			Payment m = (Payment)data;
			PaymentPackage pkg = new PaymentPackage(String.valueOf(data.hashCode()),m);
			// The permission's region is reused only when its code equals the payment's region.
			// Otherwise the region is fetched, and a lookup failure is printed and leaves the name
			// out of the caption.
			reg = (m.getPermission() != null) ? m.getPermission().getRegion() : null;
			if (reg == null || !reg.getCode().equals(m.getRegion())) {
				try {
					reg = getRegionController().getRegion(m.getRegion());
				} catch (WeldalinException e) {
					e.printStackTrace();
				} catch (ServiceLocatorException e) {
					e.printStackTrace();
				}
			}

			String caption = "Расчет платы за выброс стационарными объектами";
			// Period 0 gives a caption with the year only; any other period adds the quarter. For
			// period 2 of 2021 with permission 15, the caption reads "… за 2 квартал 2021г.
			// разр.№15" followed by the region name.
			if (m.getPeriod() == 0)
				caption += " за " + m.getYear() + "г.";
			else 
				caption += " за " + m.getPeriod() + " квартал " +m.getYear() + "г.";
			if (m.getPermNumber() != null)
				caption += " разр.№" + m.getPermNumber();
			else 
				caption += " без разр.";
			caption += " " + ((reg != null) ? reg.getName() : "");
			pkg.setCaption(caption);
			return pkg;
		} else if (data instanceof TransportPayment) {
			// Transport captions always fetch the region by code and carry no permission part.
			TransportPayment trp = (TransportPayment)data;
			TransportPaymentPackage pkg = new TransportPaymentPackage(trp);
			reg = null;
			try {
				reg = getRegionController().getRegion(trp.getRegion());
			} catch (WeldalinException e) {
				e.printStackTrace();
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
			}
			String caption = "Расчет платы за выбросы передвижными объектами";
			if (trp.getPeriod() == 0)
				caption += " за " + trp.getYear() + "г.";
			else 
				caption += " за " + trp.getPeriod() + " квартал " +trp.getYear() + "г.";
			caption += " " + ((reg != null) ? reg.getName() : "");
			pkg.setCaption(caption);
			return pkg;
		}
		throw new UnknowObjectException();
	}

	/**
	 * Applies one imported object without committing. For stationary payments, DELETE removes,
	 * INSERT inserts, and any other kind replaces by removing and then inserting under the same
	 * id. Each branch queues a log entry, with codes 1, 0 and 6, in logList for a later sendLog().
	 * For transport payments, DELETE removes and every other kind goes through doUpdate.
	 */
	public void importObject(ImportKind kind, Object data, ProgressListener listener) throws ImportException {
		if (data instanceof Payment) {
			Payment payment = (Payment) data;
			try {
				if (kind == ImportKind.DELETE) {
					doRemove(payment);
					getLogList().add(log(Level.INFO, "Импорт. Удаление платы за воздух", payment, 1));
				} else if (kind == ImportKind.INSERT) {
					doInsert(payment);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка платы за воздух", payment, 0));
				} else {
					doRemove(payment);
					doInsert(payment);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка платы за воздух", payment, 6));
				}
			} catch (SQLException e) {
				throw new ImportException(e);
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else if (data instanceof TransportPayment) {
			TransportPayment payment = (TransportPayment) data;
			try {
				if (kind == ImportKind.DELETE) {
					getTransportPaymentDAO().doRemove(payment);
					getLogList().add(log(Level.INFO, "Импорт. Удаление платы по транспорту", payment, 1));
				} else {
					getTransportPaymentDAO().doUpdate(payment);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка платы по транспорту", payment, 6));
				}
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		} else 
			throw new UnknowObjectException();
	}

	/**
	 * The factor DAO is attached once at creation, so transport payments share the factor handling
	 * of stationary ones.
	 */
	private TransportPaymentDAO getTransportPaymentDAO() {
		if (transportDAO == null) {
			transportDAO = new TransportPaymentDAO();
			transportDAO.setFactorDAO(getFactorDAO());
		}
		return transportDAO;
	}

	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
		List<ChildPackage<?>> result = new ArrayList<ChildPackage<?>>();
		try {
			List<Payment> list = getPaymentList(params);
			for (Payment p : list) {
				if (p.getPollutants() == null)
					try {
						p.setPollutants(getPollutants(p.getId()));
					} catch (DaoException e) {
						throw new WeldalinException(e);
					}
				ChildPackage<?> child = getPackage(p);
				result .add(child);
			}
			List<TransportPayment> tlist = getTransportPaymentDAO().getPaymentList(params);
			for (TransportPayment p : tlist) {
				ChildPackage<?> child = getPackage(p);
				result .add(child);
			}
			return result;
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Shared by every instance loaded with this class.
	 */
	private static int count = 0;
	/**
	 * Builds an id from the current milliseconds times 100 plus a counter. The counter resets when
	 * it reaches 99, so only 0 to 98 are used. Example: 1,000 ms with counter 5 gives 100,005.
	 * Such ids fit the NUMERIC(15) column while the millisecond value stays below 10^13.
	 */
	public long genId() throws DaoException {
		if (count == 99)
			count = 0;
		return System.currentTimeMillis()*100 + (count++);
	}
	public RegionController getRegionController() throws ServiceLocatorException {
		if (regionController == null)
			regionController = (RegionController)ServiceLocatorFactory.getLocator().getService(RegionController.class.getName());
		return regionController;
	}

	/**
	 * Builds a log entry with a readable message and four key=value parameters: table, nature-user
	 * code, name and action. The name is added only when the nature user is found, otherwise
	 * params[2] stays null. A locator failure is printed and the entry is still returned.
	 */
	protected LogData log(Level level, String str, Payment m, int action) {
		String msg = str + " за " + m.getYear();
		if (m.getPeriod() > 0)
			msg += " " + m.getPeriod() + " кв.";
		msg += ", регион " + m.getRegion();
		msg += ", предприятие " + m.getNuCode();
		Object[] params = new Object[4];
		params[0] = "tableName" + "=" + getTableName();
		INatureUser nu = null;
		try {
			nu = getNatureUserController().findINatureUser(m.getNuCode());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		params[1] = "nuCode" + "=" + m.getNuCode();
		if (nu != null) {
			params[2] = "nuName" + "=" + nu.getName();
			msg += " " + nu.getName(); 
		}
		params[3] = "action"+"="+action;

		return new LogData(level, msg, params);
	}
	/**
	 * Transport variant of the log entry. The table name is fixed as B0501, and the message lists
	 * the enterprise before the region.
	 */
	protected LogData log(Level level, String str, TransportPayment m, int action) {
		String msg = str + " за " + m.getYear();
		if (m.getPeriod() > 0)
			msg += " " + m.getPeriod() + " кв.";

		msg += " предприятие " + m.getNuCode();
		msg += " регион " + m.getRegion();
		Object[] params = new Object[4];
		params[0] = "tableName" + "=B0501";
		INatureUser nu = null;
		try {
			nu = getNatureUserController().findINatureUser(m.getNuCode());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		params[1] = "nuCode" + "=" + m.getNuCode();
		if (nu != null) {
			params[2] = "nuName" + "=" + nu.getName();
			msg += " " + nu.getName(); 
		}
		params[3] = "action"+"="+action;

		return new LogData(level, msg, params);
	}
	private List<LogData> getLogList() {
		if (logList == null)
			logList = new ArrayList<LogData>();
		return logList;
	}
	/**
	 * Hands the queued import entries to the base sendLog and clears the queue. When nothing was
	 * queued, the argument is null.
	 */
	public void sendLog() {
		sendLog(logList);
		logList = null;
	}
	private PaymentNormDAO getNormDAO() {
		if (normDAO == null)
			normDAO = new PaymentNormDAO();
		return normDAO;
	}
	// id of the normative document that applies to the given payment year
	public long getNormDocID(int year) {
		long id = 0;
		// Branches are tested in ascending order, so each id covers the years from the previous
		// bound up to one below its own. For example, 2016 fails year < 2013 and takes the year <
		// 2017 branch. Years 2020 and 2021 share an id, and every year from 2030 on gets the last
		// one.
		if (year < 2005) {
			id = 1020400000L;
		} else if (year < 2013) {
			id = 1020400100L;
		} else if (year < 2017) {
			id = 1020400110L;
		} else if (year < 2018) {
			id = 1020400111L;
		} else if (year < 2019) {
			id = 1020400112L;
		} else if (year < 2020) {
			id = 1020400113L;
		} else if (year < 2022) {
			id = 1020400114L;
		} else if (year < 2023) {
			id = 1031303501L;
		} else if (year < 2024) {
			id = 1031303502L;
		} else if (year < 2025) {
			id = 1031303503L;
		} else if (year < 2026) {
			id = 1020400700L;
		} else if (year < 2027) {
			id = 1020400726L;
		} else if (year < 2028) {
			id = 1020400727L;
		} else if (year < 2029) {
			id = 1020400728L;
		} else if (year < 2030) {
			id = 1020400729L;
		} else {
			id = 1020400730L;
		}
		return id;
	}
	/**
	 * Each normative query first resolves the document id for the year and then passes both the id
	 * and the year to PaymentNormDAO. The overloads with fullList pass that flag through as well.
	 */
	@Override
	public List<PaymentNormPollutant> getNormPollutants(int year) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getList(id, year);
	}
	@Override
	public List<PaymentNormPollutant> getNormPollutants(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getList(id, year, fullList);
	}
	@Override
	public Map<Integer, PaymentNormPollutant> getNormPollutantMap(int year) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getMap(id, year);
	}
	@Override
	public Map<Integer, PaymentNormPollutant> getNormPollutantMap(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getMap(id, year, fullList);
	}
	@Override
	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(int year) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getNormMap(id, year);
	}
	@Override
	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getNormMap(id, year, fullList);
	}
	@Override
	public List<NmdDetails> getNormDocs() throws DaoException {
		List<Long> ids = getKindDocDao().getList();
		ArrayList<NmdDetails> result = new ArrayList<NmdDetails>();
		for (Long id : ids) {
			NmdDetails nmd = getNmdDao().find(id);
			if (nmd != null)
				result.add(nmd);
		}
		return result;
	}
	private KindDocDAO getKindDocDao() {
		if (kindDocDao == null)
			kindDocDao = new KindDocDAO();
		return kindDocDao;
	}
	private NmdDao getNmdDao() {
		if (nmdDao == null)
			nmdDao = new NmdDao();
		return nmdDao;
	}
	@Override
	public Inventory getInventory(TaskParams params) throws DaoException {
		try {
			return getInventoryController().getInventory(params.getYear(), params.getPeriod(), params.getNuCode(), params.getRegionCode());
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	@Override
	public List<NormSP> getNormSPList(TaskParams params) throws DaoException {
		try {
			return getInventoryController().getNormSPList(params.getNuCode(), params.getRegionCode());
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	@Override
	public List<NormSP> getNormVsvList(TaskParams params) throws DaoException {
		try {
			return getInventoryController().getNormVsvList(params.getNuCode(), params.getRegionCode());
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		}
	}
	protected InventoryController getInventoryController() throws ServiceLocatorException {
		if (inventController == null)
			inventController = (InventoryController)ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		return inventController;
	}
	@Override
	public Factor getFactor(String nuCode, int year, String region) throws DaoException {
		return getFactorDAO().getFactor(nuCode, year, region);
	}
	@Override
	public int getYearPdv(String nuCode) {
		try {
			return getInventoryController().getYearPdv(nuCode);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public double getSumPdv(int srcNumber, int pollCode, long permId, TaskParams params) throws DaoException {
		try {
			StringBuilder script = new StringBuilder("select sum(a.");
			script.append("PDV");
			script.append(") from ");
			script.append(getPollDao().getTableName());
			script.append(" a left join ");
			script.append(getTableName());
			script.append(" b on a.");
			script.append("ID");
			script.append("=b.");
			script.append("ID");
			script.append(" where ");

			script.append("b.");
			script.append("KODP");
			script.append("=? and b.");
			script.append("REG");
			script.append("=? and b.");
			script.append("PERM_ID");
			script.append("=? and b.");
			script.append("YEAR_");
			script.append("=? and b.");
			script.append("KV");
			script.append(" between 1 and ? and a.");
			script.append("SRCNUM");
			script.append("=? and a.");
			script.append("CODE");
			script.append("=?");

			PreparedStatement statement = prepareStatement(script.toString());
			try {
				statement.setString(1, params.getNuCode());
				statement.setString(2, params.getRegionCode());
				statement.setLong(3, permId);
				statement.setInt(4, params.getYear());
				statement.setInt(5, params.getPeriod());
				statement.setInt(6, srcNumber);
				statement.setInt(7, pollCode);
				ResultSet rs = executeQuery(statement);
				if (rs.next())
					return rs.getDouble(1);
				return 0d;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	@Override
	public double getSumVsv(int srcNumber, int pollCode, long permId, TaskParams params) throws DaoException {
		try {
			StringBuilder script = new StringBuilder("select sum(a.");
			script.append("VSV");
			script.append(")  from ");
			script.append(getPollDao().getTableName());
			script.append(" a left join ");
			script.append(getTableName());
			script.append(" b on a.");
			script.append("ID");
			script.append("=b.");
			script.append("ID");
			script.append(" where ");

			script.append("b.");
			script.append("KODP");
			script.append("=? and b.");
			script.append("REG");
			script.append("=? and b.");
			script.append("PERM_ID");
			script.append("=? and b.");
			script.append("YEAR_");
			script.append("=? and b.");
			script.append("KV");
			script.append(" between 1 and ? and a.");
			script.append("SRCNUM");
			script.append("=? and a.");
			script.append("CODE");
			script.append("=?");

			PreparedStatement statement = prepareStatement(script.toString());
			try {
				statement.setString(1, params.getNuCode());
				statement.setString(2, params.getRegionCode());
				statement.setLong(3, permId);
				statement.setInt(4, params.getYear());
				statement.setInt(5, params.getPeriod());
				statement.setInt(6, srcNumber);
				statement.setInt(7, pollCode);
				ResultSet rs = executeQuery(statement);
				if (rs.next())
					return rs.getDouble(1);
				return 0d;
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	@Override
	public double getSumPdv(String nuCode, int srcNumber, int pollCode, long permId, TaskParams params)
			throws DaoException {
		return getSumPdv(srcNumber, pollCode, permId, params);
	}
	@Override
	public double getSumVsv(String nuCode, int srcNumber, int pollCode, long permId, TaskParams params)
			throws DaoException {
		return getSumVsv(srcNumber, pollCode, permId, params);
	}
	private BaseProcDAO getProcDAO() {
		if (procDAO  == null)
			procDAO = new BaseProcDAO();
		return procDAO;
	}
	@Override
	public double getBaseProc(String nuCode, int year) {
		try {
			String ownerNu = getNatureUserController().getMainOwnerNuCode(nuCode);
			return getProcDAO().getBaseProc(ownerNu, year);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return 0;
	}
	@Override
	public void saveBaseProc(String nuCode, int year, double proc) {
		try {
			String ownerNu = getNatureUserController().getMainOwnerNuCode(nuCode);
			getProcDAO().save(ownerNu, year, proc);
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delegates to PaymentNormDAO with the given id.
	 */
	public Map<NormPollKey, List<ExtNormCode>> getExtNormMap(int id) {
		return getNormDAO().getExtNormMap(id);
	}
	@Override
	public void saveExtNormCode(List<PaymentNormPollutant> fullList) throws DaoException {
		getNormDAO().saveExtNorm(fullList);
	}

}
