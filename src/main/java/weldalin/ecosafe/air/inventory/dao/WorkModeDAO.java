/*
 * Stores the work modes for one emission source and calculation period in table WORKMODE, keyed by
 * organization code, source ID, period and mode number. Each mode's pollutants live in
 * WORKMODEPOLL and are handled by WorkModePollDAO. getList loads them first as a map by mode
 * number and attaches each list to its mode. setList replaces the whole set by deleting from both
 * tables and then inserting into both. Every delete variant and the organization-code rename also
 * act on the pollutant table, and a cascading foreign key on (NUCODE, ID) ties mode rows to B0101.
 */
package weldalin.ecosafe.air.inventory.dao;

import weldalin.common.air.IPollutantAir;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.CalcKind;
import weldalin.ecosafe.air.inventory.WorkMode;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkModeDAO extends AbstractDao {

	static final String TABLE_NAME = "WORKMODE";
	/**
	 * setList binds these key columns in this order as parameters 1 to 4.
	 */
	private final String[][] PK_FIELDS = {
			{"NUCODE", "VARCHAR(20)"},
			{"ID", "NUMERIC(18)"},
			{"KV", "SMALLINT"},
			{"NUM", "SMALLINT"},
	};

	/**
	 * setList binds these in this order as parameters 5 to 11, after the four key columns.
	 */
	private final String[][] FIELDS = {
			{"NAME", "VARCHAR(100)"},
			{"STARTTIME", "INTEGER"},
			{"ENDTIME", "INTEGER"},
			{"DAYSOFYEAR", "SMALLINT"},
			{"CALCKIND", "smallint"},
			{"METKIND", "integer"},
			{"METID", "NUMERIC(18)"},
	};
	
	protected void executeScript(){
		createForeignKey();
	}
	
	/**
	 * Rows follow B0101 on update and delete; SQL and DAO errors are printed and ignored.
	 */
	protected void createForeignKey() {
		try {
			String sql = new StringBuilder()
				.append("alter table ").append(getTableName())
				.append(" add foreign key(NUCODE, ID) references ")
				.append("B0101")
				.append("(KODP, ID) on update cascade on delete cascade")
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

	private WorkModePollDAO pollutantDAO;
	/**
	 * Created on first use and reused, so the child DAO's cached statements are shared across
	 * calls.
	 */
	private WorkModePollDAO getPollutantDAO(){
		if(pollutantDAO == null) pollutantDAO = new WorkModePollDAO();
		return pollutantDAO;
	}
	
	/** 
	 * Получение списка режимов работы для источника выбросов
	 * @param nu код организации
	 * @param id код источника выбросов
	 * @param valPer период расчета валовых выбросов
	 * @return список режимов работы источника выбросов
	 */
	public List<WorkMode> getList(String nu, long id, int valPer) throws DaoException {
		List<WorkMode> list = new ArrayList<WorkMode>();
		try {
			// Pollutants for all modes of this source and period come from one query made before
			// the mode rows are read.
			Map<Integer, List<IPollutantAir>> map = getPollutantDAO().getList(nu, id, valPer);
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append(getSelectAllSql()).append( " where NUCODE=? and ID=? and KV=? order by NUM").toString());
			try {
				stmt.setString(1, nu);
				stmt.setLong(2, id);
				stmt.setInt(3, valPer);
				ResultSet rs = executeQuery(stmt);
				while(rs.next()){
					WorkMode wm = new WorkMode(rs.getInt("NUM"), rs.getString("NAME"), rs.getInt("STARTTIME"), rs.getInt("ENDTIME"), rs.getInt("DAYSOFYEAR"));
					// CALCKIND holds an enum ordinal; a value below 0 or past the last CalcKind
					// constant leaves the mode's existing calc kind unchanged.
					int kind = rs.getInt("CALCKIND");
					if(kind >= 0 && kind < CalcKind.values().length)
						wm.setCalcKind(CalcKind.values()[kind]);
					wm.setMethodicsKind(rs.getInt("METKIND"));
					wm.setMethodicsId(rs.getLong("METID"));
					// A mode without stored pollutants gets an empty list, never null.
					List<IPollutantAir> lpol = map.get(wm.getNumber());
					if(lpol == null){
						lpol = new ArrayList<IPollutantAir>();
					}
					wm.setPollutants(lpol);
					list.add(wm);
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * Сохранение указанного списка режимов работы
	 * @param nu код организации
	 * @param id код источника выбросов
	 * @param valPer период расчета валовых выбросов
	 * @param list список режимов работы
	 * @throws DaoException
	 */
	public void setList(String nu, long id, int valPer, List<WorkMode> list) throws DaoException {
		// delete all old items
		delete(nu, id, valPer);
		
		// insert all new itemd
		try {
			PreparedStatement stmt = prepareStatement(getInsertSql());
			try {
				// Pollutant lists are gathered by mode number and written only after all mode rows
				// exist, which the foreign key from WORKMODEPOLL on (NUCODE, ID, KV, NUM)
				// requires.
				Map<Integer, List<IPollutantAir>> map = new HashMap<Integer, List<IPollutantAir>>();
				for (WorkMode workMode : list) {
					int ix = 0;
					stmt.setString(++ix, nu);
					stmt.setLong(++ix, id);
					stmt.setInt(++ix, valPer);
					stmt.setInt(++ix, workMode.getNumber());
					// Names longer than the 100-character NAME column are cut to fit.
					stmt.setString(++ix, truncate(workMode.getName(), 100));
					stmt.setInt(++ix, workMode.getStartTime());
					stmt.setInt(++ix, workMode.getEndTime());
					stmt.setInt(++ix, workMode.getDayOfYear());
					// Stored as the ordinal that getList reads back as an index, so getCalcKind
					// must not be null here.
					stmt.setInt(++ix, workMode.getCalcKind().ordinal());
					stmt.setInt(++ix, workMode.getMethodicsKind());
					stmt.setLong(++ix, workMode.getMethodicsId());
					execute(stmt);
					// Two modes with the same number share one map key, and only the later mode's
					// pollutant list is kept.
					map.put(workMode.getNumber(), workMode.getPollutants());
				}
				getPollutantDAO().insert(nu, valPer, id, map);
			} finally {
				stmt.close();
			}
			
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Удаление списка режимов работы определенного источника выбросов за выбранный период расчета валовых выбросов
	 * @param nu код организации
	 * @param id код источника выбросов
	 * @param valPer период расчета валовых выбросов
	 * @throws DaoException
	 */
	public void delete(String nu, long id, int valPer) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("delete from ").append(getTableName())
				.append(" where NUCODE=? and ID=? and KV=?").toString());
			try {
				stmt.setString(1, nu);
				stmt.setLong(2, id);
				stmt.setInt(3, valPer);
				executeUpdate(stmt);
				// Pollutant rows for the same period go too; note that the child method takes (nu,
				// valPer, id), not this method's order.
				getPollutantDAO().delete(nu, valPer, id);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Clears modes and their pollutants for every period of the source.
	 */
	public void delete(String nu, long id) throws DaoException {
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("delete from ").append(getTableName())
				.append(" where NUCODE=? and ID=?").toString());
			try {
				stmt.setString(1, nu);
				stmt.setLong(2, id);
				executeUpdate(stmt);
				getPollutantDAO().delete(nu, id);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Clears modes and their pollutants for every source of the organization.
	 */
	public void delete(String nu) throws DaoException{
		try {
			PreparedStatement stmt = prepareStatement(new StringBuilder()
				.append("delete from ").append(getTableName())
				.append(" where NUCODE=?").toString());
			try {
				stmt.setString(1, nu);
				executeUpdate(stmt);
				getPollutantDAO().delete(nu);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/**
	 * Renames the code on mode rows and then on pollutant rows as two separate updates; this
	 * method does not commit.
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException {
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
			getPollutantDAO().changeNuCode(oldCode, newCode);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
