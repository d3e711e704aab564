/*
 * Stores background-concentration posts in BACK_CONC_POST, each a numbered point with coordinates
 * and a name, and keeps their pollutant rows in BACK_CONC in step through a BackConcDAO created on
 * first use. Each post that is read pulls its pollutant list, each delete also removes pollutant
 * rows with the same key, and each write inserts the post and then its pollutants. setList and
 * setBackConc commit or roll back themselves, while doSetList, the public deletes and changeNuCode
 * leave the transaction to the caller. The setters and the region read treat a null NUCODE as an
 * empty string.
 */
package weldalin.ecosafe.meteochar.dao;

import weldalin.common.WeldalinException;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.meteochar.BackConcPost;
import weldalin.ecosafe.meteochar.Meteo;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BackConcPostDAO extends AbstractDao {
	static final String TABLE_NAME = "BACK_CONC_POST";
	/**
	 * Posts are keyed by NUCODE, REG and post number NUM, and the same three values key their
	 * pollutant rows in BACK_CONC.
	 */
	private static final String[][] PK_FIELDS = { { "NUCODE", "varchar(20)" },
			{ "REG", "varchar(18)" }, { "NUM", "SMALLINT" } };
	private static final String[][] FIELDS = {
			{ "COORDX", "INTEGER" }, 
			{ "COORDY", "INTEGER" }, 
			{ "NAME", "VARCHAR(250)" }, };
	 
	protected String[][] getFieldsList() {
	    return FIELDS;
	 }

	protected String[][] getPkFieldsList() {
	    return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}

	private BackConcDAO backConcDAO;

	/**
	 * A null nuCode is matched as an empty string, the same value doSetList and setBackConc store
	 * for it.
	 */
	public List<BackConcPost> getList(String nuCode, String region) throws WeldalinException {
		List<BackConcPost> list = new ArrayList<BackConcPost>();
		try {
			PreparedStatement stat = prepareStatement(getSelectAllSql()
					+ " WHERE NUCODE=? and REG=?");
			try {
				stat.setString(1, nuCode != null ? nuCode : "");
				stat.setString(2, region);
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					list.add(rsToData(rs));
				}
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	/**
	 * Builds one post from the current row and runs a further BACK_CONC query for its pollutants,
	 * so a list of n posts costs n extra queries while the outer ResultSet is still open.
	 */
	private BackConcPost rsToData(ResultSet rs) throws SQLException,
			WeldalinException {
		BackConcPost backConcPost = new BackConcPost();
		backConcPost.setNumber(rs.getInt("NUM"));
		backConcPost.setName(rs.getString("NAME"));
		backConcPost.setCoordX(rs.getInt("COORDX"));
		backConcPost.setCoordY(rs.getInt("COORDY"));
		backConcPost.setPollList(getBackConcDAO().getList(rs
				.getString("NUCODE"), rs.getString("REG"), backConcPost.getNumber()));
		return backConcPost;
	}

	/**
	 * Возвращает коллекцию точек, определенных в задание. Точки группируются по
	 * областям.
	 * 
	 * @param params
	 *            набор параметров задания
	 * @return коллекция точек(Post) в пределах полученных областей, сгруппированных по
	 *         областям
	 * @throws WeldalinException
	 */
	public Collection<Meteo> getList(TaskParams params) throws WeldalinException{
		// Groups posts by their NUCODE and REG pair; the returned collection holds one Meteo per
		// pair, in HashMap order rather than sorted.
		HashMap<MeteoKey, Meteo> map = new HashMap<MeteoKey, Meteo>();
		try {
			String regquery = RegionsList.getWhere(params.getRegionCodes(),
					params.isIncludeChildReg(), "REG");
			// A null or empty task NUCODE adds no filter, so posts of every NUCODE in the selected
			// regions are returned.
			String nuquery = (params.getNuCode() != null && params.getNuCode().length() > 0) ? "NUCODE=?"
					: "";
			String where = "";
			// Joins the non-empty parts with "and". A region clause R plus a NUCODE gives " where
			// (R) and NUCODE=?", R alone gives " where (R)", and neither gives no where clause, so
			// the whole table is read.
			if (regquery.length() > 0 || nuquery.length() > 0) {
				if (regquery.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += '(' + regquery + ')';
				}
				if (nuquery.length() > 0) {
					if (where.length() > 0)
						where += " and ";
					where += nuquery;
				}
				where = " where " + where;
			}
			PreparedStatement stat = prepareStatement(getSelectAllSql() + where);
			try {
				// Only parameter 1 is ever bound, so the region clause from RegionsList must carry
				// no placeholders.
				if (nuquery.length() > 0)
					stat.setString(1, params.getNuCode());
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					BackConcPost post = rsToData(rs);
					MeteoKey key = new MeteoKey(rs.getString("NUCODE"), rs
							.getString("REG"));
					Meteo meteo = map.get(key);
					if (meteo == null) {
						meteo = new Meteo();
						meteo.setNuCode(rs.getString("NUCODE"));
						meteo.setRegion(rs.getString("REG"));
						meteo.setPosts(new ArrayList<BackConcPost>());
						map.put(key, meteo);
					}
					meteo.getPosts().add(post);
				}
			} finally {
				stat.close();
			}
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} catch (SQLException e) {
			throw new WeldalinException(e);
		}
		return map.values();
	}	

	/**
	 * Deletes the posts of a NUCODE and then their pollutant rows; nothing is committed here.
	 */
	public void delete(String nuCode) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("delete from "
					+ getTableName() + " where NUCODE=?");
			try {
				stat.setString(1, nuCode);
				executeUpdate(stat);
				getBackConcDAO().delete(nuCode);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	public void delete(String nuCode, String region) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("delete from "
					+ getTableName() + " where NUCODE=? and REG=?");
			try {
				stat.setString(1, nuCode);
				stat.setString(2, region);
				executeUpdate(stat);
				getBackConcDAO().delete(nuCode, region);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}

	/**
	 * Helper for setBackConc that clears one post and its pollutant rows before the post is
	 * written again.
	 */
	private void delete(String nuCode, String region, int number)
			throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("delete from "
					+ getTableName() + " where NUCODE=? and REG=? and NUM=?");
			try {
				stat.setString(1, nuCode);
				stat.setString(2, region);
				stat.setInt(3, number);
				executeUpdate(stat);
				getBackConcDAO().delete(nuCode, region, number);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
	}
		
	/**
	 * Replaces all posts of a NUCODE and region as one unit: commits after doSetList succeeds, and
	 * rolls back on any exception before rethrowing it.
	 */
	public void setList(String nuCode, String region, List<BackConcPost> list) throws WeldalinException{
		try {
			doSetList(nuCode, region, list);
			commit();
		} catch (WeldalinException e){
			rollback();
			throw e;
		} catch (Exception e){
			rollback();
			throw new WeldalinException(e);
		}
	}
	
	/**
	 * Deletes the existing posts and pollutants for the pair first, so the list fully replaces
	 * them and an empty list just clears them. It does not commit; call it through setList unless
	 * the caller manages the transaction.
	 */
	public void doSetList(String nuCode, String region, List<BackConcPost> list) 
		throws WeldalinException{
		try {
			if (nuCode == null) 
				nuCode = "";
			delete(nuCode, region);
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
				for (BackConcPost bc : list) {
					stat.setString(1, nuCode);
					stat.setString(2, region);
					stat.setInt(3, bc.getNumber());
					stat.setInt(4, bc.getCoordX());
					stat.setInt(5, bc.getCoordY());
					// The name is passed through truncate with 250, the width of the NAME column.
					stat.setString(6, truncate(bc.getName(), 250));
					executeUpdate(stat);
					getBackConcDAO().insert(nuCode, region, bc.getNumber(),
							bc.getPollList());
				}
			} finally {
				stat.close();
			}
		} catch (Exception e){
			throw new WeldalinException(e);
		}		
	}

	/**
	 * Replaces only the post with bc's number and leaves the other posts of the region untouched,
	 * then commits; any failure rolls back.
	 */
	public void setBackConc(String nuCode, String region, BackConcPost bc) throws WeldalinException{
		try {
			if (nuCode == null) 
				nuCode = "";
			delete(nuCode, region, bc.getNumber());
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
					stat.setString(1, nuCode);
					stat.setString(2, region);
					stat.setInt(3, bc.getNumber());
					stat.setInt(4, bc.getCoordX());
					stat.setInt(5, bc.getCoordY());
					stat.setString(6, truncate(bc.getName(), 250));
					executeUpdate(stat);
					getBackConcDAO().insert(nuCode, region, bc.getNumber(),
							bc.getPollList());
			} finally {
				stat.close();
			}
			commit();
		} catch (Exception e){
			rollback();
			throw new WeldalinException(e);
		}
	}


	
	
	/**
	 * Created on first use and then reused, so every cascade from this DAO goes through one
	 * BackConcDAO instance.
	 */
	BackConcDAO getBackConcDAO() {
		if (backConcDAO == null) {
			backConcDAO = new BackConcDAO();
		}
		return backConcDAO;
	}

	/**
	 * Renames the posts first and then their pollutant rows, so both tables move to newCode; the
	 * caller must commit.
	 */
	void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			PreparedStatement stat = prepareStatement("update " + getTableName()
					+ " set NUCODE=? where NUCODE=?");
			try {
				stat.setString(1, newCode);
				stat.setString(2, oldCode);
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			getBackConcDAO().changeNuCode(oldCode, newCode);
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}

	}
}
