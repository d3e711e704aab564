/*
 * Recodes obsolete region codes across the database. getNewCode finds a code's replacement in
 * ALTNAMES, or walks up the code hierarchy checked against KLREG. getRegions keeps the distinct
 * SPISOKKR.NGDU values that have a replacement. recode(listener) then rewrites each of them in
 * INVENTORY.REGION, in every table with a plain REG column and in SPISOKKR.NGDU. It commits once
 * at the end, or rolls back everything on failure. Prepared statements and the region list are
 * cached until connectionClose, and error feeds getMessage.
 */
package weldalin.qualifiers.region.request;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.qualifiers.region.RegionRecoder;
import weldalin.common.view.ProgressEvent;
import weldalin.common.view.ProgressListener;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;
import and.util.Utilities;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Перекодировка регионов
 * 
 */
public class RegionRecoderController extends AbstractDao implements RegionRecoder {
	private static final Logger log = LoggerFactory.getLogger(RegionRecoderController.class);
	/**
	 * The ALTNAMES key is the OLDCODE/NEWCODE pair, each varchar(18). FIELDS is empty, so the
	 * table has no non-key columns.
	 */
	private final String PK_FIELDS[][] = { { "OLDCODE", "varchar(18)" }, { "NEWCODE", "varchar(18)" } };
	private final String FIELDS[][] = new String[0][];

	private String selectRegSql;
	private Set<String> excludingTables;
	private List<RecodeReg> regionsList;
	private List<RecodeItem> queryList;
	/**
	 * Counts failed updates and is never reset. recode counts every caught failure, including
	 * skipped PRIMARY ones, while recodeReg counts only those it rethrows.
	 */
	private int error = 0;
	/**
	 * Both statements are prepared lazily and reused. They are closed at the end of
	 * recode(listener) and in connectionClose.
	 */
	private PreparedStatement existsStatement;
	private PreparedStatement selectRegStatement;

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
		return "ALTNAMES";
	}

	@Override
	protected URL getScriptUrl() {
		return getClass().getResource("/weldalin/qualifiers/region/resources/altnames.sql");
	}

	/**
	 * The query becomes "select NEWCODE from ALTNAMES where OLDCODE=?". The lookup of "43"
	 * prepares selectRegStatement, and a failure there is only logged, so construction still
	 * succeeds.
	 */
	public RegionRecoderController() {
		this.selectRegSql = new StringBuilder("select NEWCODE from ").append(getTableName()).append(" where OLDCODE=?")
				.toString();
		this.excludingTables = new HashSet<>();
		excludingTables.add("TABAVT1");
		try {
			getNewCode("43");
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * @param oldCode
	 * @return возвращает новый регион
	 * @throws DaoException
	 */
	@Override
	public String getNewCode(String oldCode) throws DaoException {
		// An ALTNAMES match wins outright. Codes of two characters or fewer get no other check and
		// return null when unmatched.
		try {
			if (selectRegStatement == null)
				selectRegStatement = prepareStatement(selectRegSql);
			selectRegStatement.setString(1, oldCode);
			ResultSet rs = executeQuery(selectRegStatement);
			try {
				if (rs.next())
					return rs.getString("NEWCODE");
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// Longer codes already present in KLREG return null, meaning no recoding is needed.
		// Otherwise the parent is used if KLREG has it, or else recursion goes on from the parent.
		// For example, "1234567", absent from both tables, gives parent "1234". If KLREG holds
		// "1234", that is returned; if not, getNewCode("1234") checks ALTNAMES and then tries
		// "12".
		if (oldCode.length() > 2) {
			try {
				if (existsRegion(oldCode)) // Регион уже есть в справочнике - перекодировка не нужна
					return null;
				oldCode = getParentCode(oldCode);
				if (oldCode == null || oldCode.length() < 2)
					return null;
				if (existsRegion(oldCode))
					return oldCode;
				return getNewCode(oldCode);
			} catch (Exception e) {
				throw new DaoException(e);
			}
		}
		return null;
	}

	/**
	 * Есть ли такой регион
	 * 
	 * @param oldCode
	 * @throws SQLException
	 * @throws DaoException
	 */
	private boolean existsRegion(String oldCode) throws SQLException, DaoException {
		// Uses existsStatement.executeQuery directly, not the base class executeQuery.
		if (existsStatement == null)
			existsStatement = prepareStatement("select KOD from KLREG where KOD=?");
		existsStatement.setString(1, oldCode);
		ResultSet rs = existsStatement.executeQuery();
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	/**
	 * @param childCode
	 * @return получаем код-родителя для дочернего кода
	 */
	private String getParentCode(String childCode) {
		// Maps a 4-, 7- or 12-character code to its 2-, 4- or 7-character prefix, and an all-zero
		// segment skips a level. For example, "120000000123" has "00000" at positions 2–6 and
		// yields "12". Any other length yields null, which stops the walk in getNewCode.
		switch (childCode.length()) {
		case 4:
			return childCode.substring(0, 2);
		case 7:
			if ("00".equals(childCode.substring(2, 4)))
				return childCode.substring(0, 2);
			return childCode.substring(0, 4);
		case 12:
			if ("00000".equals(childCode.substring(2, 7)))
				return childCode.substring(0, 2);
			if ("000".equals(childCode.substring(4, 7)))
				return childCode.substring(0, 4);
			return childCode.substring(0, 7);
		default:
			return null;
		}
	}

	/**
	 * Получить все регионы
	 * 
	 * @throws DaoException
	 */
	public List<RecodeReg> getRegions() throws DaoException {
		// Cached until connectionClose clears it, so repeated calls such as getRegionCount cost no
		// further queries.
		if (regionsList != null)
			return regionsList;
		List<RecodeReg> regions = new ArrayList<>();
		try {
			// Only values for which getNewCode returns non-null become RecodeReg entries. Closing
			// the statement in finally also closes its ResultSet.
			PreparedStatement statement = prepareStatement("select distinct NGDU from SPISOKKR order by NGDU");
			try {
				ResultSet rs = executeQuery(statement);
				while (rs.next()) {
					String oldCode = rs.getString("NGDU");
					String newCode = getNewCode(oldCode);
					if (newCode != null)
						regions.add(new RecodeReg(oldCode, newCode));
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		regionsList = regions;
		return regionsList;
	}

	@Override
	public void recode(ProgressListener listener) throws Exception {
		long startTime = System.currentTimeMillis();
		log.info("Start recode regions");
		try {
			// Both statements are prepared up front so the finally block can close them even if
			// getRegions fails.
			if (selectRegStatement == null)
				selectRegStatement = prepareStatement(selectRegSql);
			if (existsStatement == null)
				existsStatement = prepareStatement("select KOD from KLREG where KOD=?");
			try {
				// The progress index starts at 1 and rises by one per region.
				int i = 1;
				for (RecodeReg reg: getRegions()) {
					listener.changeProgress(new ProgressEvent(this, 
							new StringBuilder(String.valueOf(reg.oldCode)).append(" -> ").append(reg.newCode).toString(), i++));
					recode(reg.oldCode, reg.newCode);
				}
				listener.hideProgress(new ProgressEvent(this));
				// One commit covers all regions. Any exception below rolls back the whole run and
				// is rethrown to the caller.
				commit();
				log.info(new StringBuilder("Finish recode regions. Time = ")
						.append(Utilities.timeFormat(System.currentTimeMillis() - startTime)).toString());
			} finally {
				existsStatement.close();
				selectRegStatement.close();
			}
		} catch (Exception e) {
			rollback();
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Перекодировка региона во всех таблицах
	 * 
	 * @param oldCode
	 * @param newCode
	 * @throws Exception
	 */
	private void recode(String oldCode, String newCode) throws Exception {
		long startTime = System.currentTimeMillis();
		log.info(new StringBuilder("Start recode region: old=").append(oldCode).append(" new=").append(newCode)
				.toString());
		// getQueries orders the items as INVENTORY first, then the REG tables, then SPISOKKR.
		// SPISOKKR gets the per-KODP update instead of the generic one.
		for (RecodeItem item : getQueries()) {
			if (item.getTable().equals("SPISOKKR")) {
				recodeReg(oldCode, newCode);
				continue;
			}
			try {
				PreparedStatement statement = prepareStatement(item.getQuery());
				try {
					// Parameter 1 is the new code and parameter 2 the old, matching "set F=? where
					// F=?".
					statement.setString(1, newCode);
					statement.setString(2, oldCode);
					statement.executeUpdate();
				} finally {
					statement.close();
				}
			} catch (Exception e) {
				error++;
				log.error(new StringBuilder("Error recode for query=").append(item.getTable()).append(", old=")
						.append(oldCode).append(", new=").append(newCode).append(". ").append(e.getMessage())
						.toString());
				// An error whose message mentions PRIMARY is counted and skipped, so the other
				// tables still get recoded. Any other error is counted and aborts the run.
				if (e.getMessage().contains("PRIMARY"))
					continue;
				throw e;
			}
		}
		log.info(new StringBuilder("Finish recode region: old=").append(oldCode).append(" new=").append(newCode)
				.append(". Time= ").append(Utilities.timeFormat(System.currentTimeMillis() - startTime)).toString());
	}

	/**
	 * Спец. перекодировка для SPISOKKR
	 * 
	 * @param oldCode
	 * @param newCode
	 * @throws Exception
	 */
	private void recodeReg(String oldCode, String newCode) throws Exception {
		// Updates one KODP at a time, so a key clash for one KODP does not stop the others. KODP
		// values come from the whole table, and those with no old-code rows update nothing.
		String query = "UPDATE SPISOKKR set NGDU=? where NGDU=? and KODP=?";
		String kodp = null;
		PreparedStatement statement = prepareStatement(query);
		PreparedStatement selectStatement = prepareStatement("select distinct KODP from SPISOKKR");
		try {
			ResultSet rs = selectStatement.executeQuery();
			while (rs.next()) {
				try {
					kodp = rs.getString("KODP");
					statement.setString(1, newCode);
					statement.setString(2, oldCode);
					statement.setString(3, kodp);
					statement.executeUpdate();
				} catch (Exception e) {
					log.warn(new StringBuilder("Error recode for SPISOKKR kodp=").append(kodp).append(", old=")
							.append(oldCode).append(", new=").append(newCode).append(". ").append(e.getMessage())
							.toString());
					// PRIMARY clashes are only warned about and are not counted. Other errors are
					// counted and rethrown.
					if (e.getMessage().contains("PRIMARY"))
						continue;
					error++;
					throw e;
				}
			}
		} finally {
			statement.close();
			selectStatement.close();
		}
	}

	/**
	 * Получить запросы для перекодировки
	 * 
	 * @throws SQLException
	 * @throws DaoException
	 */
	private List<RecodeItem> getQueries() throws SQLException, DaoException {
		// Built once and never cleared, unlike regionsList.
		if (queryList != null)
			return queryList;
		List<RecodeItem> queries = new ArrayList<>();
		queries.add(new RecodeItem("INVENTORY", "REGION"));
		// Selects user tables (RDB$ names excluded) whose trimmed, upper-cased column name is REG
		// and whose field is not computed. rtrim and trim remove the padding from the stored
		// names.
		String sql = "select rtrim(RDB$RELATION_NAME) from RDB$RELATION_FIELDS a " + "where "
				+ "AnsiUpper(RTRIM(RDB$FIELD_NAME))='REG' and " + "(not RDB$RELATION_NAME starting 'RDB$') and "
				+ "(select RDB$COMPUTED_SOURCE from RDB$FIELDS where RDB$FIELD_NAME=a.RDB$FIELD_SOURCE) is null";

		PreparedStatement statement = prepareStatement(sql);
		try {
			ResultSet rs = executeQuery(statement);
			while (rs.next()) {
				String tableName = rs.getString(1).trim();
				// TABAVT1, added by the constructor, is left out here.
				if (!excludingTables.contains(tableName))
					queries.add(new RecodeItem(tableName, "REG"));
			}
		} finally {
			statement.close();
		}
		queries.add(new RecodeItem("SPISOKKR", "NGDU"));
		queryList = queries;
		return queryList;
	}

	private static class RecodeReg {
		private String oldCode;
		private String newCode;

		public RecodeReg(String oldCode, String newCode) {
			this.oldCode = oldCode;
			this.newCode = newCode;
		}
	}

	@Override
	public String getMessage() {
		// When errors occurred, returns an HTML message giving the error count.
		if (error > 0)
			return new StringBuilder("<html>").append("<center>" + "Перекодировка завершена!<br>"
					+ "При перекодировке было <b>").append(error)
					.append("</b> " + "ошибок.<br>"
							+ "Вышлите разработчикам сообщение об ошибке для анализа.</center></html>")
					.toString();
		return "Перекодировка успешно завершена!";
	}

	@Override
	public int getRegionCount() {
		try {
			return getRegions().size();
		} catch (DaoException e) {
			log.error(e.getMessage(), e);
		}
		return 0;
	}

	@Override
	public void connectionClose(ConnectionEvent e) {
		try {
			if (existsStatement != null && !existsStatement.isClosed())
				existsStatement.close();
		} catch (Exception ignore) {
		}
		try {
			if (selectRegStatement != null && !selectRegStatement.isClosed())
				selectRegStatement.close();
		} catch (Exception ignore) {
		}
		existsStatement = null;
		selectRegStatement = null;
		regionsList = null;
	}

	private static class RecodeItem {
		private String table;
		private String field;

		public RecodeItem(String table, String field) {
			this.table = table;
			this.field = field;
		}

		public String getTable() {
			return table;
		}

		public String getQuery() {
			// For table T and field F, builds "update T set F=? where F=?".
			return new StringBuilder("update ").append(table).append(" set ").append(field).append("=? where ")
					.append(field).append("=?").toString();
		}
	};
}
