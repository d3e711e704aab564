/*
 * Stateless remote bean that stores cleaning-equipment records in table KLGOUOB, keyed by a
 * smallint code, and keeps them in a code-sorted in-memory cache. Each write runs a lazily
 * prepared statement, commits, and then updates the cache. find serves records from the cache and
 * queries the database only until list has loaded the whole table once. The prepared statements
 * live until the connection closes; they are then closed and cleared, so the next call prepares
 * them again.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.CleaningEquipment;
import weldalin.common.qualifiers.CleaningEquipmentController;
import weldalin.gias.qualifiers.CleaningEquipmentDetails;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(CleaningEquipmentController.class)
@Stateless
public class CleaningEquipmentDAO extends AbstractDao implements CleaningEquipmentController {
	
	private static final String TABLE_NAME = "KLGOUOB";
	private static final String PK_FIELDS[][] = { 
		{ "KGU", "smallint" }, 
	};
	/**
	 * insert and update bind their parameters in the order of these columns, with the key first
	 * for insert and last for update. Reordering an entry here means changing both methods.
	 */
	private static final String FIELDS[][] = { 
		{ "NAME", "varchar(50)" },
		{ "PR", "varchar(11)" }, {"OKP", "numeric(12)"}, {"RAZM", "varchar(17)"}, {"METOD", "smallint"}, {"KPDP", "varchar(20)"}
	};

	private PreparedStatement insertStatement;
	private PreparedStatement selectStatement;
	private PreparedStatement selectAllStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement deleteStatement;

	private Map<Integer, CleaningEquipment> map = new TreeMap<Integer, CleaningEquipment>();
	
	/**
	 * Set once list has read the full table. From then on, find trusts the cache and returns null
	 * for a missing code without querying.
	 */
	private boolean loaded;
	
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
	 * The cache entry is removed only after the commit succeeds.
	 */
	public void delete(int code) throws DaoException {
		try {
			if (deleteStatement == null)
				deleteStatement = prepareStatement(getDeleteSql());
			deleteStatement.setInt(1, code);
			execute(deleteStatement);
			commit();
			map.remove(code);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	public CleaningEquipment find(int code) throws DaoException {
		CleaningEquipment result = map.get(code);
		if (result == null && !loaded) {
			try {
				if (selectStatement == null)
					selectStatement = prepareStatement(getSelectSql());
				selectStatement.setInt(1, code);
				ResultSet rs = executeQuery(selectStatement);
				try {
					if (!rs.next())
						return null;
					CleaningEquipmentDetails ce = new CleaningEquipmentDetails(code);
					resultSetToData(rs, ce);
					map.put(code, ce);
					return ce;
				} finally {
					rs.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
		}
		return result;
	}

	private void resultSetToData(ResultSet rs, CleaningEquipmentDetails ce)
			throws SQLException {
		int n = rs.getInt("METOD");
		// Only values from 1 up to one less than the number of CleanMethod constants are mapped;
		// 0, negative values and larger values leave the clean method unset.
		if (n > 0 && n < CleaningEquipment.CleanMethod.values().length)
			ce.setCleanMethod(CleaningEquipment.CleanMethod.values()[n]);
		ce.setGabarit(rs.getString("RAZM"));
		ce.setKpd(rs.getString("KPDP"));
		ce.setName(rs.getString("NAME"));
		ce.setOkp(rs.getLong("OKP"));
		ce.setThroughput(rs.getString("PR"));
	}

	public void insert(CleaningEquipment data) throws DaoException {
		try {
			if (insertStatement == null)
				insertStatement = prepareStatement(getInsertSql());
			insertStatement.setInt(1, data.getCode());
			insertStatement.setString(2, data.getName());
			insertStatement.setString(3, data.getThroughput());
			insertStatement.setLong(4, data.getOkp());
			insertStatement.setString(5, data.getGabarit());
			// The clean method is stored as its enum ordinal, the same number that resultSetToData
			// reads back.
			insertStatement.setInt(6, data.getCleanMethod().ordinal());
			insertStatement.setString(7, data.getKpd());
			execute(insertStatement);
			commit();
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Clears the cache before reloading so that deleted rows do not linger. loaded is set only
	 * after every row has been read, so a failure makes the next call try again.
	 */
	public List<CleaningEquipment> list() throws DaoException {
		if (!loaded) {
			map.clear();
			try {
				if (selectAllStatement == null)
					selectAllStatement = prepareStatement(getSelectAllSql());
				ResultSet rs = executeQuery(selectAllStatement);
				try {
					while (rs.next()) {
						CleaningEquipmentDetails ce = new CleaningEquipmentDetails(rs.getInt("KGU"));
						resultSetToData(rs, ce);
						map.put(ce.getCode(), ce);
					}
					loaded = true;
				} finally {
					rs.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
		}
		return new ArrayList<CleaningEquipment>(map.values());
	}

	public void update(CleaningEquipment data) throws DaoException {
		try {
			if (updateStatement == null)
				updateStatement = prepareStatement(getUpdateSql());
			updateStatement.setString(1, data.getName());
			updateStatement.setString(2, data.getThroughput());
			updateStatement.setLong(3, data.getOkp());
			updateStatement.setString(4, data.getGabarit());
			updateStatement.setInt(5, data.getCleanMethod().ordinal());
			updateStatement.setString(6, data.getKpd());
			updateStatement.setInt(7, data.getCode());
			executeUpdate(updateStatement);
			commit();
			map.put(data.getCode(), data);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Closes each cached statement that exists, then nulls all of them so that the lazy checks in
	 * the other methods prepare new ones. A failing close skips the remaining closes, but the
	 * fields are still cleared.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		super.connectionClose(e);
		try {
			if (selectStatement != null)
				selectStatement.close();
			if (selectAllStatement != null)
				selectAllStatement.close();
			if (deleteStatement != null)
				deleteStatement.close();
			if (insertStatement != null)
				insertStatement.close();
			if (updateStatement != null)
				updateStatement.close();
		} catch (Exception ex) {
			// ignore
		}
		updateStatement = null;
		selectStatement = null;
		selectAllStatement = null;
		deleteStatement = null;
		insertStatement = null;
	}

}
