/*
 * Keeps the catalogue of coals in COALM_COALS2, each row giving a coal's kind, coal field, stamp
 * and ash code. Each row becomes a CoalSimp joined with its coal field, its per-firebox
 * coefficient sets from CoalKfDAO and the ash name from the pollutant service. Results are cached
 * in a code-ordered map: find consults it before the database, list loads every row once and then
 * answers from it, and insert, update and delete adjust it after their commit. New coals receive
 * the code after the current maximum.
 */
package weldalin.ecosafe.air.methodics.coalmining.boiler.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.DAOFactory;
import weldalin.common.dao.jdbc.TemplateDao;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalBase;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalField;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalSimp;
import weldalin.ecosafe.air.methodics.coalmining.boiler.CoalSimpController;
import weldalin.ecosafe.air.methodics.coalmining.boiler.FireboxKf;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.dao.DaoException;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Константные данные об отдельном виде угля (дополнительно
 * определяется соответствие набору Кф для топки).
 */
public class CoalSimpDAO extends TemplateDao<CoalSimp> implements CoalSimpController {

	private static final String TABLE_NAME = "COALM_COALS2";

	private static final String[][] PK_FIELDS = { 
		{ "CODE",	"integer not null" }
	};

	/**
	 * KIND holds a CoalBase.CoalKind ordinal and COALFIELD a coal field code (0 when none). Insert
	 * binds these at 2 to 5 after CODE; update binds them at 1 to 4 with CODE last.
	 */
	private static final String[][] FIELDS = { 
		{ "KIND",	"integer not null" },
		{ "COALFIELD",	"integer not null" },
		{ "STAMP",	"varchar(50)" },
		{ "ASHCODE",	"integer" }
	};

	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

	/**
	 * Resolved from the service locator on first use; see getPollutantDAO.
	 */
	private PollutantsController pollutantDAO;
	private CoalKfDAO coalKfDAO;
	/**
	 * Static, so one instance is shared by every CoalSimpDAO, while the other helpers belong to
	 * each instance.
	 */
	private static CoalFieldDAO coalFieldDAO;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected void executeScript() throws DaoException {
		URL url = getClass().getResource("/weldalin/ecosafe/air/methodics/coalmining/boiler/dao/scripts/coals2.sql");
		DAOFactory.execScript(getConnection(), url, null);
	}

	public void delete(CoalSimp coal) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setInt(1, coal.getCode());
			execute(deleteStatement);
			// Each FireboxKf attached to the coal is removed through CoalKfDAO before the single
			// commit below.
			Iterator<FireboxKf> it = coal.getFireboxKf();
			while (it.hasNext())
				getCoalKfDAO().delete(it.next());
			getConnection().commit();
			// Evicted from the cache only after the commit; an exception earlier leaves the cached
			// object in place.
			map.remove(coal.getCode());
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * pk must be an Integer code: another type throws ClassCastException, and null throws
	 * NullPointerException on unboxing. A missing row returns null and is not cached, so the next
	 * call queries again.
	 */
	public CoalSimp find(Object pk) throws DaoException {
		int code = (Integer) pk;
		CoalSimp result = map.get(code);
		if (result != null)
			return result;
		try {
			if (selectStatement == null)
				selectStatement = prepareStatement(getSelectSql());
			selectStatement.setInt(1, code);
			ResultSet rs = executeQuery(selectStatement);
			try {
				if (rs.next()) {
					result = resultSetToCoal(code, rs);
					map.put(result.getCode(), result);
				}
			} finally {
				rs.close();
			}
			return result;
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private CoalSimp resultSetToCoal(int code, ResultSet rs) throws SQLException, DaoException {
		// KIND indexes CoalKind.values(), so stored numbers depend on the enum's constant order,
		// and an out-of-range value throws ArrayIndexOutOfBoundsException. The coefficient sets
		// come from CoalKfDAO.list(code).
		CoalSimp result = new CoalSimp(code, 
									CoalBase.CoalKind.values()[rs.getInt("KIND")], 
									getCoalFieldDAO().find(rs.getInt("COALFIELD")), 
									rs.getString("STAMP"),
									getCoalKfDAO().list(code)
								);
		// A NULL ASHCODE reads as 0 under JDBC getInt.
		result.setAshCode(rs.getInt("ASHCODE"));
		try {
			result.setAshName(getPollutantDAO().getName(result.getAshCode()));
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		return result;
	}

	public CoalSimp createCoal() throws DaoException {
		// Example: with codes 1 to 7 stored, max is 7 and the new coal gets 8. An empty table
		// yields a NULL max, read as 0, so the first code is 1. The new coal is inserted at once.
		int code = getMaxCode() + 1;
		CoalSimp coal = new CoalSimp(code);
		insert(coal);
		return coal;
	}

	private int getMaxCode() throws DaoException {
		try {
			PreparedStatement statement = prepareStatement("select max(CODE) from " + TABLE_NAME);
			try {
				ResultSet rs = executeQuery(statement);
				if (!rs.next()) {
					return 0;
				} else {
					return rs.getInt(1);
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void insert(CoalSimp data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());

			insertStatement.setInt(1, data.getCode());
			insertStatement.setInt(2, data.getKind().ordinal());
			// A coal without a coal field is stored with code 0.
			insertStatement.setInt(3, (data.getCoalField() == null ? 0 : data.getCoalField().getCode()));
			insertStatement.setString(4, data.getStamp());
			insertStatement.setInt(5, data.getAshCode());

			execute(insertStatement);
			getConnection().commit();
			// Cached after the commit so that find and list hand back this same object.
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public void update(CoalSimp data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			
			updateStatement.setInt(1, data.getKind().ordinal());
			updateStatement.setInt(2, (data.getCoalField() == null ? 0 : data.getCoalField().getCode()));
			updateStatement.setString(3, data.getStamp());
			updateStatement.setInt(4, data.getAshCode());
			// CODE binds last as the key; the other parameters follow FIELDS order.
			updateStatement.setInt(5, data.getCode());
			executeUpdate(updateStatement);
			getConnection().commit();
			map.remove(data.getCode());
			// The cache now holds the passed object in place of any earlier instance under that
			// code.
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	CoalFieldDAO getCoalFieldDAO() {
		if (coalFieldDAO == null)
			coalFieldDAO = new CoalFieldDAO();
		return coalFieldDAO;
	}

	CoalKfDAO getCoalKfDAO() {
		if (coalKfDAO == null)
			coalKfDAO = new CoalKfDAO();
		return coalKfDAO;
	}

	public List<CoalField> getCoalFieldList() throws DaoException {
		return getCoalFieldDAO().list();
	}

	/**
	 * Coefficient edits go straight to CoalKfDAO, which commits them; the cached CoalSimp is not
	 * touched here.
	 */
	public void updateKf(FireboxKf fkf) throws DaoException {
		getCoalKfDAO().update(fkf);
	}

	public void insertKf(FireboxKf fkf) throws DaoException {
		getCoalKfDAO().insert(fkf);
	}

	/**
	 * Resolved once through the service locator by the PollutantsController interface name and
	 * then reused.
	 */
	PollutantsController getPollutantDAO() throws ServiceLocatorException {
		if (pollutantDAO == null)
			pollutantDAO = (PollutantsController) ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		return pollutantDAO;
	}

	/**
	 * TreeMap keeps codes ascending, so list returns coals in code order both before and after
	 * loading; loaded marks that the whole table has been read.
	 */
	private Map<Integer, CoalSimp> map = new TreeMap<Integer, CoalSimp>();
	private boolean loaded = false;

	public List<CoalSimp> list() throws DaoException {
		// After the first full load the table is not read again. The new list is a copy, so
		// callers changing it leave the cache intact.
		if (loaded)
			return new ArrayList<CoalSimp>(map.values());
		try {
			PreparedStatement selectAllStatement = prepareStatement(getSelectAllSql() + " order by CODE");
			ResultSet rs = executeQuery(selectAllStatement);
			List<CoalSimp> result = new ArrayList<CoalSimp>();
			// Cleared first so that entries cached by earlier find calls are replaced by the full
			// CODE-ordered result.
			map.clear();
			try {
				while (rs.next()) {
					CoalSimp data = resultSetToCoal(rs.getInt("CODE"), rs);
					result.add(data);
					map.put(data.getCode(), data);
				}
				// Set only after every row converted; an exception midway leaves loaded false, so
				// the next call reads the table again.
				loaded = true;
				return result;
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
