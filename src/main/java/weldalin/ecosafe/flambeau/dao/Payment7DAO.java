/*
 * Stores and reads flare-burning payment records (one row per year, quarter and nature-user code)
 * in the PAYMENT_FLAM table, together with their pollutant rows and factor. Pollutant rows go
 * through a lazily created PaymentPoll7DAO and factors through FactorDAO. The class also serves
 * the import/export framework: it builds parsers and export packages, finds existing records, and
 * applies insert, delete or replace. Write paths that end in update or remove commit and log at
 * once. Import and the code-based deletes leave the commit to the caller, and import collects log
 * entries until sendLog() is called. It also exposes normative-pollutant and normative-document
 * lookups keyed by year.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.LogData;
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
import weldalin.ecosafe.air.payment.Factor;
import weldalin.ecosafe.air.payment.NormPollKey;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.air.payment.PaymentDetails;
import weldalin.ecosafe.air.payment.PaymentNormPollutant;
import weldalin.ecosafe.air.payment.PaymentPollutant;
import weldalin.ecosafe.air.payment.dao.FactorDAO;
import weldalin.ecosafe.air.payment.dao.KindDocDAO;
import weldalin.ecosafe.air.payment.dao.PaymentNormDAO;
import weldalin.ecosafe.flambeau.Flambeau7Payment;
import weldalin.ecosafe.flambeau.FlambeauPackage;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.qualifiers.dao.NmdDao;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Payment7DAO extends AbstractDao implements weldalin.common.exchange.ImportableController, weldalin.common.exchange.ExportableController {

	static final String TABLE_NAME = "PAYMENT_FLAM";
	/**
	 * The single-column key; setStatement binds ID as the last parameter, after all FIELDS values.
	 */
	private final String[][] PK_FIELDS = new String[][] {
	{"ID", "NUMERIC(18)"}};

	/**
	 * Column order matters: setStatement binds values positionally in this same order, 31 columns
	 * from YEAR_ to EI_FULLBURN.
	 */
	protected final String[][] FIELDS = new String[][] {
			{"YEAR_", "SMALLINT  NOT NULL"}
			, {"KV", "SMALLINT NOT NULL"}
			, {"KODP", "VARCHAR(20) NOT NULL"}
			, {"MEASURE", "SMALLINT"}
			, {"CHARGES", "NUMERIC(15,2)"}
			, {"CHARG_PAYMENT", "NUMERIC(15,2)"}
			
			, {"Z", "NUMERIC(5,2)"}
			, {"I", "NUMERIC(5,2)"}
			, {"BYUNION", "SMALLINT"}
			, {"ZINDEX", "NUMERIC(5,2)"}
			, {"IINDEX", "NUMERIC(5,2)"}
			
			, {"SUMM", "NUMERIC(15,2)"}
			, {"SUMMKF", "NUMERIC(15,2)"}

			, {"FORM_DATE", "NUMERIC(15)"}
			, {"FORM_USER", "VARCHAR(50)"}
			, {"FORM_KIND", "INTEGER"}
			, {"CREATOR", "VARCHAR(50)"}
			, {"TIMECREATION", "NUMERIC(15)"}
		
			, {"USEDVOL", "TN93"}
			, {"LOSSES", "TN93"}
			, {"LIMITZ", "TSMALL"}
			, {"METHOD", "TN10"}
			
			, {"FULLYIELD", "TN153"}
			, {"FULLBURN", "TN153"}
			, {"OP1", "TN10"}
			
			, {"EI_YIELD", "TINTEGER"}
			, {"EI_BURN", "TINTEGER"}

			, {"EI_USEDVOL", "TINTEGER"}
			, {"EI_LOSSES", "TINTEGER"}

			, {"EI_FULLYIELD", "TINTEGER"}
			, {"EI_FULLBURN", "TINTEGER"}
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
	
	/**
	 * Loads a full payment by id, including the factor (via resultSetToDetails) and the pollutant
	 * rows; returns null when no row matches.
	 */
	public Payment getPayment(long id) throws DaoException {
		try {
			// The select by key takes the id as its only parameter.
			PreparedStatement statement = prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return null;
				}
				Payment payment = resultSetToDetails(rs);
				payment.setPollutants(getPollutants(id));
				return payment;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	public List<PaymentPollutant> getPollutants(long id) throws DaoException {
		return getPollDao().getList(id);
	}
	
	/**
	 * Builds a filter from the params. Period is only applied when year is positive, and the code
	 * is bound as a parameter. For year 2020, period 2 and code "A1", the SQL ends in " where
	 * YEAR_=2020 and KV=2 and KODP=?". Rows come with factors but without pollutants.
	 */
	public List<Payment> getPaymentList(TaskParams params) throws DaoException {
		List<Payment> list = new ArrayList<>();
		try {
			String where = "";
			if (params.getYear() > 0) {
				where += " YEAR_=" + params.getYear();
				// A negative period means all periods of the year; 0 is still a real filter value.
				if (params.getPeriod() >= 0) {
					where += " and KV=" + params.getPeriod();
				}
			}
			if (params.getNuCode() != null) {
				if (where.length()>0) {
					where += " and";
				}
				where += " KODP=?";
			}
			// With no year and no code the whole table is returned.
			if (where.length() > 0) {
				where = " where " + where;
			}
			String query = getSelectAllSql() + where;
			PreparedStatement statement = prepareStatement(query);
			try {
				if (params.getNuCode() != null) {
					statement.setString(1, params.getNuCode());
				}
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					Payment payment = resultSetToDetails(rs);
					list.add(payment);
				}
				return list;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Returns only the short details (no factor, no pollutants) of the row for this year, quarter
	 * and code, or null; delete() uses it to find the id needed to remove pollutant rows.
	 */
	public Payment getPayment(int year, int period, String nuCode) throws DaoException {
		try {
			String where = " YEAR_=" + year;
			where += " and KV=" + period;
			where += " and KODP=?";
			where = " where " + where;
			String query = getSelectAllSql() + where;
			PreparedStatement statement = prepareStatement(query);
			try {
				statement.setString(1, nuCode);
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return null;
				}
				return resultSetToShortDetails(rs);
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Same lookup as the year/period/code variant, but returns full details with factor and
	 * pollutants; findOldObject relies on it to match imported records.
	 */
	public Payment getPayment(TaskParams params) throws DaoException {
		try {
			String where = " YEAR_=" + params.getYear();
			where += " and KV=" + params.getPeriod();
			where += " and KODP=?";
			where = " where " + where;
			String query = getSelectAllSql() + where;
			PreparedStatement statement = prepareStatement(query);
			try {
				statement.setString(1, params.getNuCode());
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return null;
				}
				Payment payment = resultSetToDetails(rs);
				payment.setPollutants(getPollutants(payment.getId()));
				return payment;
			} finally {
				statement.close();
			}
		} catch (ServiceLocatorException e) {
			throw new DaoException(e);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Factory hook for subclasses; resultSetToShortDetails casts the result to Flambeau7Payment,
	 * so any override must return that type or a subtype.
	 */
	protected Payment createPayment(long id) {
		return new Flambeau7Payment(id);
	}

	/**
	 * Adds the factor, looked up by the payment's code, year and region, on top of the short
	 * details.
	 */
	private Payment resultSetToDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {
		Payment payment = resultSetToShortDetails(rs);
		payment.setFactor(getFactorDAO().getFactor(payment.getNuCode(), payment.getYear(), payment.getRegion()));
		return payment;
	}
	
	protected Payment resultSetToShortDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {
		Flambeau7Payment payment = (Flambeau7Payment) createPayment(rs.getLong("ID"));
		payment.setNuCode(rs.getString("KODP"));
		payment.setYear(rs.getInt("YEAR_"));
		payment.setPeriod(rs.getInt("KV"));
		
		// MEASURE is a SMALLINT column read as a boolean.
		payment.setMeasure(rs.getBoolean("MEASURE"));
		payment.setZ(rs.getDouble("Z"));
		payment.setLastModidier(rs.getString("FORM_USER"));
		payment.setTimeChange(rs.getLong("FORM_DATE"));
		payment.setFormKind(rs.getInt("FORM_KIND"));
		payment.setCreator(rs.getString("CREATOR"));
		payment.setTimeCreation(rs.getLong("TIMECREATION"));
		return payment;
	}
	
	/**
	 * Removes the payment and its pollutants, commits, then sends a log entry with action code 1;
	 * on SQL failure the transaction is rolled back.
	 */
	public void remove(Payment p) throws DaoException {
		try {
			doRemove(p);
			commit();
			sendLog(log(Level.INFO, "Удаление платы за факела", p, 1));
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}
	
	/**
	 * Does nothing when no matching row exists; no commit or rollback is done here.
	 */
	public void delete(int year, int period, String nuCode) throws DaoException {
		Payment p = getPayment(year, period, nuCode);
		if (p != null) {
			try {
				doRemove(p);
			} catch (SQLException e) {
				throw new DaoException(e);
			} 
		}
	}

	/**
	 * The payment row is matched by year, quarter and code rather than by id, while pollutant rows
	 * are removed by the payment's id.
	 */
	private void doRemove(Payment p) throws SQLException, DaoException {
		PreparedStatement statement = prepareStatement("delete from " + getTableName() + " where YEAR_=? and KV=? and KODP=?");
		try {
			statement.setInt(1, p.getYear());
			statement.setInt(2, p.getPeriod());
			statement.setString(3, p.getNuCode());
			executeUpdate(statement);
			getPollDao().remove(p.getId());
		} finally {
			statement.close();
		}
	}

	/**
	 * A payment counts as new when flagged new or when its id is still 0. New ones get creator and
	 * creation time and are inserted, others get modifier and change time and are updated. Dirty
	 * state is reset before the commit, and a log entry with action code 6 follows.
	 */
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
			sendLog(log(Level.INFO, "Изменение платы за факела", p, 6));
		} catch (DaoException e) {
			// Rolls back and rethrows DaoException unchanged so callers see the original failure.
			rollback();
			throw e;
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	/**
	 * Rewrites the main row. Pollutant rows are replaced (delete then insert) only when the
	 * payment carries a pollutant list, so a null list leaves the stored rows as they are. The
	 * factor is always written, with an empty region.
	 */
	private void doUpdate(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getUpdateSql());
			try {
				setStatement(p, statement);
				executeUpdate(statement);
				if (p.getPollutants() != null) {
					getPollDao().remove(p.getId());
					getPollDao().insert(p.getPollutants(), p.getId());
				}
				getFactorDAO().update(p.getNuCode(), p.getYear(), "", p.getFactor());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		} 	
	}
	
	/**
	 * Assigns a generated id when the id is 0, then overwrites creator, modifier and both
	 * timestamps, so the change time equals the creation time. Pollutants are inserted
	 * unconditionally and the factor is written with an empty region.
	 */
	private void doInsert(Payment p) throws DaoException {
		try {
			PreparedStatement statement = prepareStatement(getInsSql());
			try {
				if (p.getId() == 0) {
					((PaymentDetails)p).setId(genId());
				}
				p.setCreator(getPrincipalName());
				p.setLastModidier(getPrincipalName());
				p.setTimeCreation(System.currentTimeMillis());
				p.setTimeChange(p.getTimeCreation());
				setStatement(p, statement);
				executeUpdate(statement);
				getPollDao().insert(p.getPollutants(), p.getId());
				getFactorDAO().update(p.getNuCode(), p.getYear(), "", p.getFactor());
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}		
	}
	
	/**
	 * Binds 31 column values in FIELDS order and then the id. Only year, quarter, code, measure,
	 * Z, total sum, the audit fields and the form kind carry data; all other columns are written
	 * as 0 or false.
	 */
	protected void setStatement(Payment ap, PreparedStatement statement) throws SQLException {
		int i=1;
		Flambeau7Payment p = (Flambeau7Payment) ap;
		statement.setInt(i++, p.getYear());
		statement.setInt(i++, p.getPeriod());
		statement.setString(i++, p.getNuCode());
		statement.setBoolean(i++, p.isMeasure());
		statement.setDouble(i++, 0d); // ignore
		statement.setDouble(i++, 0d); // ignore
		
		statement.setDouble(i++, p.getZ());
		statement.setDouble(i++, 0);

		statement.setBoolean(i++, false); // ignore
		statement.setDouble(i++, 0); // ignore
		statement.setDouble(i++, 0); // ignore

		statement.setDouble(i++, p.getSumAll());
		// SUMMKF is always stored as 0.
		statement.setDouble(i++, 0);

		statement.setLong(i++, p.getTimeChange());
		// Text is cut to 50 characters to fit the VARCHAR(50) columns.
		statement.setString(i++, truncate(p.getLastModifier(), 50));
		statement.setInt(i++, p.getFormKind());
		statement.setString(i++, truncate(p.getCreator(), 50));

		statement.setLong(i++, p.getTimeCreation());

		statement.setDouble(i++, 0); // ignore
		statement.setDouble(i++, 0);

		statement.setInt(i++, 0);
		statement.setInt(i++, 0);
		statement.setInt(i++, 0);
		for (int n = 0; n < 8; n++) statement.setInt(i++, 0); // FULLBURN, OP1 and the six EI columns of FIELDS

		addNext(ap, statement, i);
		statement.setLong(i++, p.getId());
	}
	
	/**
	 * Hook for subclasses to bind extra parameters after the 31 fixed ones; the base version adds
	 * none and returns the index unchanged.
	 */
	protected int addNext(Payment ap, PreparedStatement statement, int i) throws SQLException {
		return i;
	}
	
	private NatureUserController nuController;
	
	/**
	 * Looked up once through the service locator and cached per DAO instance.
	 */
	public NatureUserController getNatureUserController() throws ServiceLocatorException {
		if (nuController == null) {
			nuController = (NatureUserController) ServiceLocatorFactory.getLocator().getService(
					NatureUserController.class.getName());
		}
		return nuController;
	}
	
	
	
	private PaymentPoll7DAO pollDao;
	
	/**
	 * Created on first use via the overridable createPollDao, so subclasses can supply their own
	 * pollutant DAO.
	 */
	protected PaymentPoll7DAO getPollDao() {
		if (pollDao == null) {
			pollDao = createPollDao();
		}
		return pollDao;
	}
	
	protected PaymentPoll7DAO createPollDao() {
		return new PaymentPoll7DAO();
	}	
	
	private FactorDAO factorDao;

	private FactorDAO getFactorDAO() {
		if (factorDao == null) {
			factorDao = new FactorDAO();
		}
		return factorDao;
	}
	
	/**
	 * Only the "FlambeauPayment" tag is handled; any other tag raises UnknowObjectException.
	 */
	public AbstractObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		if (tag.equals("FlambeauPayment")) {
			return new FlambeauPaymentParser(handler, null);
		}
		throw new UnknowObjectException();
	}

	@Override
	public Object findOldObject(Object item) throws ImportException {
		if (item instanceof Payment) {
			Payment pl = (Payment) item;
			TaskParams params = new TaskParams(pl.getRegion(), pl.getYear(), pl.getPeriod(), pl.getNuCode());
			try {
				return getPayment(params);
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException();
	}

	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		if (data instanceof Flambeau7Payment) {
			Flambeau7Payment payment = (Flambeau7Payment) data;
			FlambeauPackage pkg = new FlambeauPackage(data.hashCode()+"", payment);
			String caption = "Расчет платы за сжигание ПНГ";
			if (payment.getPeriod() == 0) {
				caption += " за " + payment.getYear() + "г.";
			} else {
				caption += " за " + payment.getPeriod() + " квартал " + payment.getYear() + "г.";
			}
			pkg.setCaption(caption);
			return pkg;
		}
		throw new UnknowObjectException();
	}

	@Override
	public void importObject(ImportKind kind, Object data, ProgressListener listener) throws ImportException {
		if (data instanceof Payment) {
			Payment payment = (Payment) data;
			try {
				if (kind == ImportKind.DELETE) {
					doRemove(payment);
					getLogList().add(log(Level.INFO, "Импорт. Удаление платы за факела", payment, 1));
				} else if (kind == ImportKind.INSERT) {
					doInsert(payment);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка платы за факела", payment, 0));
				} else {
					doRemove(payment);
					doInsert(payment);
					getLogList().add(log(Level.INFO, "Импорт. Загрузка платы за факела", payment, 6));
				} 
				return;
			} catch (SQLException e) {
				throw new ImportException(e);
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException();
	}

	
	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
		List<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
		try {
			List<Payment> payments = getPaymentList(params);
			for (Payment payment : payments) {
				if (payment.getPollutants()==null) {
					try {
						payment.setPollutants(getPollutants(payment.getId()));
					} catch (DaoException e) {
						throw new WeldalinException(e);
					}
				
				}
				ChildPackage<?> pkg = getPackage(payment);
				list.add(pkg);
			}
			return list;
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}	

	/**
	 * Shared across all instances of the DAO.
	 */
	private static int count = 0;
	/**
	 * Uses the millisecond clock times 100 plus a counter that wraps back to 0 once it reaches 99,
	 * so ids generated in the same millisecond differ only by 0 to 98. For a clock reading of 1000
	 * the ids are 100000, 100001 and so on.
	 */
	public long genId() throws DaoException {
		if (count == 99) {
			count = 0;
		}
		return System.currentTimeMillis()*100 + (count++);
	}

	public RegionController getRegionController() throws ServiceLocatorException {
		if (regionController == null) {
			regionController = (RegionController) ServiceLocatorFactory.getLocator().getService(
					RegionController.class.getName());
		}
		return regionController;
	}
	
	private RegionController regionController;
	
	/**
	 * Builds a message from the year, the quarter when the period is positive, the code and, when
	 * found, the nature user's name. It also fills four parameters: table name, code, name and
	 * action. The name parameter stays null when the user cannot be found, and a locator failure
	 * is only printed.
	 */
	protected LogData log(Level level, String message, Payment payment, int action) {
		message += " за " + payment.getYear();
		if (payment.getPeriod() > 0) {
			message += " " + payment.getPeriod() + " кв.";
		}
			
		message += ", природользователь " + payment.getNuCode();
		Object[] params = new Object[4];
		params[0] = "tableName=" + getTableName();
		INatureUser nu = null;
		try {
			nu = getNatureUserController().findINatureUser(payment.getNuCode());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		params[1] = "nuCode=" + payment.getNuCode();
		if (nu != null) {
			params[2] = "nuName=" + nu.getName();
			message += " " + nu.getName();
		}
		params[3] = "action=" + action;
		return new LogData(level, message, params);
	}
	
	private List<LogData> logList;
	private List<LogData> getLogList () {
		if (logList == null) {
			logList = new ArrayList<LogData>();
		}
		return logList;
	}
	
	/**
	 * Sends the queued import log entries, then drops the list so the next import starts empty.
	 */
	public void sendLog() {
		sendLog(logList);
		logList = null;
	}	
	
	
	/*
	 * 
	 * Normativ and Kindoc
	 * 
	 */
	
	private PaymentNormDAO normDAO;
	private PaymentNormDAO getNormDAO() {
		if (normDAO == null) {
			normDAO = new PaymentNormDAO();
		}
		return normDAO;
	}

	/**
	 * Picks a normative document id by year range, checked from the lowest bound upward. For
	 * example, year 2015 fails the 2005 and 2013 checks and passes the 2017 one, giving
	 * 1020400110L. Years from 2022 on all share the last id.
	 */
	public long getNormDocID(int year) {
		long id;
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
		} else if (year < 2022) {
			id = 1020400113L;
		} else {
			id = 1031303501L;
		}
		return id;
	}
	
	public List<PaymentNormPollutant> getNormPollutants(int year) throws DaoException {
		return getNormPollutants(year, false);
	}
	
	/**
	 * Resolves the document id from the year first, then asks the norm DAO for that document's
	 * pollutants.
	 */
	public List<PaymentNormPollutant> getNormPollutants(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getList(id, year, fullList);
	}
	
	public Map<Integer, PaymentNormPollutant> getNormPollutantMap(int year) throws DaoException {
		return getNormPollutantMap(year, false);
	}

	public Map<Integer, PaymentNormPollutant> getNormPollutantMap(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getMap(id, year, fullList);
	}

	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(int year) throws DaoException {
		return getNormativMap(year, false);
	}

	public Map<NormPollKey, PaymentNormPollutant> getNormativMap(int year, boolean fullList) throws DaoException {
		long id = getNormDocID(year);
		return getNormDAO().getNormMap(id, year, fullList);
	}

	public List<PaymentNormPollutant> getNormPollutants() throws DaoException {
		return getNormDAO().getList();
	}
	
	public List<PaymentNormPollutant> getNormPollutants(boolean fullList) throws DaoException {
		return getNormDAO().getList(fullList);
	}
	
	/**
	 * Takes the document ids listed by KindDocDAO and resolves each through NmdDao, skipping any
	 * id that resolves to null.
	 */
	public List<NmdDetails> getNormDocs() throws DaoException {
		List<Long> ids = getKindDocDao().getList();
		ArrayList<NmdDetails> result = new ArrayList<NmdDetails>();
		for (Long id : ids) {
			NmdDetails nmd = getNmdDao().find(id);
			if (nmd!=null) {
				result.add(nmd);
			}
		}
		return result;
	}

	private KindDocDAO kindDocDao;
	private KindDocDAO getKindDocDao() {
		if (kindDocDao == null) {
			kindDocDao = new KindDocDAO();
		}
		return kindDocDao;
	}
	
	private NmdDao nmdDao;
	private NmdDao getNmdDao() {
		if (nmdDao == null) {
			nmdDao = new NmdDao();
		}
		return nmdDao;
	}
	

	
	/*
	 * Factor
	 * 
	 * 
	 */
	
	public Factor getFactor(String nuCode, int year, String region) throws DaoException {
		// Delegates to FactorDAO; unlike resultSetToDetails, the caller chooses the region.
		return getFactorDAO().getFactor(nuCode, year, region);
	}

	/**
	 * Deletes every payment row with this code in one statement. Only rows of this table are
	 * removed, and no commit is done here.
	 */
	public void delete(String nuCode) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement("delete from "+getTableName()+" where KODP=?");
			try {
				deleteStatement.setString(1, nuCode);
				executeUpdate(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Renames the code on all rows of this table. Any exception, including SQL errors, is wrapped
	 * in WeldalinException, and no commit is done here.
	 */
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			PreparedStatement statement = prepareStatement("update " + getTableName() + " set KODP=? where KODP=?");
			try {
				statement.setString(1, newCode);
				statement.setString(2, oldCode);
				executeUpdate(statement);
			} finally {
				statement.close();
			}
		} catch(Exception e) {
			throw new WeldalinException(e);
		}
	}
}
