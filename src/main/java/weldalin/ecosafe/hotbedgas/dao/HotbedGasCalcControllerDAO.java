/*
 * Stores one HotbedGasCalc header per nature-user code and year in HOTBEDGASCALC, and delegates
 * the calculation's list to a lazily created PNGListDAO. That list is loaded after the header and
 * saved before the commit. saveHotbedGasCalc chooses insert when the record id is null or empty
 * and update otherwise. Both commit the connection themselves; on failure they roll back and print
 * the error instead of throwing. Every lookup shares one query filtered only by NUCODE and YEAR_,
 * so region and period arguments do not narrow the match. genId replaces the base id scheme with a
 * time-based value.
 */
package weldalin.ecosafe.hotbedgas.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.exchange.ChildPackage;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.Importer;
import weldalin.common.exchange.ObjectParser;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ProgressListener;
import weldalin.ecosafe.hotbedgas.HotbedGasCalc;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcController;
import weldalin.ecosafe.hotbedgas.HotbedGasCalcControllerLocal;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.util.SortedList;
import and.util.xml.XMLReaderHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(HotbedGasCalcController.class)
@Local(HotbedGasCalcControllerLocal.class)
public class HotbedGasCalcControllerDAO extends AbstractDao implements HotbedGasCalcController, HotbedGasCalcControllerLocal {
	private NatureUserController nuController;
	private RegionController regionController;
	/**
	 * Created on the first getPNGListController call and reused for the life of this bean
	 * instance.
	 */
	private PNGListDAO pngListDAO;
	private static final String TABLE_NAME = "HOTBEDGASCALC";
	/**
	 * ID is the primary key and is bound first on insert and last on update.
	 */
	private static final String[][] PK_FIELDS = {{"ID", "TID"}};
	private static final String[][] FIELDS = { {"NUCODE", "TPREDPR"}, {"REGION", "TREGION"}, {"VERSION", "INTEGER"}, {"YEAR_", "SMALLINT"},
			{"AUTOR", "TCHAR250"}};
	/**
	 * Sequence suffix for genId, cycling through 0 to 998.
	 */
	private int count;

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	private PNGListDAO getPNGListController() {
		if (pngListDAO == null)
			pngListDAO = new PNGListDAO();
		return pngListDAO;
	}

	@Override
	public void changeNuCode(String oldCode, String newCode) throws WeldalinException {}

	@Override
	public void deleteNatureUser(String nuCode) throws WeldalinException {}

	@Override
	public Collection<ChildPackage<?>> getExportPackages(TaskParams params) throws WeldalinException {
		return null;
	}

	@Override
	public Object findOldObject(Object item) throws ImportException {
		return null;
	}

	@Override
	public void importObject(ImportKind kind, Object obj, ProgressListener listener) throws ImportException {}

	@Override
	public ChildPackage<?> getPackage(Object data) throws ImportException {
		return null;
	}

	@Override
	public ObjectParser createParser(XMLReaderHandler handler, String tag) throws ImportException {
		return null;
	}

	@Override
	public void sendLog() {}

	@Override
	public void importData(Importer importer, ProgressListener listener) throws ImportException {

	}

	@Override
	public List<TaskController> getSubTasks() {
		try {
			// Asks the service locator for tasks under this context path. A null result is
			// returned as is; otherwise the tasks are copied into a SortedList. A
			// ServiceLocatorException is printed and yields null.
			List<TaskController> list = ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Air.context/Methodics.context", "PNG.context");
			if (list == null)
				return null;
			List<TaskController> sortList = new SortedList();
			sortList.addAll(list);
			return sortList;
		}
		catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The same query serves loading and the existence check; callers read only the first matching
	 * row.
	 */
	public String getSQL() {
		return "select ID, NUCODE, REGION, VERSION, YEAR_, AUTOR " + "from HOTBEDGASCALC "
				+ "where NUCODE =? and YEAR_=?";
	}

	/**
	 * Builds a new calc from the arguments and, if a row exists for the code and year, fills the
	 * version, author and record id and loads its list. When there is no row, or on error, the
	 * calc holds only the arguments; region is not used in the query.
	 */
	public HotbedGasCalc loadHotbedGasCalc(String nuCode, int year, String region) {
		HotbedGasCalc data = new HotbedGasCalc(nuCode, year, region);
		try {
			PreparedStatement selectStatement = prepareStatement(getSQL());
			try {
				selectStatement.setString(1, data.getNuCode());
				selectStatement.setInt(2, data.getYear());
				ResultSet rs = executeQuery(selectStatement);
				if (rs.next()) {
					data.setVersion(rs.getInt("VERSION"));
					data.setAutor(rs.getString("AUTOR"));
					data.setRecId(rs.getString("ID"));
					getPNGListController().loadHotbedMetList(data);
				}
			}
			finally {
				selectStatement.close();
			}
		}
		catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Fills the caller's object in place instead of creating one; when no row matches, its fields
	 * are left as they were.
	 */
	public void loadHotbedGasCalc(HotbedGasCalc data) {
		try {
			PreparedStatement selectStatement = prepareStatement(getSQL());
			try {
				selectStatement.setString(1, data.getNuCode());
				selectStatement.setInt(2, data.getYear());
				ResultSet rs = executeQuery(selectStatement);
				if (rs.next()) {
					data.setVersion(rs.getInt("VERSION"));
					data.setAutor(rs.getString("AUTOR"));
					data.setRecId(rs.getString("ID"));
					getPNGListController().loadHotbedMetList(data);
				}
			}
			finally {
				selectStatement.close();
			}
		}
		catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkDataExist(String nuCode, String regionCode, int year, int period) {
		try {
			PreparedStatement selectStatement = prepareStatement(getSQL());
			try {
				selectStatement.setString(1, nuCode);
				selectStatement.setInt(2, year);
				ResultSet rs = executeQuery(selectStatement);
				return rs.next();
			}
			finally {
				selectStatement.close();
			}
		}
		catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void insert(HotbedGasCalc calc, String nuCode) {
		try {
			PreparedStatement insertStatement = prepareStatement(getInsertSql());
			try {
				// The record id is set before the insert runs; it is cleared again if the insert
				// fails.
				calc.setRecId(Long.valueOf(genId()).toString());
				insertStatement.setString(1, calc.getRecId());
				// A null nuCode falls back to the calc's own code; a non-null one overrides it for
				// the stored row.
				if (nuCode == null)
					insertStatement.setString(2, calc.getNuCode());
				else
					insertStatement.setString(2, nuCode);
				insertStatement.setString(3, calc.getRegion());
				insertStatement.setInt(4, calc.getVersion());
				insertStatement.setInt(5, calc.getYear());
				insertStatement.setString(6, calc.getAutor());
				// The commit runs only after both the header insert and saveHotbedMetList succeed;
				// any exception skips it and goes to the rollback below.
				execute(insertStatement);
				getPNGListController().saveHotbedMetList(calc);
				getConnection().commit();
			}
			finally {
				insertStatement.close();
			}
		}
		catch (SQLException | DaoException e) {
			e.printStackTrace();
			rollback();
			calc.setRecId(null);
		}
	}

	private void update(HotbedGasCalc calc, String nuCode) {
		try {
			PreparedStatement updateStatement = prepareStatement(getUpdateSql());
			try {
				if (nuCode == null)
					updateStatement.setString(1, calc.getNuCode());
				else
					updateStatement.setString(1, nuCode);
				updateStatement.setString(2, calc.getRegion());
				updateStatement.setInt(3, calc.getVersion());
				updateStatement.setInt(4, calc.getYear());
				// A null author is stored as an empty string on update, while insert passes it
				// through unchanged.
				updateStatement.setString(5, calc.getAutor() == null ? "" : calc.getAutor());
				// The record id fills the last parameter and selects the row to change.
				updateStatement.setString(6, calc.getRecId());
				execute(updateStatement);
				getPNGListController().saveHotbedMetList(calc);
				getConnection().commit();
			}
			finally {
				updateStatement.close();
			}
		}
		catch (SQLException | DaoException e) {
			e.printStackTrace();
			rollback();
		}
	}

	/**
	 * Both null and "" count as not yet stored, so either one leads to an insert with a fresh id.
	 */
	public void saveHotbedGasCalc(HotbedGasCalc calc, String nuCode) {
		if ("".equals(calc.getRecId()) || calc.getRecId() == null)
			insert(calc, nuCode);
		else
			update(calc, nuCode);
	}

	@Override
	public synchronized long genId() {
		if (count == 999)
			count = 0;
		return System.currentTimeMillis() * 1000L + count++;
	}

	@Override
	public Map<Integer, TaskController> getFullMetList() {
		return null;
	}
}
