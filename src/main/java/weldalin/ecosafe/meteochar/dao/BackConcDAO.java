/*
 * Stores per-pollutant background concentrations in BACK_CONC, one row per NUCODE, REG, post
 * number NUM and pollutant CODE, each with a total CONC and four directional values. Rows are read
 * back into BackConc objects, which take their pollutant name and a limit value from a
 * PollutantsController located on first use. Rows are inserted in bulk for one post, deleted by
 * three widths of key prefix, and moved to a new NUCODE. BackConcPostDAO makes these calls when it
 * reads, replaces, deletes or renames posts. No method here commits, and insert is the only one
 * that rolls back.
 */
package weldalin.ecosafe.meteochar.dao;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.air.Pollutant;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.air.qualifiers.PollutantsController;
import weldalin.ecosafe.meteochar.BackConc;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BackConcDAO extends AbstractDao{
	static final String TABLE_NAME = "BACK_CONC";
	/**
	 * Key columns in table order; insert binds them as parameters 1 to 4, before the FIELDS
	 * values.
	 */
	private static final String[][] PK_FIELDS = {
		{"NUCODE", "VARCHAR(20)"},
		{"REG", "varchar(18)"},
		{"NUM", "SMALLINT"},
		{"CODE", "INTEGER"}
	};
	/**
	 * Value columns; insert binds them as parameters 5 to 9 in this order (CONC, CONCN, CONCW,
	 * CONCS, CONCE), so its indices must change whenever this array changes.
	 */
	private static final String[][] FIELDS = {
		{"CONC", "NUMERIC(15,5)"},
		{"CONCN", "NUMERIC(15,5)"},
		{"CONCW", "NUMERIC(15,5)"},
		{"CONCS", "NUMERIC(15,5)"},
		{"CONCE", "NUMERIC(15,5)"},
	};
	 
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
	private PollutantsController pollutantsController;

	/**
	 * Looks the controller up once through the service locator and caches it in the field for
	 * later rows and calls.
	 */
	public PollutantsController getPollutantsController()
			throws ServiceLocatorException {
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController) ServiceLocatorFactory
					.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}
	
	/**
	 * Returns every pollutant row of one post, with one controller lookup by CODE per row; a post
	 * with no rows gives an empty list.
	 */
	public List<BackConc> getList(String nuCode, String region, int number) throws WeldalinException{
		List<BackConc> list = new ArrayList<BackConc>();
		try {
			PreparedStatement stat = prepareStatement(getSelectAllSql() + " WHERE NUCODE=? AND REG=? AND NUM=?");
			try{
				stat.setString(1, nuCode);
				stat.setString(2, region);
				stat.setInt(3, number);
				ResultSet rs = executeQuery(stat);
				while(rs.next()){
					Pollutant poll = getPollutantsController().getPollutant(rs.getInt("CODE"));	
					BackConc backConc = new BackConc(poll.getCode(), poll.getName());
					// The limit is the first positive value of getPdmr, then getPdss, otherwise
					// getObuv. For example, pdmr 0 and pdss 0.05 gives 0.05; if both are zero or
					// negative, the obuv value is used whatever it is.
					double pdk = 0;
					if (poll.getPdmr() > 0){
						pdk = poll.getPdmr();
					} else if (poll.getPdss() > 0){
						pdk = poll.getPdss();
					} else {
						pdk = poll.getObuv();
					}
					backConc.setPdk(pdk);
					backConc.setConc(rs.getDouble("CONC"));
					backConc.setConcN(rs.getDouble("CONCN"));
					backConc.setConcE(rs.getDouble("CONCE"));
					backConc.setConcW(rs.getDouble("CONCW"));
					backConc.setConcS(rs.getDouble("CONCS"));					
					list.add(backConc);			
				}
			} finally{
				stat.close();
			}
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} catch (SQLException e){
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	
	/**
	 * Removes the pollutant rows of a single post; the two overloads below widen the match to a
	 * whole region or a whole NUCODE.
	 */
	public void delete(String nuCode, String region, int number) throws WeldalinException{
		try {
			PreparedStatement stat = prepareStatement("delete from " + getTableName() + " where NUCODE=? and REG=? and NUM=?");
			try{
				stat.setString(1, nuCode);
				stat.setString(2, region);
				stat.setInt(3, number);
				executeUpdate(stat);
			} finally{
				stat.close();
			}			
		} catch (SQLException e){
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	public void delete(String nuCode) throws WeldalinException{
		try {
			PreparedStatement stat = prepareStatement("delete from " + getTableName() + " where NUCODE=?");
			try{
				stat.setString(1, nuCode);
				executeUpdate(stat);
			} finally{
				stat.close();
			}			
		} catch (SQLException e){
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	public void delete(String nuCode, String region) throws WeldalinException{
		try {
			PreparedStatement stat = prepareStatement("delete from " + getTableName() + " where NUCODE=? and REG=?");
			try{
				stat.setString(1, nuCode);
				stat.setString(2, region);
				executeUpdate(stat);
			} finally{
				stat.close();
			}			
		} catch (SQLException e){
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
	
	
	/**
	 * Inserts one row per element of list under the same post key, reusing one statement, so an
	 * empty list writes nothing. On any failure the connection is rolled back before the wrapped
	 * exception is thrown; on success, committing is left to the caller.
	 */
	public void insert(String nuCode, String region, int number, List<BackConc> list) throws WeldalinException{
		try {
			PreparedStatement stat = prepareStatement(getInsertSql());
			try{
				for (BackConc bc : list){
					stat.setString(1, nuCode);
					stat.setString(2, region);
					stat.setInt(3, number);
					stat.setInt(4, bc.getCode());
					stat.setDouble(5, bc.getConc());
					stat.setDouble(6, bc.getConcN());
					stat.setDouble(7, bc.getConcW());
					stat.setDouble(8, bc.getConcS());
					stat.setDouble(9, bc.getConcE());
					executeUpdate(stat);
				}
			} finally{
				stat.close();
			}			
		} catch (Exception e){
			rollback();
			throw new WeldalinException(e);
		}
	}
	
	/**
	 * Moves every row from oldCode to newCode without committing; BackConcPostDAO.changeNuCode
	 * calls it after renaming the posts.
	 */
	void changeNuCode(String oldCode, String newCode) throws WeldalinException{
		try {
			PreparedStatement stat = prepareStatement("update " + getTableName() + " set NUCODE=? where NUCODE=?");
			try{
				stat.setString(1, newCode);
				stat.setString(2, oldCode);
				executeUpdate(stat);
			} finally{
				stat.close();
			}			
		} catch (SQLException e){
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}		
	}

}
