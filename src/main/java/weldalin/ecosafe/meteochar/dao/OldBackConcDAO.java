/*
 * Reads and writes the background pollutant concentrations of one enterprise in table B0304FON,
 * where rows are keyed by enterprise code KODP and pollutant code KDZV. Reading combines each row
 * with pollutant data from a PollutantsController, which is looked up once and cached, to fill in
 * the pollutant name and limit value. Writing replaces rows rather than updating them: setList
 * deletes all rows of the enterprise and then inserts the given list, while setBackConc replaces
 * one pollutant row. Both commit on success and roll back on any exception, while the
 * package-private delete and changeNuCode leave committing to their caller.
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

/**
 * Импорируем фоновые концентрации из базы ЭКОЛОГ
 *
 */

public class OldBackConcDAO extends AbstractDao {
	static final String TABLE_NAME = "B0304FON";
	
	/**
	 * setList and setBackConc bind parameters 1 to 3 as enterprise code, pollutant code and
	 * concentration, the same order as PK_FIELDS followed by FIELDS, so reordering these arrays
	 * means changing those bindings too.
	 */
	private static final String[][] PK_FIELDS = {
		{"KODP", "varchar(20)"},
		{"KDZV", "integer"}
	};
	
	private static final String[][] FIELDS = {
		{"KONC", "NUMERIC(15,5)"},
	};
	
	private PollutantsController pollutantsController;
	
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
	
	public PollutantsController getPollutantsController()
		throws ServiceLocatorException
	{
		// Fetched from the service locator on the first call and reused by every later call on
		// this instance.
		if (pollutantsController == null) {
			pollutantsController = (PollutantsController)ServiceLocatorFactory.getLocator().getService(PollutantsController.class.getName());
		}
		return pollutantsController;
	}

	
	/**
	 * Получаем список фоновых концентраций
	 * @param nuCode - номер предприятия
	 * @return список фоновых конц.
	 */
	public List<BackConc> getList(String nuCode) throws WeldalinException {
		List<BackConc> list = new ArrayList<BackConc>();
		
		try {
			// Only rows of the given enterprise are selected, and an unknown code gives an empty
			// list.
			PreparedStatement stat = prepareStatement(getSelectAllSql()+" WHERE KODP=?");
			try {
				stat.setString(1, nuCode);
				ResultSet rs = executeQuery(stat);
				while (rs.next()) {
					// KDZV is resolved through the pollutant controller to supply the code, name
					// and limits for this row.
					Pollutant poll = getPollutantsController().getPollutant(rs.getInt("KDZV"));
					BackConc backConc = new BackConc(poll.getCode(), poll.getName());
					backConc.setConc(rs.getDouble("KONC"));
					
					// возьмём ПДК
					double pdk=0;
					// Takes getPdmr when it is positive, otherwise getPdss when positive,
					// otherwise getObuv as is. For example, pdmr 0 and pdss 0.05 give 0.05, and if
					// both are 0 then obuv is used even when it is also 0.
					if (poll.getPdmr() > 0) {
						pdk = poll.getPdmr();
					} else if (poll.getPdss() > 0) {
						pdk = poll.getPdss();
					} else {
						pdk = poll.getObuv();
					}
					backConc.setPdk(pdk);
					
					list.add(backConc);
				}
			} finally {
				stat.close();
			}
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		return list;
	}

	/**
	 * Удаляем все фоновые концентрации из базы для данного предприятия
	 * @param nuCode
	 */
	void delete(String nuCode) throws WeldalinException {
		try {
			// Removes all rows of the enterprise without committing, which lets setList run this
			// delete and its inserts in one transaction.
			PreparedStatement stat = prepareStatement("delete from "+getTableName()+" where KODP=?");
			try {
				stat.setString(1, nuCode);
				executeUpdate(stat);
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
	 * Удаляем фоновую концентрацию из базы для данного предприятия и кода загрязнения
	 * @param nuCode
	 */
	private void delete(String nuCode, int pollCode) throws WeldalinException {
		try {
			// Because KODP and KDZV form the key, this removes at most one row, and it does not
			// commit either.
			PreparedStatement stat = prepareStatement("delete from "+getTableName()+" where KODP=? and KDZV=?");
			try {
				stat.setString(1, nuCode);
				stat.setInt(2, pollCode);
				executeUpdate(stat);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		} 
	}


	public void setList(String nuCode, List<BackConc> list) throws WeldalinException {
		try {
			// удаляем все запилы
			delete(nuCode);
			
			// добавляем новые 
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
			// One prepared statement is reused for each element, and an empty list leaves the
			// enterprise with no rows once the delete has run.
			for (BackConc bc : list) {
					stat.setString(1, nuCode);
					stat.setInt(2, bc.getCode());
					stat.setDouble(3, bc.getConc());
					
					executeUpdate(stat);
			}} finally {
				stat.close();
			}
			// The commit covers the delete and every insert, and on failure the rollback also
			// undoes the delete, so the old rows stay in place.
			commit();
		} catch (Exception e) {
			rollback();
			throw new WeldalinException(e);
		}
	
	}
	
	/**
	 * Импортируем фоновую концентрацию в базу
	 * @param nuCode - номер предприятия
	 * @param bc - фоновая концентрация
	 * @throws WeldalinException 
	 */
	public void setBackConc(String nuCode, BackConc bc) throws WeldalinException {
		try {
			// удаляем старый запил
			delete(nuCode, bc.getCode());
			
			// добавляем новый
			PreparedStatement stat = prepareStatement(getInsertSql());
			try {
				stat.setString(1, nuCode);
				stat.setInt(2, bc.getCode());
				stat.setDouble(3, bc.getConc());
				
				executeUpdate(stat);
			} finally {
				stat.close();
			}
			commit();
		} catch (Exception e) {
			rollback();
			throw new WeldalinException(e);
		}
	}

	
	void changeNuCode(String oldCode, String newCode) throws WeldalinException {
		try {
			// Moves every row from the old enterprise code to the new one, without committing, so
			// the change joins the caller's transaction.
			PreparedStatement stat = prepareStatement("update "+getTableName()+" set KODP=? where KODP=?");
			try {
				stat.setString(1, newCode);
				stat.setString(2, oldCode);
				executeUpdate(stat);
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new WeldalinException(e);
		} catch (DaoException e) {
			throw new WeldalinException(e);
		}
		
	}

}
