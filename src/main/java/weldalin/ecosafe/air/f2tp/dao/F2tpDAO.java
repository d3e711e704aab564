/*
 * Stores form 2-tp (air) in the database as a stateless bean: one header row in F2TP and the
 * section 1..5 rows in F2TP_R1..F2TP_R5, all keyed by year, region and nature user code. Reads go
 * through select, which loads the header rows first and then each form's five sections. Writes go
 * through store, which deletes every row of the key and inserts the form anew, leaving commit or
 * rollback to the public caller. On top of these it sums forms for reports, filters them by
 * region, serves import and export packages, and dispatches report printing. Helper controllers
 * are looked up lazily and cached in fields, and import log entries build up in logList until
 * sendLog sends them.
 */
package weldalin.ecosafe.air.f2tp.dao;

import weldalin.common.INatureUser;
import weldalin.common.LogData;
import weldalin.common.NatureUser;
import weldalin.common.OktmoController;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.WeldalinException;
import weldalin.common.air.IPollutant;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.RPNOrganDAO;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ExportInfo;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportInfo;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.exchange.UnknowObjectException;
import weldalin.common.qualifiers.Oktmo;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.FormData;
import weldalin.common.view.FormDataImpl;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.air.f2tp.F2tpControllerLocal;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpPackage;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR1NatureUser;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR2NatureUser;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR3NatureUser;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;
import weldalin.ecosafe.air.f2tp.Ok29QuickRef;
import weldalin.ecosafe.air.f2tp.OkvedQuickRef;
import weldalin.ecosafe.air.f2tp.reports.Form2tpNuList;
import weldalin.ecosafe.air.f2tp.reports.Form2tpPrinter;
import weldalin.ecosafe.air.f2tp.reports.Form2tpR1Printer;
import weldalin.ecosafe.air.f2tp.reports.Form2tpR3Printer;
import weldalin.ecosafe.air.f2tp.reports.Table31Printer;
import weldalin.ecosafe.air.f2tp.reports.Table32Printer;
import weldalin.ecosafe.air.f2tp.xml.F2tpDataParser;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.util.xml.XMLReaderHandler;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

/**
 * Хранение форм 2-тп (воздух): заголовок формы в F2TP (ключ YEAR_, REG, NUCODE),
 * строки разделов 1..5 в F2TP_R1..F2TP_R5 с тем же ключом.
 * Регион формы по ОКТМО - код ОКТМО (как его передает форма).
 */
@Stateless
@Remote(weldalin.ecosafe.air.f2tp.F2tpController.class)
@Local(F2tpControllerLocal.class)
public class F2tpDAO extends AbstractDao implements F2tpControllerLocal {

	private static final long serialVersionUID = 1L;

	/**
	 * Three placeholders in key order. setKey binds year, region and nature user code at indexes
	 * 1..3 to match.
	 */
	private static final String KEY = " where YEAR_=? and REG=? and NUCODE=?";
	/**
	 * The position matters: readSections switches on the index (0 is section 1, 1 is section 2,
	 * and so on), so entries must not be reordered.
	 */
	private static final String[] SECTIONS = {"F2TP_R1", "F2TP_R2", "F2TP_R3", "F2TP_R4", "F2TP_R5"};

	/**
	 * Key columns of F2TP, which store binds as parameters 1..3 of the header insert.
	 */
	private static final String[][] PK_FIELDS = {
		{"YEAR_", "SMALLINT"},
		{"REG", "VARCHAR(18)"},
		{"NUCODE", "VARCHAR(20)"},
	};

	/**
	 * store binds these header columns as parameters 4..25 in exactly this order, and its truncate
	 * lengths follow the VARCHAR sizes here. Adding or moving a column needs matching changes in
	 * store and readHeader.
	 */
	private static final String[][] FIELDS = {
		{"NUM", "INTEGER"},
		{"VERSION_", "INTEGER"},
		{"CREATOR", "VARCHAR(50)"},
		{"TCREATE", "BIGINT"},
		{"MODIFIER", "VARCHAR(50)"},
		{"TCHANGE", "BIGINT"},
		{"RESP_POST", "VARCHAR(250)"},
		{"RESP_F", "VARCHAR(100)"},
		{"RESP_I", "VARCHAR(100)"},
		{"RESP_O", "VARCHAR(100)"},
		{"PHONE", "VARCHAR(50)"},
		{"EMAIL", "VARCHAR(100)"},
		{"BDATE", "DATE"},
		{"EDATE", "DATE"},
		{"BYOKTMO", "SMALLINT"},
		{"OKTMO", "VARCHAR(11)"},
		{"RPN", "VARCHAR(20)"},
		{"ONVREPORT", "SMALLINT"},
		{"SOURCE_", "SMALLINT"},
		{"BOSS", "SMALLINT"},
		{"ATTORNEY", "VARCHAR(250)"},
		{"ATTORNEYID", "VARCHAR(50)"},
	};

	private NatureUserController natureUserController;
	private RegionController regionController;
	private PollutantsController pollutantsController;
	private OktmoController oktmoController;
	private RPNOrganDAO rpnOrganDAO;
	/**
	 * Import log entries collected by importObject. The list is created on first use and dropped
	 * by sendLog.
	 */
	private List<LogData> logList;

	@Override
	protected String getTableName() {
		return "F2TP";
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	/**
	 * Only the message of a lookup failure is kept; the original exception is not chained.
	 */
	private Object service(String name) throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(name);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	/**
	 * Looked up on the first call and cached for later calls on this bean, like the other helper
	 * getters below.
	 */
	public NatureUserController getNatureUserController() throws WeldalinException {
		if (natureUserController == null)
			natureUserController = (NatureUserController) service(NatureUserController.class.getName());
		return natureUserController;
	}

	public RegionController getRegionController() throws WeldalinException {
		if (regionController == null)
			regionController = (RegionController) service(RegionController.class.getName());
		return regionController;
	}

	public PollutantsController getPollutantsController() throws WeldalinException {
		if (pollutantsController == null)
			pollutantsController = (PollutantsController) service(PollutantsController.class.getName());
		return pollutantsController;
	}

	public OktmoController getOktmoController() throws WeldalinException {
		if (oktmoController == null)
			oktmoController = (OktmoController) service(OktmoController.class.getName());
		return oktmoController;
	}

	/**
	 * Unlike the other helpers, this DAO is created directly rather than found through the service
	 * locator.
	 */
	public RPNOrganDAO getRPNOrganController() {
		if (rpnOrganDAO == null)
			rpnOrganDAO = new RPNOrganDAO();
		return rpnOrganDAO;
	}

	// ------------------------------------------------------------------ чтение

	private static Double dbl(ResultSet rs, String name) throws SQLException {
		// getDouble returns 0 for SQL NULL, so wasNull is checked to give null instead. dbl and
		// integer keep an empty cell distinct from a stored zero.
		double v = rs.getDouble(name);
		return rs.wasNull() ? null : v;
	}

	private static Integer integer(ResultSet rs, String name) throws SQLException {
		int v = rs.getInt(name);
		return rs.wasNull() ? null : v;
	}

	private static void setKey(PreparedStatement st, int year, String region, String nuCode) throws SQLException {
		st.setInt(1, year);
		st.setString(2, region);
		st.setString(3, nuCode);
	}

	/**
	 * Форма из БД (year, region, nuCode) или null, если ее нет
	 */
	public F2tpDetails load(int year, String region, String nuCode) throws DaoException {
		// The condition is the full key. The first match is returned, or null when no row exists.
		List<F2tpDetails> list = select(" where YEAR_=? and REG=? and NUCODE=?", year, region, nuCode);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Формы по условию where с параметрами params (Integer или String)
	 */
	private List<F2tpDetails> select(String where, Object... params) throws DaoException {
		List<F2tpDetails> list = new ArrayList<F2tpDetails>();
		try {
			// Every query is ordered by region and nature user code.
			PreparedStatement st = prepareStatement(getSelectAllSql() + where + " order by REG, NUCODE");
			try {
				for (int i = 0; i < params.length; i++) {
					// Parameters must be Integer or String; anything else is cast to String and
					// throws ClassCastException.
					if (params[i] instanceof Integer)
						st.setInt(i + 1, (Integer) params[i]);
					else
						st.setString(i + 1, (String) params[i]);
				}
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next())
						list.add(readHeader(rs));
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
			// Sections are read only after the header result set and statement are closed, and
			// each form then costs five more queries.
			for (F2tpDetails f : list)
				readSections(f);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	private F2tpDetails readHeader(ResultSet rs) throws SQLException {
		// The key columns go into the constructor, and the remaining header columns are set one by
		// one.
		F2tpDetails f = new F2tpDetails(rs.getInt("YEAR_"), rs.getString("REG"), rs.getString("NUCODE"));
		f.resetNew();
		f.setNumber(rs.getInt("NUM"));
		f.setVersion(integer(rs, "VERSION_"));
		f.setCreator(rs.getString("CREATOR"));
		long t = rs.getLong("TCREATE");
		// TCREATE and TCHANGE use the wasNull check, so an empty time stays null rather than
		// becoming 0.
		f.setTimeCreation(rs.wasNull() ? null : t);
		f.setLastModifier(rs.getString("MODIFIER"));
		t = rs.getLong("TCHANGE");
		f.setTimeChange(rs.wasNull() ? null : t);
		f.setResponsible_post(rs.getString("RESP_POST"));
		f.setResponsible_F(rs.getString("RESP_F"));
		f.setResponsible_I(rs.getString("RESP_I"));
		f.setResponsible_O(rs.getString("RESP_O"));
		f.setPhone(rs.getString("PHONE"));
		f.setEMail(rs.getString("EMAIL"));
		if (rs.getDate("BDATE") != null)
			f.setBeginInterval(new java.util.Date(rs.getDate("BDATE").getTime()));
		if (rs.getDate("EDATE") != null)
			f.setEndInterval(new java.util.Date(rs.getDate("EDATE").getTime()));
		// Flag columns hold 1 for true. A 0, any other value, or NULL (read as 0) gives false.
		f.setByOktmo(rs.getInt("BYOKTMO") == 1);
		String oktmo = rs.getString("OKTMO");
		if (oktmo != null && oktmo.length() > 0) {
			// A failing OKTMO or RPN lookup does not stop loading. It is logged as a warning and
			// the form is returned without that reference.
			try {
				f.setOktmo(getOktmoController().find(oktmo));
			} catch (Exception e) {
				getLogger().log(Level.WARNING, e.getMessage());
			}
		}
		String rpn = rs.getString("RPN");
		if (rpn != null && rpn.length() > 0) {
			try {
				f.setRpn(getRPNOrganController().getRpnOrgan(rpn));
			} catch (Exception e) {
				getLogger().log(Level.WARNING, e.getMessage());
			}
		}
		f.setObjectONVreport(rs.getInt("ONVREPORT") == 1);
		f.setF2tpSource(rs.getInt("SOURCE_"));
		f.setBoss(rs.getInt("BOSS") == 1);
		f.setAttorneyDetails(rs.getString("ATTORNEY"));
		f.setAttorneyId(rs.getString("ATTORNEYID"));
		return f;
	}

	private void readSections(F2tpDetails f) throws SQLException, DaoException {
		List<F2tpR1Details> r1 = new ArrayList<F2tpR1Details>();
		List<F2tpR2Details> r2 = new ArrayList<F2tpR2Details>();
		List<F2tpR3Details> r3 = new ArrayList<F2tpR3Details>();
		List<F2tpR4Details> r4 = new ArrayList<F2tpR4Details>();
		List<F2tpR5Details> r5 = new ArrayList<F2tpR5Details>();
		for (int s = 0; s < SECTIONS.length; s++) {
			PreparedStatement st = prepareStatement("select * from " + SECTIONS[s] + KEY + " order by "
					+ (s == 1 ? "STRNUM, POLLCODE" : "ROWCODE"));
			try {
				setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next()) {
						switch (s) {
						case 0:
							r1.add(new F2tpR1Details(rs.getInt("ROWCODE"), dbl(rs, "C2"), dbl(rs, "C3"), dbl(rs, "C4"),
									dbl(rs, "C5"), dbl(rs, "C6"), dbl(rs, "C9"), dbl(rs, "C10")));
							break;
						case 1:
							F2tpR2Details d2 = new F2tpR2Details(rs.getInt("POLLCODE"), rs.getString("POLLNAME"),
									dbl(rs, "C2"), dbl(rs, "C4"), dbl(rs, "C5"));
							d2.setC62(dbl(rs, "C62"));
							d2.setC63(dbl(rs, "C63"));
							d2.setC64(dbl(rs, "C64"));
							d2.setC65(dbl(rs, "C65"));
							d2.setC66(dbl(rs, "C66"));
							d2.setHard(rs.getInt("HARD") == 1);
							d2.setStat(rs.getInt("STAT") == 1);
							d2.setLos(rs.getInt("LOS") == 1);
							d2.setkOp(rs.getInt("KOP"));
							r2.add(d2);
							break;
						case 2:
							r3.add(new F2tpR3Details(rs.getInt("ROWCODE"), integer(rs, "C1"), integer(rs, "C2"),
									dbl(rs, "C3"), dbl(rs, "C4")));
							break;
						case 3:
							F2tpR4Details d4 = new F2tpR4Details(rs.getInt("ROWCODE"), rs.getString("CB"), rs.getString("CC"),
									integer(rs, "C1"), integer(rs, "C2"), dbl(rs, "C3"), dbl(rs, "C4"), dbl(rs, "C5"),
									dbl(rs, "C6"));
							r4.add(d4);
							break;
						default:
							r5.add(new F2tpR5Details(rs.getInt("ROWCODE"), dbl(rs, "C3"), dbl(rs, "C4")));
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		}
		f.setR1List(r1);
		f.setR2List(r2);
		f.setR3List(r3);
		f.setR4List(r4);
		f.setR5List(r5);
		// resetDirty runs after all setters, so the freshly read form starts with no pending
		// changes.
		f.setBaseLoad(true);
		f.setFullLoad(true);
		f.resetDirty();
	}

	public F2tpDetails findForm2tp(int year, String region, String nuCode) throws WeldalinException {
		try {
			return load(year, region, nuCode);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Форма из БД или новая пустая форма природопользователя nuCode
	 */
	public F2tpDetails getForm2tp(int year, String region, String nuCode) throws WeldalinException {
		// A missing form is replaced by a new one with default rows in sections 1, 2, 3 and 5 and
		// an empty section 4. It is not saved here.
		F2tpDetails f = findForm2tp(year, region, nuCode);
		if (f == null) {
			f = new F2tpDetails(year, region, nuCode);
			f.setR1List(F2tpR1Details.createF2tpR1List());
			f.setR2List(F2tpR2Details.createF2tpR2List());
			f.setR3List(F2tpR3Details.createF2tpR3List());
			f.setR4List(new ArrayList<F2tpR4Details>());
			f.setR5List(F2tpR5Details.createF2tpR5List());
			f.setF2tpSource(F2tpDetails.SOURCE_FORM);
		}
		// The nature user is attached to stored and new forms alike, but only for a non-empty
		// code.
		if (nuCode != null && nuCode.length() > 0)
			f.setNatureUser(getNatureUserController().findNatureUser(nuCode));
		return f;
	}

	/**
	 * Формы природопользователя nuCode в регионах regions (коды регионов)
	 */
	public List<F2tpDetails> getForm2tp(int year, String[] regions, String nuCode) throws WeldalinException {
		List<F2tpDetails> list = new ArrayList<F2tpDetails>();
		try {
			// The region filter runs in memory and includes subordinate regions whose codes start
			// with a requested code.
			for (F2tpDetails f : select(" where YEAR_=? and NUCODE=?", year, nuCode)) {
				if (inRegions(f.getRegion(), regions, true))
					list.add(f);
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	/**
	 * Matches when the list is null or empty, when any entry is null or empty, when region equals
	 * an entry, or, with childs, when region starts with an entry. For example, region 4512 and
	 * entry 45 match only with childs true. region itself must not be null.
	 */
	private static boolean inRegions(String region, String[] regions, boolean childs) {
		if (regions == null || regions.length == 0)
			return true;
		for (String r : regions) {
			if (r == null || r.length() == 0 || region.equals(r) || (childs && region.startsWith(r)))
				return true;
		}
		return false;
	}

	/**
	 * Формы всех природопользователей выбранных регионов
	 */
	public List<F2tpDetails> getForm2tp(int year, RegionsList regions) throws WeldalinException {
		try {
			return selectByRegions(year, regions);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	private List<F2tpDetails> selectByRegions(int year, RegionsList regions) throws DaoException {
		List<F2tpDetails> list = new ArrayList<F2tpDetails>();
		// All forms of the year, with their sections, are loaded and filtered in memory. The
		// length check comes first because inRegions alone would accept every region for an empty
		// array.
		for (F2tpDetails f : select(" where YEAR_=?", year)) {
			// без списка - все регионы; пустой список регионов не выбирает ни одной формы
			if (regions == null || (regions.getRegions().length > 0
					&& inRegions(f.getRegion(), regions.getRegions(), regions.isIncludingChild())))
				list.add(f);
		}
		return list;
	}

	// ------------------------------------------------------------------ запись

	public void delete(int year, String region, String nuCode) throws WeldalinException {
		try {
			// Section rows and the header are removed in one transaction, and any failure rolls
			// back both.
			deleteRows(year, region, nuCode, true);
			commit();
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	/**
	 * Section tables are cleared before the header, and header false keeps the F2TP row.
	 */
	private void deleteRows(int year, String region, String nuCode, boolean header) throws SQLException, DaoException {
		for (String table : SECTIONS) {
			PreparedStatement st = prepareStatement("delete from " + table + KEY);
			try {
				setKey(st, year, region, nuCode);
				executeUpdate(st);
			} finally {
				st.close();
			}
		}
		if (header) {
			PreparedStatement st = prepareStatement("delete from " + getTableName() + KEY);
			try {
				setKey(st, year, region, nuCode);
				executeUpdate(st);
			} finally {
				st.close();
			}
		}
	}

	public void delete(F2tpDetails f2tp) throws WeldalinException {
		delete(f2tp.getYear(), f2tp.getRegion(), f2tp.getNuCode());
	}

	/**
	 * Сохраняет форму целиком: заголовок и строки всех разделов
	 */
	public void update(F2tpDetails f2tp) throws WeldalinException {
		try {
			// resetNew and resetDirty run only after commit succeeds. On failure the transaction
			// is rolled back and they are skipped.
			store(f2tp);
			commit();
			f2tp.resetNew();
			f2tp.resetDirty();
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	private void store(F2tpDetails f) throws SQLException, DaoException {
		// Region and nature user code are required because they form the key; year is a primitive
		// and always present.
		if (f.getRegion() == null || f.getNuCode() == null)
			throw new DaoException("Не заданы регион или предприятие формы 2-тп");
		// The stored form, if any, supplies the version, creator and creation time. Loading it
		// also reads its five sections.
		F2tpDetails old = load(f.getYear(), f.getRegion(), f.getNuCode());
		long now = System.currentTimeMillis();
		if (old == null) {
			f.setVersion(1);
			f.setCreator(getPrincipalName());
			f.setTimeCreation(now);
		} else {
			// Each save raises the version by one: a stored version 3 gives 4, a stored form with
			// no version gives 1, and a new form starts at 1.
			f.setVersion((old.getVersion() == null ? 0 : old.getVersion()) + 1);
			f.setCreator(old.getCreator());
			f.setTimeCreation(old.getTimeCreation());
		}
		f.setLastModifier(getPrincipalName());
		f.setTimeChange(now);
		// Saving replaces the form, because every old row of the key is deleted before the header
		// and sections are inserted. Nothing is committed here; update and importData commit.
		deleteRows(f.getYear(), f.getRegion(), f.getNuCode(), true);

		PreparedStatement st = prepareStatement(getInsertSql());
		try {
			setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
			// NUM comes from the form, while version and the audit fields were set just above.
			st.setInt(4, f.getNumber());
			setInteger(st, 5, f.getVersion());
			// The lengths passed to truncate match the VARCHAR sizes in FIELDS.
			st.setString(6, truncate(f.getCreator(), 50));
			setLong(st, 7, f.getTimeCreation());
			st.setString(8, truncate(f.getLastModifier(), 50));
			setLong(st, 9, f.getTimeChange());
			st.setString(10, truncate(f.getResponsible_post(), 250));
			st.setString(11, truncate(f.getResponsible_F(), 100));
			st.setString(12, truncate(f.getResponsible_I(), 100));
			st.setString(13, truncate(f.getResponsible_O(), 100));
			st.setString(14, truncate(f.getPhone(), 50));
			st.setString(15, truncate(f.getEMail(), 100));
			setDate(st, 16, f.getBeginInterval());
			setDate(st, 17, f.getEndInterval());
			st.setInt(18, f.isByOktmo() ? 1 : 0);
			// Only the codes of the OKTMO entry and the RPN organ are stored, and readHeader looks
			// both up again on load.
			st.setString(19, f.getOktmo() != null ? f.getOktmo().getCode() : null);
			st.setString(20, f.getRpn() != null ? f.getRpn().getCode() : null);
			st.setInt(21, f.isObjectONVreport() ? 1 : 0);
			st.setInt(22, f.getF2tpSource());
			st.setInt(23, f.isBoss() ? 1 : 0);
			st.setString(24, truncate(f.getAttorneyDetails(), 250));
			st.setString(25, truncate(f.getAttorneyId(), 50));
			executeUpdate(st);
		} finally {
			st.close();
		}

		st = prepareStatement("insert into F2TP_R1 (YEAR_, REG, NUCODE, ROWCODE, C2, C3, C4, C5, C6, C9, C10)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)");
		try {
			for (F2tpR1Details r : f.getR1List()) {
				// Empty slots in the section 1 array are skipped, as in sections 3 and 5.
				if (r == null)
					continue;
				setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
				st.setInt(4, r.getRowCode());
				setDouble(st, 5, r.getC2());
				setDouble(st, 6, r.getC3());
				setDouble(st, 7, r.getC4());
				setDouble(st, 8, r.getC5());
				setDouble(st, 9, r.getC6());
				setDouble(st, 10, r.getC9());
				setDouble(st, 11, r.getC10());
				executeUpdate(st);
			}
		} finally {
			st.close();
		}

		// A form with no section 2 list writes no pollutant rows. Entries inside the list are not
		// null-checked.
		if (f.getR2List() != null) {
			st = prepareStatement("insert into F2TP_R2 (YEAR_, REG, NUCODE, POLLCODE, POLLNAME, STRNUM, C2, C4, C5,"
					+ " C62, C63, C64, C65, C66, HARD, STAT, LOS, KOP) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			try {
				int n = 0;
				for (F2tpR2Details r : f.getR2List()) {
					setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
					st.setInt(4, r.getPollCode());
					st.setString(5, truncate(r.getPollName(), 250));
					// STRNUM records the list position from 0, which readSections uses to restore
					// the order.
					st.setInt(6, n++);
					setDouble(st, 7, r.getC2());
					setDouble(st, 8, r.getC4());
					setDouble(st, 9, r.getC5());
					setDouble(st, 10, r.getC62());
					setDouble(st, 11, r.getC63());
					setDouble(st, 12, r.getC64());
					setDouble(st, 13, r.getC65());
					setDouble(st, 14, r.getC66());
					st.setInt(15, r.isHard() ? 1 : 0);
					st.setInt(16, r.isStat() ? 1 : 0);
					st.setInt(17, r.isLos() ? 1 : 0);
					st.setInt(18, r.getkOp());
					executeUpdate(st);
				}
			} finally {
				st.close();
			}
		}

		st = prepareStatement("insert into F2TP_R3 (YEAR_, REG, NUCODE, ROWCODE, C1, C2, C3, C4) values (?,?,?,?,?,?,?,?)");
		try {
			for (F2tpR3Details r : f.getR3List()) {
				if (r == null)
					continue;
				setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
				st.setInt(4, r.getRowCode());
				setInteger(st, 5, r.getC1());
				setInteger(st, 6, r.getC2());
				setDouble(st, 7, r.getC3());
				setDouble(st, 8, r.getC4());
				executeUpdate(st);
			}
		} finally {
			st.close();
		}

		st = prepareStatement("insert into F2TP_R4 (YEAR_, REG, NUCODE, ROWCODE, CB, CC, C1, C2, C3, C4, C5, C6)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			int n = 0;
			for (F2tpR4Details r : f.getR4List()) {
				setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
				// строки раздела 4 без номера нумеруются по порядку
				st.setInt(4, r.getRowCode() > 0 ? r.getRowCode() : F2tpR4Details.NUM_FIRST_ROW + n);
				// n counts every row, numbered or not, so an unnumbered third row gets
				// NUM_FIRST_ROW + 2 even when the rows before it had their own numbers.
				n++;
				st.setString(5, truncate(r.getCb(), 250));
				st.setString(6, truncate(r.getCc(), 250));
				setInteger(st, 7, r.getC1());
				setInteger(st, 8, r.getC2());
				setDouble(st, 9, r.getC3());
				setDouble(st, 10, r.getC4());
				setDouble(st, 11, r.getC5());
				setDouble(st, 12, r.getC6());
				executeUpdate(st);
			}
		} finally {
			st.close();
		}

		st = prepareStatement("insert into F2TP_R5 (YEAR_, REG, NUCODE, ROWCODE, C3, C4) values (?,?,?,?,?,?)");
		try {
			for (F2tpR5Details r : f.getR5List()) {
				if (r == null)
					continue;
				setKey(st, f.getYear(), f.getRegion(), f.getNuCode());
				st.setInt(4, r.getRowCode());
				setDouble(st, 5, r.getC3());
				setDouble(st, 6, r.getC4());
				executeUpdate(st);
			}
		} finally {
			st.close();
		}
	}

	/**
	 * Null values become SQL NULL of the matching type, which dbl and integer read back as null.
	 * setInteger, setLong and setDate follow the same rule.
	 */
	private static void setDouble(PreparedStatement st, int i, Double v) throws SQLException {
		if (v == null)
			st.setNull(i, Types.DOUBLE);
		else
			st.setDouble(i, v);
	}

	private static void setInteger(PreparedStatement st, int i, Integer v) throws SQLException {
		if (v == null)
			st.setNull(i, Types.INTEGER);
		else
			st.setInt(i, v);
	}

	private static void setLong(PreparedStatement st, int i, Long v) throws SQLException {
		if (v == null)
			st.setNull(i, Types.BIGINT);
		else
			st.setLong(i, v);
	}

	/**
	 * Only the millisecond time is passed on, wrapped in java.sql.Date for the DATE column.
	 */
	private static void setDate(PreparedStatement st, int i, java.util.Date v) throws SQLException {
		if (v == null)
			st.setNull(i, Types.DATE);
		else
			st.setDate(i, new java.sql.Date(v.getTime()));
	}

	// ------------------------------------------------------------------ сводные данные

	private static F2tpDetails emptyForm(int year, RegionsList regions) {
		// Sections 1, 3 and 5 start with their default rows and sections 2 and 4 as empty lists,
		// and the source is set to SOURCE_SUM.
		F2tpDetails sum = new F2tpDetails(year, regions);
		sum.setR1List(F2tpR1Details.createF2tpR1List());
		sum.setR2List(new ArrayList<F2tpR2Details>());
		sum.setR3List(F2tpR3Details.createF2tpR3List());
		sum.setR4List(new ArrayList<F2tpR4Details>());
		sum.setR5List(F2tpR5Details.createF2tpR5List());
		sum.setF2tpSource(F2tpDetails.SOURCE_SUM);
		return sum;
	}

	/**
	 * Сумма форм всех природопользователей выбранных регионов
	 */
	public F2tpDetails getSumByRegion(int year, RegionsList regions) throws DaoException {
		F2tpDetails sum = emptyForm(year, regions);
		// Each selected form is added into the empty sum with addForm, so the result covers
		// exactly the forms selectByRegions returns.
		for (F2tpDetails f : selectByRegions(year, regions))
			sum.addForm(f);
		return sum;
	}

	public List<F2tpR1Details> getSumByRegionR1(int year, RegionsList regions) throws DaoException {
		// Sections 1, 3 and 5 are arrays, which Arrays.asList wraps in a fixed-size list backed by
		// the array. Sections 2 and 4 are already lists and are returned as the sum holds them.
		return java.util.Arrays.asList(getSumByRegion(year, regions).getR1List());
	}

	public List<F2tpR2Details> getSumByRegionR2(int year, RegionsList regions) throws DaoException {
		return getSumByRegion(year, regions).getR2List();
	}

	public List<F2tpR3Details> getSumByRegionR3(int year, RegionsList regions) throws DaoException {
		return java.util.Arrays.asList(getSumByRegion(year, regions).getR3List());
	}

	public List<F2tpR4Details> getSumByRegionR4(int year, RegionsList regions) throws DaoException {
		return getSumByRegion(year, regions).getR4List();
	}

	public List<F2tpR5Details> getSumByRegionR5(int year, RegionsList regions) throws DaoException {
		return java.util.Arrays.asList(getSumByRegion(year, regions).getR5List());
	}

	public List<F2tpR1NatureUser> getR1NuList(int year, RegionsList regions) throws DaoException {
		List<F2tpR1NatureUser> list = new ArrayList<F2tpR1NatureUser>();
		// One entry per section 1 row of every selected form, tagged with that form's nature user
		// code and region.
		for (F2tpDetails f : selectByRegions(year, regions)) {
			for (F2tpR1Details r : f.getR1List())
				list.add(r1NatureUser(r, f));
		}
		return list;
	}

	private static F2tpR1NatureUser r1NatureUser(F2tpR1Details r, F2tpDetails f) {
		return new F2tpR1NatureUser(r.getRowCode(), r.getC2(), r.getC3(), r.getC4(), r.getC5(), r.getC6(),
				r.getC9(), r.getC10(), f.getNuCode(), f.getRegion());
	}

	public List<F2tpR2NatureUser> getR2NuList(int year, RegionsList regions) throws DaoException {
		List<F2tpR2NatureUser> list = new ArrayList<F2tpR2NatureUser>();
		for (F2tpDetails f : selectByRegions(year, regions)) {
			for (F2tpR2Details r : f.getR2List())
				list.add(new F2tpR2NatureUser(r.getPollCode(), r.getC2(), r.getC4(), r.getC5(), f.getNuCode(),
						f.getRegion()));
		}
		return list;
	}

	/**
	 * Строка 101 (всего) форм выбранных регионов
	 */
	public List<F2tpR1NatureUser> getR1_101List(int year, RegionsList regions) throws DaoException {
		return getR1_101List(year, regions, null);
	}

	/**
	 * Строка 101 форм выбранных регионов; nuCode - только этого природопользователя и его подразделений
	 */
	public List<F2tpR1NatureUser> getR1_101List(int year, RegionsList regions, String nuCode) throws DaoException {
		List<F2tpR1NatureUser> list = new ArrayList<F2tpR1NatureUser>();
		for (F2tpDetails f : selectByRegions(year, regions)) {
			// The nature user code is matched as a prefix, so 123 also selects forms with codes
			// such as 12301, and null selects every form. Only the row NUM_FIRST_ROW is taken from
			// each form.
			if (nuCode == null || f.getNuCode().startsWith(nuCode))
				list.add(r1NatureUser(f.getR1Details(F2tpR1Details.NUM_FIRST_ROW), f));
		}
		return list;
	}

	public List<F2tpR3NatureUser> getR3NuList(int year, RegionsList regions) throws DaoException {
		List<F2tpR3NatureUser> list = new ArrayList<F2tpR3NatureUser>();
		for (F2tpDetails f : selectByRegions(year, regions)) {
			for (F2tpR3Details r : f.getR3List())
				list.add(new F2tpR3NatureUser(r.getRowCode(), r.getC1(), r.getC2(), r.getC3(), r.getC4(),
						f.getNuCode(), f.getRegion()));
		}
		return list;
	}

	/**
	 * Выброс веществ раздела 2 формы по классам опасности (класс - сумма графы 2)
	 */
	public Map<Integer, Double> getEmissionByClass(int year, String regCode, String nuCode) throws DaoException {
		Map<Integer, Double> map = new TreeMap<Integer, Double>();
		F2tpDetails f = load(year, regCode, nuCode);
		if (f != null) {
			for (F2tpR2Details r : f.getR2List()) {
				// C2 is summed per kOp class, with empty cells counted as 0. For example, rows (2,
				// 1.5), (2, empty) and (3, 0.4) give {2=1.5, 3=0.4}. The TreeMap keeps classes in
				// ascending order, and a missing form gives an empty map.
				Double v = map.get(r.getkOp());
				map.put(r.getkOp(), (v == null ? 0 : v) + (r.getC2() == null ? 0 : r.getC2()));
			}
		}
		return map;
	}

	/**
	 * Разрешенный выброс природопользователя за год (по разрешениям), 0 если разрешений нет
	 */
	public double getPermEmission(int year, String regCode, String nuCode) throws DaoException {
		try {
			PermissionController pc = (PermissionController) service(PermissionController.class.getName());
			// The permission controller is looked up on every call, and its WeldalinException is
			// rewrapped as DaoException.
			return pc.getPermEmission(new TaskParams(regCode, year, 0, nuCode));
		} catch (WeldalinException e) {
			throw new DaoException(e);
		}
	}

	public int getFormNumber(int year, String regCode, String nuCode) throws DaoException {
		F2tpDetails f = load(year, regCode, nuCode);
		// Returns 0 when the form does not exist.
		return f == null ? 0 : f.getNumber();
	}

	/**
	 * Годы, за которые есть формы природопользователя nuCode в регионах regions
	 * (childs - с подчиненными регионами)
	 */
	public int[] getYears(String nuCode, String[] regions, boolean childs) throws DaoException {
		TreeSet<Integer> years = new TreeSet<Integer>();
		try {
			// The query returns year and region pairs, and regions are filtered afterwards because
			// inRegions handles prefixes and null lists.
			PreparedStatement st = prepareStatement("select distinct YEAR_, REG from " + getTableName()
					+ (nuCode != null ? " where NUCODE=?" : ""));
			try {
				if (nuCode != null)
					st.setString(1, nuCode);
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next()) {
						if (inRegions(rs.getString("REG"), regions, childs))
							years.add(rs.getInt("YEAR_"));
					}
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// The TreeSet removes years repeated across regions and sorts them, so the array is
		// ascending.
		int[] result = new int[years.size()];
		int i = 0;
		for (Integer y : years)
			result[i++] = y;
		return result;
	}

	public int[] getYears() throws DaoException {
		// With no nature user and no regions, this returns every year that has any form.
		return getYears(null, null, true);
	}

	/**
	 * Наличие форм у природопользователей регионов: mask 0 - все, 1 - сдавшие форму, 2 - не сдавшие
	 */
	public List<FormData> getFormPresence(int year, String[] regions, int mask) throws DaoException {
		List<FormData> list = new ArrayList<FormData>();
		try {
			TreeSet<String> codes = new TreeSet<String>();
			// Collects the codes of nature users that have a form in the selected regions,
			// including subordinate ones.
			for (F2tpDetails f : select(" where YEAR_=?", year)) {
				if (inRegions(f.getRegion(), regions, true))
					codes.add(f.getNuCode());
			}
			for (INatureUser nu : getNatureUserController().getNatureUserByAll(regions, true, null)) {
				boolean exists = codes.contains(nu.getId());
				// mask values other than 0, 1 and 2 select nobody and give an empty list.
				if (mask == 0 || (mask == 1 && exists) || (mask == 2 && !exists))
					list.add(new FormDataImpl(nu, Boolean.valueOf(exists)));
			}
		} catch (WeldalinException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Коды природопользователей, в разделе 2 форм которых есть вещество code
	 */
	public List<String> getNuByPoll(int year, int code, String regId) throws DaoException {
		List<String> list = new ArrayList<String>();
		try {
			PreparedStatement st = prepareStatement("select distinct NUCODE from F2TP_R2 where YEAR_=? and POLLCODE=?"
					+ " and REG starting with ? order by NUCODE");
			try {
				st.setInt(1, year);
				st.setInt(2, code);
				// A null regId becomes an empty prefix, which selects every region.
				st.setString(3, regId == null ? "" : regId);
				ResultSet rs = executeQuery(st);
				try {
					while (rs.next())
						list.add(rs.getString(1));
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}

	/**
	 * Вещества справочника, которые выбираются во второй раздел формы
	 */
	public List<Pollutant> getF2tpPollutantList() {
		List<Pollutant> list = new ArrayList<Pollutant>();
		try {
			// Only entries of class Pollutant are kept. A lookup failure is logged, and the list
			// collected so far is returned instead of an exception.
			for (IPollutant p : getPollutantsController().getPollutants()) {
				if (p instanceof Pollutant)
					list.add((Pollutant) p);
			}
		} catch (WeldalinException e) {
			getLogger().log(Level.WARNING, e.getMessage());
		}
		return list;
	}

	public List<OkvedQuickRef> getOkvedRef() throws DaoException {
		return new OkvedQuickDAO().getList();
	}

	public List<Ok29QuickRef> getOk29Ref() throws DaoException {
		return new Ok29QuickDAO().getList();
	}

	// ------------------------------------------------------------------ природопользователь

	public void changeNuCode(String nuCode, String newNuCode) throws WeldalinException {
		try {
			// All six tables change in one transaction, so either every table gets the new code
			// or, after rollback, none does.
			for (String table : new String[] {"F2TP", "F2TP_R1", "F2TP_R2", "F2TP_R3", "F2TP_R4", "F2TP_R5"}) {
				PreparedStatement st = prepareStatement("update " + table + " set NUCODE=? where NUCODE=?");
				try {
					st.setString(1, newNuCode);
					st.setString(2, nuCode);
					executeUpdate(st);
				} finally {
					st.close();
				}
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	public void deleteNatureUser(String nuCode) throws WeldalinException {
		try {
			// Section rows are deleted before the header rows, in the same order as deleteRows.
			for (String table : new String[] {"F2TP_R1", "F2TP_R2", "F2TP_R3", "F2TP_R4", "F2TP_R5", "F2TP"}) {
				PreparedStatement st = prepareStatement("delete from " + table + " where NUCODE=?");
				try {
					st.setString(1, nuCode);
					executeUpdate(st);
				} finally {
					st.close();
				}
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new WeldalinException(e);
		} catch (DaoException e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	// ------------------------------------------------------------------ обмен

	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
		List<ChildPackage<?>> list = new ArrayList<ChildPackage<?>>();
		List<F2tpDetails> forms;
		// With a nature user code, forms are filtered by the region codes directly. Otherwise the
		// region controller builds a region list that honours the child-region flag.
		if (params.getNuCode() != null)
			forms = getForm2tp(params.getYear(), params.getRegionCodes(), params.getNuCode());
		else
			forms = getForm2tp(params.getYear(),
					getRegionController().createRegionList(params.getRegionCodes(), params.isIncludeChildReg()));
		for (F2tpDetails f : forms) {
			// The package id joins year, region and nature user code with underscores, the same
			// key the form is stored under.
			F2tpPackage pkg = new F2tpPackage(f.getYear() + "_" + f.getRegion() + "_" + f.getNuCode(), f);
			pkg.setCaption(F2tpPackage.CAPTION + " " + f.getYear() + "г.");
			list.add(pkg);
		}
		return list;
	}

	public Object findOldObject(Object object) throws ImportException {
		if (object instanceof F2tpDetails) {
			F2tpDetails f = (F2tpDetails) object;
			try {
				// null means the form is not yet in this database.
				return load(f.getYear(), f.getRegion(), f.getNuCode());
			} catch (DaoException e) {
				throw new ImportException(e);
			}
		}
		throw new UnknowObjectException();
	}

	public ChildPackage<?> getPackage(Object object) throws ImportException {
		if (object instanceof F2tpDetails) {
			F2tpDetails f = (F2tpDetails) object;
			F2tpPackage pkg = new F2tpPackage(f.getYear() + "_" + f.getRegion() + "_" + f.getNuCode(), f);
			pkg.setCaption(F2tpPackage.CAPTION + " " + f.getYear() + "г.");
			return pkg;
		}
		throw new UnknowObjectException();
	}

	public void importObject(ImportKind kind, Object object, ProgressListener listener) throws ImportException {
		if (!(object instanceof F2tpDetails))
			throw new UnknowObjectException();
		F2tpDetails f = (F2tpDetails) object;
		try {
			// Neither branch commits; importData commits once for the whole import, and each
			// branch only adds a log entry.
			if (kind == ImportKind.DELETE) {
				deleteRows(f.getYear(), f.getRegion(), f.getNuCode(), true);
				getLogList().add(log("Импорт. Удаление формы 2-тп (воздух)", f, 1));
			} else {
				store(f);
				getLogList().add(log("Импорт. Загрузка формы 2-тп (воздух)", f, 6));
			}
		} catch (SQLException e) {
			throw new ImportException(e);
		} catch (DaoException e) {
			throw new ImportException(e);
		}
	}

	public ObjectParser createParser(XMLReaderHandler root, String tagName) throws ImportException {
		if (F2tpDetails.TAG.equals(tagName))
			return new F2tpDataParser(root, null);
		throw new UnknowObjectException();
	}

	private LogData log(String message, F2tpDetails f, int action) {
		// The text names the year and region, while the table name, nature user code and action
		// code travel as parameters.
		return new LogData(Level.INFO, message + " за " + f.getYear() + " регион " + f.getRegion(),
				new Object[] {"tableName=" + getTableName(), "nuCode=" + f.getNuCode(), "action=" + action});
	}

	private List<LogData> getLogList() {
		if (logList == null)
			logList = new ArrayList<LogData>();
		return logList;
	}

	/**
	 * Entries are sent once and the list is dropped, so the next import starts a new log.
	 */
	public void sendLog() {
		if (logList != null)
			sendLog(logList);
		logList = null;
	}

	/**
	 * Запись пакетов, отмеченных в импортере: природопользователь пакета, затем его форма,
	 * которая заменяет прежнюю форму того же года, региона и предприятия
	 */
	public void importData(Importer importer, ProgressListener listener) throws ImportException {
		F2tpDetails f = null;
		try {
			List<ImportInfo> list = importer.getImportInfoList();
			if (listener != null)
				listener.showProgress(new ProgressEvent(this, "Сохранение данных...", list.size(), 0));
			int pos = 0;
			for (ImportInfo info : list) {
				if (listener != null)
					listener.changeProgress(new ProgressEvent(this, ++pos));
				// Invalid or unselected packages are skipped at both package and child level,
				// while progress still advances for each package.
				if (!info.isValid() || !info.isEnabled())
					continue;
				for (ExportInfo child : info.getChildren()) {
					if (!child.isValid() || !child.isEnabled())
						continue;
					ChildPackage<?> pkg = (ChildPackage<?>) child;
					// Children are handled in their listed order: nature users go to the nature
					// user controller, forms go to importObject, and other objects are ignored.
					Object obj = pkg.get();
					if (obj instanceof NatureUser) {
						getNatureUserController().importNatureUser(pkg, (NatureUser) obj);
					} else if (obj instanceof F2tpDetails) {
						// f remembers the last form reached, so the error message can name its
						// nature user and year.
						f = (F2tpDetails) obj;
						importObject(pkg.getImportKind(), f, listener);
					}
				}
			}
			if (listener != null)
				listener.hideProgress(new ProgressEvent(this));
			// One commit covers every package, and any exception rolls back the whole import. The
			// log is sent only after a successful commit.
			commit();
			sendLog();
		} catch (Exception e) {
			rollback();
			throw new ImportException("Ошибка при загрузке формы 2-тп (воздух)"
					+ (f != null ? " " + f.getNuCode() + " за " + f.getYear() : "") + "\n" + e.getMessage(), e);
		}
	}

	/**
	 * Загрузка форм, прочитанных из XML личного кабинета РПН: тот же порядок записи
	 */
	public void RPN_importData(Importer importer, ProgressListener listener) throws ImportException {
		// Takes exactly the same path as importData.
		importData(importer, listener);
	}

	// ------------------------------------------------------------------ отчеты

	public ReportBook printReport(Object reportId, TaskParams params) throws WeldalinException {
		String id = String.valueOf(reportId);
		if (F2TP_FORM.equals(id))
			return new Form2tpPrinter(this, params).print2tp();
		if (F2TP_FORM_REG.equals(id))
			return new Form2tpPrinter(this, params).print2tpReg();
		if (F2TP_3_2_FORM.equals(id))
			return new Table32Printer(this, params).printForm();
		// All ids starting with f2tp_3_1_form go to one printer, which receives the original id to
		// choose the variant.
		if (id.startsWith("f2tp_3_1_form"))
			return new Table31Printer(this, params).printForm(reportId);
		if (F2TP_NU_LIST.equals(id))
			return new Form2tpNuList(this, params).printNuList();
		if (F2TP_MAIN_NU_FORM_1.equals(id))
			return new Form2tpNuList(this, params).printMainNu1List(0);
		if (F2TP_MAIN_NU_FORM_2.equals(id))
			return new Form2tpNuList(this, params).printMainNu2List(0);
		if (F2TP_MAIN_NU_FORM3_7.equals(id))
			return new Form2tpR1Printer(this, params).printTable3_7(0);
		if (F2TP_R1_BYNU.equals(id))
			return new Form2tpR1Printer(this, params).printByNu();
		if (F2TP_R1_BYREG.equals(id))
			return new Form2tpR1Printer(this, params).printByReg();
		if (F2TP_R1_BYOKVED.equals(id))
			return new Form2tpR1Printer(this, params).printByOkved();
		if (F2TP_PDV_BYREG.equals(id))
			return new Form2tpR1Printer(this, params).printPdvByReg();
		if (F2TP_R3_BYNU.equals(id))
			return new Form2tpR3Printer(this, params).printByNu();
		if (F2TP_R3_BYREG.equals(id))
			return new Form2tpR3Printer(this, params).printByReg();
		if (F2TP_R3_BYOKVED.equals(id))
			return new Form2tpR3Printer(this, params).printByOkved();
		if (F2TP_R3_BYTU.equals(id))
			return new Form2tpR3Printer(this, params).printByTu();
		// An unknown id gives null rather than an exception.
		return null;
	}

	public byte[] printReport(Object reportId, TaskParams params, String format) throws WeldalinException {
		ReportBook book = printReport(reportId, params);
		if (book == null)
			return null;
		try {
			// Returns null when there is no report or no writer for the format. Otherwise the
			// report is written into a memory buffer that starts at 10 KiB.
			ReportWriter writer = book.getWriterClass(format);
			if (writer == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream(10 * 1024);
			writer.save(out, book);
			return out.toByteArray();
		} catch (SaveReportException e) {
			throw new WeldalinException(e.getMessage());
		}
	}
}
