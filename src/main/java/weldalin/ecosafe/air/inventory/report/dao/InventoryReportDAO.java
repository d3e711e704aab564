/*
 * Stateless EJB that stores inventory report headers in INVENTORY_REPORT and serves the remote
 * InventoryReportController interface. AbstractDao receives the table name, key and column
 * definitions, and executeScript adds a cascading foreign key from NUCODE to B0002. Reads turn
 * each row into an InventoryReport with its flags cleared. Saves write and commit the header, then
 * hand the report to a lazily created InventoryReportDetailsDAO for the detail rows.
 */
package weldalin.ecosafe.air.inventory.report.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.report.InventoryReport;
import weldalin.ecosafe.air.inventory.report.InventoryReportController;
import weldalin.ecosafe.natureuser.NatureUserController;

import and.dbcomp.dao.DaoException;
import and.swing.Date;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Remote(InventoryReportController.class)
@Stateless
public class InventoryReportDAO extends AbstractDao 
		implements InventoryReportController{

	private NatureUserController natureUserController;
	private InventoryController inventoryController;
	
	protected static final Logger log = LoggerFactory.getLogger(InventoryControllerBean.class);

	public static final String TABLE_NAME = "INVENTORY_REPORT";
	private final String[][] PK_FIELDS = new String[][] {
			{ "ID", "TID" }
	};

	/**
	 * Each pair is a column name and its SQL type. insert binds ID first and then these columns in
	 * this order, and update binds them first with ID last, so reordering this list also means
	 * changing both bind sequences. REM holds the report name, and both times are epoch
	 * milliseconds.
	 */
	private final String[][] FIELDS = new String[][] { 
			{ "NUCODE", "TPREDPR NOT NULL" }, 
			{ "REM", "TCHAR500" },
			{ "CREATETIME", "numeric(15)" },
			{ "CHANGETIME", "numeric(15)" },
			{ "CREATOR", "varchar(50)" },
			{ "CHANGER", "varchar(50)" }
	};
	
	private final String selectNuCodeSql = "select ID, NUCODE, REM, CREATETIME, CHANGETIME,"
			+ " CREATOR, CHANGER from " + TABLE_NAME + " where NUCODE = ?";
	private final String selectIDSql = "select ID, NUCODE, REM, CREATETIME, CHANGETIME,"
			+ " CREATOR, CHANGER from " + TABLE_NAME + " where ID = ?";

	/**
	 * These statements are kept in fields, but each call prepares a new one and closes it before
	 * returning.
	 */
	private PreparedStatement selectListStatement;
	private PreparedStatement selectStatement;
	private InventoryReportDetailsDAO reportDao;
	private PreparedStatement updateStatement;
	private PreparedStatement insertStatement;
	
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

	@Override
	protected void executeScript() {
		createForeignKey();
	}

	/**
	 * SQL and DAO errors are rolled back and printed, not thrown, so table setup goes on. Updating
	 * or deleting a B0002 row cascades to its reports.
	 */
	protected void createForeignKey() {
		try {
			String foreignKey = new StringBuilder("alter table ").
					append(getTableName())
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

	/**
	 * SQL errors are printed and swallowed, so the caller can get null just as for an unknown id.
	 */
	public InventoryReport inventoryReport(long id, boolean fullLoad) throws DaoException {
		InventoryReport result = null;
		try {
			selectStatement = prepareStatement(selectIDSql);
			try {
				selectStatement.setLong(1, id);
				ResultSet rs = executeQuery(selectStatement);
				try {
					if (rs.next()) {
						result = rsToReport(rs);
						if(fullLoad) {
							getReportDAO().loadReport(result);
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;  
	}
	
	public void loadReport(InventoryReport report) {
		getReportDAO().loadReport(report);
	}

	/**
	 * Created once for each DAO instance and reused by loads and saves.
	 */
	private InventoryReportDetailsDAO getReportDAO() {
		if(reportDao == null) {
			reportDao = new InventoryReportDetailsDAO();
		}
		return reportDao;
	}

	/**
	 * Returns an empty list when the nuCode has no reports or when an SQL error occurs.
	 */
	public List<InventoryReport> inventoryListReport(String nuCode) throws DaoException {
		List<InventoryReport> result = new ArrayList<>();
		try {
			selectListStatement = prepareStatement(selectNuCodeSql);
			try {
				selectListStatement.setString(1, nuCode);
				ResultSet rs = executeQuery(selectListStatement);
				try {
					while (rs.next()) {
						result.add(rsToReport(rs));
					}
				} finally {
					rs.close();
				}
			} finally {
				selectListStatement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;  
	}

	/**
	 * getLong reads SQL NULL as 0, so a missing time becomes the epoch date rather than null. The
	 * flags are reset last because every setter called above marks the object dirty.
	 */
	private InventoryReport rsToReport(ResultSet rs) throws SQLException {
		InventoryReport result = new InventoryReport(rs.getString("NUCODE"));
		result.setId(rs.getLong("ID"));
		result.setName(rs.getString("REM"));
		Date nDate = new Date();
		nDate.setTime(rs.getLong("CREATETIME"));
		result.setCreateDate(nDate);
		nDate = new Date();
		nDate.setTime(rs.getLong("CHANGETIME"));
		result.setChangeDate(nDate);
		result.setCreator(rs.getString("CREATOR"));
		result.setChanger(rs.getString("CHANGER"));
		result.resetNew();
		result.resetDirty();
		return result;
	}

	/**
	 * An id of 0 selects insert, and any other id selects update.
	 */
	public boolean save(InventoryReport data) {
		if (data.getId() == 0) {
			return insert(data);
		} else {
			return update(data);
		}
	}
	/**
	 * A missing date is written as the current time, but the object keeps its null value. The
	 * header is committed before the details are saved. The flags are cleared only after both
	 * steps; on an SQLException or DaoException they stay set and false is returned.
	 */
	public boolean update(InventoryReport data) {
		boolean result = false;
		try { 
			updateStatement = prepareStatement(getUpdateSql());
			try {
				updateStatement.setString(1, data.getNuCode());
				updateStatement.setString(2, data.getName());
				if (data.getCreateDate() != null)
					updateStatement.setLong(3, data.getCreateDate().getTime());
				else
					updateStatement.setLong(3, new Date().getTime());

				if (data.getChangeDate() != null)
					updateStatement.setLong(4, data.getChangeDate().getTime());
				else
					updateStatement.setLong(4, new Date().getTime());

				updateStatement.setString(5, data.getCreator());
				updateStatement.setString(6, data.getChanger());
				updateStatement.setLong(7, data.getId());
				executeUpdate(updateStatement);
				commit();
				getReportDAO().save(data);
				data.resetDirty();
				data.resetNew();
				result = true;
			} finally {
				updateStatement.close();
			} 
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean insert(InventoryReport data) {
		boolean result = false;
		try {
			insertStatement = prepareStatement(getInsertSql());
			try {
				// The id is given to the object only once the header is committed, so after a
				// failed insert a later save inserts again.
				long newId = genNewId();
				insertStatement.setLong(1, newId);
				insertStatement.setString(2, data.getNuCode());
				insertStatement.setString(3, data.getName());
				if (data.getCreateDate() != null)
					insertStatement.setLong(4, data.getCreateDate().getTime());
				else
					insertStatement.setLong(4, new Date().getTime());

				if (data.getChangeDate() != null)
					insertStatement.setLong(5, data.getChangeDate().getTime());
				else
					insertStatement.setLong(5, new Date().getTime());

				insertStatement.setString(6, data.getCreator());
				insertStatement.setString(7, data.getChanger());
				executeUpdate(insertStatement);
				commit();
				data.setId(newId);
				// The details are saved after setId, so the report passed on already carries its
				// new id.
				getReportDAO().save(data);
				data.resetDirty();
				data.resetNew();
				result = true;
			} finally {
				insertStatement.close();
			} 
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public NatureUserController getNatureUserController() throws ServiceLocatorException {
		// The service is looked up on first use and cached. If the lookup throws, the field stays
		// null, so the next call tries again.
		if(natureUserController == null) {
			natureUserController = (NatureUserController) ServiceLocatorFactory.getLocator()
					.getService(NatureUserController.class.getName());
		}
		return natureUserController;
	}


	@Override
	public InventoryController getInventoryController() throws ServiceLocatorException {
		// Same lazy lookup and caching as for the user controller.
		if(inventoryController == null) {
			inventoryController = (InventoryController) ServiceLocatorFactory.getLocator()
					.getService(InventoryController.class.getName());
		}
		return inventoryController;
	}
}
