/*
 * Reads and writes the pollutants attached to work modes in table WORKMODEPOLL, one row per
 * organization, source, period, mode number and pollutant code. Four prepared statements are
 * created on first use and kept for later calls. connectionClose closes them and resets the
 * fields, so the next call prepares them again. Pollutant names are not stored; they are looked up
 * by code through a service-located PollutantsController as rows are read. Rows reference WORKMODE
 * through a cascading foreign key on (NUCODE, ID, KV, NUM).
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.qualifiers.PollutantsController;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkModePollDAO extends AbstractDao {

	private static final String TABLE_NAME = "WORKMODEPOLL";

	private static final String[][] PK_FIELDS = {
			{"NUCODE", "varchar(20)"},
			{"ID", "numeric(18)"},
			{"KV", "smallint"},
			{"NUM", "smallint"},
			{"CODE", "smallint"},
	};

	private static final String[][] FIELDS = {
			{"ES", "double precision"},
			{"EY", "double precision"},
			{"CONC", "double precision"},
	};
	
	/**
	 * Cached statements that stay bound to the connection they were prepared on until
	 * connectionClose resets them.
	 */
	private PreparedStatement selectAllStatement;
	private PreparedStatement deleteAllStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement deleteStatement;

	protected void executeScript(){
		createForeignKey();
	}

	protected void createForeignKey() {
		try {
			String sql = new StringBuilder()
				.append("alter table ").append(getTableName())
				.append(" add foreign key(NUCODE, ID, KV, NUM) references ")
				.append(WorkModeDAO.TABLE_NAME)
				.append("(NUCODE, ID, KV, NUM) on update cascade on delete cascade")
				.toString();
			
			Statement stmt = getConnection().createStatement();
			stmt.execute(sql);
			commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	@Override
	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}
	
	public Map<Integer, List<IPollutantAir>> getList(String nu, long id, int valPer) throws DaoException{
		Map<Integer, List<IPollutantAir>> map = new HashMap<Integer, List<IPollutantAir>>();
		// An ID of zero or below gives an empty map without touching the database.
		if(id <= 0) return map;
		
		try {
			if(selectAllStatement == null){
				// Prepared once; the three parameters are set again on every call.
				selectAllStatement = prepareStatement(new StringBuilder(String.valueOf(getSelectAllSql())).append(" where NUCODE=? and ID=? and KV=? ").toString());
			}
			selectAllStatement.setString(1, nu);
			selectAllStatement.setLong(2, id);
			selectAllStatement.setInt(3, valPer);
			ResultSet rs = executeQuery(selectAllStatement);
			try {
				// Groups rows by NUM, e.g. rows with NUM 1, 1, 2 give a map with two pollutants
				// under 1 and one under 2.
				while(rs.next()){
					int num = rs.getInt("NUM");
					List<IPollutantAir> l = map.get(num);
					if(l == null){
						l = new ArrayList<IPollutantAir>();
						map.put(num, l);
					}
					l.add(initData(rs));
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return map;
	}
	
	/**
	 * valPer comes before id here, matching the order of the WHERE clause.
	 */
	public void delete(String nu, int valPer, long id) throws DaoException{
		try {
			if(deleteStatement == null){
				deleteStatement = prepareStatement(new StringBuilder()
					.append("delete from ").append(getTableName())
					.append(" where NUCODE=? and KV=? and ID=?").toString());
			}
			deleteStatement.setString(1, nu);
			deleteStatement.setInt(2, valPer);
			deleteStatement.setLong(3, id);
			executeUpdate(deleteStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Removes pollutants of every period and mode for the source.
	 */
	public void delete(String nu, long id) throws DaoException {
		try {
			if(deleteAllStatement == null){
				deleteAllStatement = prepareStatement(new StringBuilder()
					.append("delete from ").append(getTableName())
					.append(" where NUCODE=? and ID=?").toString());
			}
			deleteAllStatement.setString(1, nu);
			deleteAllStatement.setLong(2, id);
			executeUpdate(deleteAllStatement);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Uses a new statement closed after use, unlike the cached ones.
	 */
	void delete(String nu) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("delete from ").append(getTableName())
				.append(" where NUCODE=?").toString());
			try {
				stmt.setString(1, nu);
				executeUpdate(stmt);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	private IPollutantAir initData(ResultSet rs) throws SQLException, DaoException{
		int code = rs.getInt("CODE");
		String name;
		try {
			// Any failure of the name lookup, including the service locator, is rethrown as
			// DaoException.
			name = getPollutantsController().getName(code);
		} catch (Exception e) {
			throw new DaoException(e);
		}
		PollutantAir p = new PollutantAir(code, name);

		p.setEmissionS(rs.getDouble("ES"));
		p.setEmissionY(rs.getDouble("EY"));
		p.setConc(rs.getDouble("CONC"));
		// Clears the emission dirty flag, so values just loaded count as unchanged.
		p.resetEmissionDirty();
		return p;
	}
	
	private PollutantsController pollutantsController;
	/**
	 * Looked up through the service locator once and then reused from the field.
	 */
	public PollutantsController getPollutantsController() throws ServiceLocatorException {
		if(pollutantsController == null){
			pollutantsController = (PollutantsController)ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName()); 
		}
		return pollutantsController;
	}
	
	public void insert(String nu, int valPer, long id, Map<Integer, List<IPollutantAir>> p) throws DaoException{
		try{
			if(insertStatement == null){
				insertStatement = prepareStatement(getInsertSql());
			}

			// Inserts each pollutant of each mode as one row with the cached statement: the key
			// columns first, then ES, EY and CONC. Every map value must be a list, and an empty
			// list inserts nothing.
			for(Integer num: p.keySet()){
				List<IPollutantAir> l = p.get(num);
				for(IPollutantAir item: l){
					insertStatement.setString(1, nu);
					insertStatement.setLong(2, id);
					insertStatement.setInt(3, valPer);
					insertStatement.setInt(4, num);
					insertStatement.setInt(5, item.getCode());
					insertStatement.setDouble(6, item.getEmissionS());
					insertStatement.setDouble(7, item.getEmissionY());
					insertStatement.setDouble(8, item.getConc());
					executeUpdate(insertStatement);
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	@Override
	public void connectionClose(ConnectionEvent event) {
		// The base class handles the event first; the fields are then set to null even when a
		// close fails, so the next call prepares new statements.
		super.connectionClose(event);
		
		try {
			if(selectAllStatement != null) selectAllStatement.close();
			if(deleteAllStatement != null) deleteAllStatement.close();
			if(deleteStatement != null) deleteStatement.close();
			if(insertStatement != null) insertStatement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		selectAllStatement = null;
		deleteAllStatement = null;
		deleteStatement = null;
		insertStatement = null;
	}

	/**
	 * Package-visible so WorkModeDAO can call it after renaming its own rows.
	 */
	void changeNuCode(String oldCode, String newCode) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("update ").append(getTableName())
				.append(" set NUCODE=? where NUCODE=?").toString());
			try {
				stmt.setString(1, newCode);
				stmt.setString(2, oldCode);
				executeUpdate(stmt);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
}
