/*
 * Builds readable text about toxicological methodics from the TOXIC_METODICS and TOXIC_TASKS
 * tables with hand-written queries. getToxicInfo reads a task's comma-separated methodic numbers
 * and calls getToxicMInfo for each, collecting one line per methodic under a heading.
 */
package weldalin.gias.request;

import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Класс для работы с информацией по токсикологическим методикам
 *
 */
public class ToxicInfoDAO extends AbstractDao {

	/**
	 * The key and field lists hold a single empty pair; the queries here are written out in full
	 * and do not use them.
	 */
	@Override
	protected String[][] getPkFieldsList() {
		return new String[][] { { "","" } };
	}

	@Override
	protected String[][] getFieldsList() {
		return new String[][] { { "","" } };
	}

	@Override
	protected String getTableName() {
		return "TOXIC_METODICS";
	}
	
	/**
	 * Возвращает информацию по методике
	 * @param mId номер методики
	 */
	public String getToxicMInfo(String mId) {
		try {
			PreparedStatement selectStatement = prepareStatement("select ID, LIB, TASK from TOXIC_METODICS where ID=?");
			try {
				selectStatement.setString(1, mId);
				ResultSet rs = executeQuery(selectStatement);				
				// A found row gives a tab-indented line with the library, its description from
				// LibInfo and the task; a missing row, SQLException or DaoException all fall
				// through to the not-found line.
				if (rs.next())
					return "\tметодика " + mId + " библиотека " + rs.getString("LIB") + "("+LibInfo.getLibInfo(rs.getString("LIB"))+") задача " + rs.getString("TASK");
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {				
		} catch (DaoException e) {
		}
		return "\tметодика " + mId + " не найдена";
	}
	
	/**
	 * Возвращает информацию по методикам, используемым в задаче
	 * @param taskId номер задачи
	 */
	public String getToxicInfo(int taskId){
		StringBuilder result = new StringBuilder("Методики\n");
		
		try {
			PreparedStatement selectStatement = prepareStatement("select METODICS_ID from TOXIC_TASKS where ID="+taskId);
			try {
				ResultSet rs = executeQuery(selectStatement);				
				if (rs.next()) {
					// список номеров методик через запятую
					String remaining = rs.getString("METODICS_ID");
					// Splits the list at each comma: for "3,7" it looks up "3", then "7",
					// appending one line per number after the heading.
					while (!"".equals(remaining)) {
						String mId;
						if (remaining.indexOf(',') > 0) {
							mId = remaining.substring(0, remaining.indexOf(','));
							remaining = remaining.substring(remaining.indexOf(',') + 1);
						} else {
							mId = remaining;
							remaining = "";
						}
						result.append(getToxicMInfo(mId) + "\n");
					}
					return result.toString();
				}
			} finally {
				selectStatement.close();
			}
		} catch (SQLException e) {				
		} catch (DaoException e) {
		}		
		
		// Reached when the task has no row or a query fails, so callers get null instead of the
		// heading.
		return null;		
	}
}
