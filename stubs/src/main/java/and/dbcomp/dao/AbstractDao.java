// Stand-in for the and library's AbstractDao: the JDBC base of the DAOs.
package and.dbcomp.dao;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.ConnectionListener;
import and.dbcomp.DbSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The JDBC base of the DAOs. It works on the connection of its DbSource, builds
 * select/insert/update/delete from getTableName and the PK_FIELDS and FIELDS lists ({name, SQL
 * type} pairs), and creates its table from them when the database lacks it.
 */
public abstract class AbstractDao implements ConnectionListener {

	/** Tables known to exist on the open connection; forgotten when the connection closes. */
	private static final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());
	/** Tables are checked and created one at a time. */
	private static final Object TABLE_LOCK = new Object();

	private DbSource dbSource;
	/** The table of this DAO was checked (and created if missing) on the current connection. */
	private boolean checked;

	public AbstractDao(DbSource dbSource) {
		this.dbSource = dbSource;
		if (dbSource != null) {
			dbSource.addConnectionListener(this);
		}
	}

	/** Name of the DAO's table; null when the DAO has no table of its own. */
	protected String getTableName() {
		return null;
	}

	/** Key columns as {name, SQL type} pairs. */
	protected String[][] getPkFieldsList() {
		return null;
	}

	/** Other columns as {name, SQL type} pairs. */
	protected String[][] getFieldsList() {
		return null;
	}

	/**
	 * The connection of the DbSource. On first use the DAO's table is created if it is missing.
	 */
	public Connection getConnection() throws DaoException {
		if (dbSource == null) {
			throw new DaoException("Не задан источник данных");
		}
		Connection connection;
		try {
			connection = dbSource.getConnection();
		} catch (Exception e) {
			throw new DaoException(e);
		}
		checkTable();
		return connection;
	}

	/** The DbSource whose connection the DAO works on. */
	protected DbSource getJdbcConnection() {
		return dbSource;
	}

	/**
	 * On the first use of a connection the DAO's table is created if it is missing; other threads
	 * wait until that is done.
	 */
	private void checkTable() {
		synchronized (TABLE_LOCK) {
			if (!checked) {
				checked = true;
				createIfNotExists();
			}
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException, DaoException {
		Connection connection = getConnection();
		checkTable();
		return connection.prepareStatement(sql);
	}

	public ResultSet executeQuery(PreparedStatement statement) throws SQLException {
		return statement.executeQuery();
	}

	public int executeUpdate(PreparedStatement statement) throws SQLException {
		return statement.executeUpdate();
	}

	public boolean execute(PreparedStatement statement) throws SQLException {
		return statement.execute();
	}

	public void commit() throws SQLException, DaoException {
		Connection c = getConnection();
		if (c != null && !c.getAutoCommit()) {
			c.commit();
		}
	}

	/**
	 * Rolls back the open transaction; errors are only printed, so it can be called from catch
	 * blocks.
	 */
	public void rollback() {
		try {
			Connection c = getConnection();
			if (c != null && !c.getAutoCommit()) {
				c.rollback();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
	}

	/** Cuts a string to the column width; null stays null. */
	public static String truncate(String value, int length) {
		if (value != null && value.length() > length) {
			return value.substring(0, length);
		}
		return value;
	}

	private static String[][] nz(String[][] fields) {
		return fields == null ? new String[0][] : fields;
	}

	private static String names(String[][] fields) {
		StringBuilder sb = new StringBuilder();
		for (String[] f : fields) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(f[0]);
		}
		return sb.toString();
	}

	private static String marks(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.toString();
	}

	/** Columns of the key and the other fields, comma separated, key first. */
	protected String getAllFields() {
		String pk = names(nz(getPkFieldsList()));
		String fields = names(nz(getFieldsList()));
		return pk.length() == 0 ? fields : fields.length() == 0 ? pk : pk + "," + fields;
	}

	/** Columns of the fields (without the key), comma separated. */
	protected String getFields() {
		return names(nz(getFieldsList()));
	}

	/** " where" clause on the key columns, which are its parameters. */
	protected String getWhere() {
		StringBuilder sb = new StringBuilder();
		for (String[] f : nz(getPkFieldsList())) {
			sb.append(sb.length() > 0 ? " and " : " where ").append(f[0]).append("=?");
		}
		return sb.toString();
	}

	/** select of all rows: key columns, then the fields. */
	protected String getSelectAllSql() {
		return "select " + getAllFields() + " from " + getTableName();
	}

	/** select of one row by {@link #getWhere()}. */
	protected String getSelectSql() {
		return getSelectAllSql() + getWhere();
	}

	protected String getCountAllSql() {
		return "select count(*) from " + getTableName();
	}

	/** insert of a row: parameters are the key columns, then the fields. */
	protected String getInsertSql() {
		int n = nz(getPkFieldsList()).length + nz(getFieldsList()).length;
		return "insert into " + getTableName() + "(" + getAllFields() + ") values(" + marks(n) + ")";
	}

	/**
	 * insert of a row with the parameters in the order of {@link #getUpdateSql()}: the fields,
	 * then the key columns.
	 */
	protected String getInsSql() {
		String[][] pk = nz(getPkFieldsList());
		String[][] fields = nz(getFieldsList());
		String cols = names(fields);
		String pkCols = names(pk);
		cols = cols.length() == 0 ? pkCols : pkCols.length() == 0 ? cols : cols + "," + pkCols;
		return "insert into " + getTableName() + "(" + cols + ") values(" + marks(pk.length + fields.length) + ")";
	}

	/**
	 * Firebird's UPDATE OR INSERT of a row matched by key: parameters as in
	 * {@link #getInsertSql()} (the key columns, then the fields).
	 */
	protected String getUpdateInsertSql() {
		int n = nz(getPkFieldsList()).length + nz(getFieldsList()).length;
		String sql = "update or insert into " + getTableName() + "(" + getAllFields() + ") values(" + marks(n) + ")";
		String pk = names(nz(getPkFieldsList()));
		return pk.length() > 0 ? sql + " matching (" + pk + ")" : sql;
	}

	/** update of a row by {@link #getWhere()}: parameters are the fields, then the where. */
	protected String getUpdateSql() {
		StringBuilder sb = new StringBuilder();
		for (String[] f : nz(getFieldsList())) {
			sb.append(sb.length() > 0 ? "," : "").append(f[0]).append("=?");
		}
		return "update " + getTableName() + " set " + sb + getWhere();
	}

	/** delete of rows by {@link #getWhere()}. */
	protected String getDeleteSql() {
		return "delete from " + getTableName() + getWhere();
	}

	/**
	 * Optimistic lock: sets VERSION to the first parameter where the key matches and VERSION is
	 * still the last parameter (or not set).
	 */
	protected String getCheckVersionSql() {
		String where = getWhere();
		return "update " + getTableName() + " set VERSION=?" + (where.length() > 0 ? where + " and" : " where")
				+ " (VERSION=? or VERSION is null)";
	}

	/** The largest value of the first key column. */
	protected String getMaxIdSql() {
		return "select max(" + nz(getPkFieldsList())[0][0] + ") from " + getTableName();
	}

	/** A new id: one more than the largest one given by {@link #getMaxIdSql()}. */
	public long genId() throws DaoException {
		try {
			PreparedStatement st = prepareStatement(getMaxIdSql());
			try {
				ResultSet rs = executeQuery(st);
				try {
					return rs.next() ? rs.getLong(1) + 1 : 1;
				} finally {
					rs.close();
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	/**
	 * Columns of a table as read from the database, keyed by upper-case column name in column
	 * order; empty when the table cannot be read.
	 */
	protected Map<String, FieldData> getFieldList(String tableName) {
		Map<String, FieldData> result = new LinkedHashMap<String, FieldData>();
		try {
			DatabaseMetaData md = getConnection().getMetaData();
			ResultSet rs = md.getColumns(null, null, tableName.toUpperCase(Locale.ROOT), null);
			try {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME").trim().toUpperCase(Locale.ROOT);
					result.put(name, new FieldData(name, rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")));
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Whether the table exists in the database of the connection. */
	protected boolean existsTable(String tableName) throws SQLException, DaoException {
		DatabaseMetaData md = getConnection().getMetaData();
		ResultSet rs = md.getTables(null, null, tableName.toUpperCase(Locale.ROOT), null);
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	/** CREATE TABLE of the DAO's table from the key and the fields. */
	protected String getCreateSql() {
		String[][] pk = nz(getPkFieldsList());
		StringBuilder sb = new StringBuilder("create table ").append(getTableName()).append(" (");
		boolean first = true;
		for (String[] f : pk) {
			sb.append(first ? "" : ", ").append(f[0]).append(' ').append(f[1]);
			if (!f[1].toUpperCase(Locale.ROOT).contains("NOT NULL")) {
				sb.append(" not null");
			}
			first = false;
		}
		for (String[] f : nz(getFieldsList())) {
			// a type in parentheses is an expression: the column is computed by it
			String type = f[1].trim().startsWith("(") ? "computed by (" + f[1] + ")" : f[1];
			sb.append(first ? "" : ", ").append(f[0]).append(' ').append(type);
			first = false;
		}
		if (pk.length > 0) {
			sb.append(", primary key (");
			for (int i = 0; i < pk.length; i++) {
				sb.append(i > 0 ? "," : "").append(pk[i][0]);
			}
			sb.append(')');
		}
		return sb.append(')').toString();
	}

	/**
	 * Creates the DAO's table from its key and fields when the database lacks it, commits, and
	 * then runs {@link #executeScript()} to fill it; errors are printed and rolled back.
	 * @return true when the table was created
	 */
	protected boolean createIfNotExists() {
		String table = getTableName();
		if (table == null || (getPkFieldsList() == null && getFieldsList() == null)
				|| nz(getPkFieldsList()).length + nz(getFieldsList()).length == 0) {
			return false;
		}
		String key = table.toUpperCase(Locale.ROOT);
		if (knownTables.contains(key)) {
			return false;
		}
		try {
			if (existsTable(table)) {
				knownTables.add(key);
				return false;
			}
			Statement st = getConnection().createStatement();
			try {
				st.execute(getCreateSql());
			} finally {
				st.close();
			}
			commit();
			knownTables.add(key);
		} catch (SQLException e) {
			e.printStackTrace();
			rollback();
			return false;
		} catch (DaoException e) {
			e.printStackTrace();
			return false;
		}
		try {
			executeScript();
			commit();
		} catch (Exception e) {
			e.printStackTrace();
			rollback();
		}
		return true;
	}

	/**
	 * Fills a newly created table; the DAOs that ship data give their own.
	 */
	protected void executeScript() throws DaoException {
	}

	/** Adds the foreign keys of a newly created table; the DAOs that have some give their own. */
	protected void createForeignKey() {
	}

	/**
	 * Adds to the existing table the fields it lacks (a table made by an older version).
	 */
	protected void createFields() throws DaoException {
		String table = getTableName();
		if (table == null) {
			return;
		}
		try {
			Map<String, FieldData> existing = getFieldList(table);
			if (existing.isEmpty()) {
				return;
			}
			Statement st = getConnection().createStatement();
			try {
				for (String[] f : nz(getFieldsList())) {
					if (!existing.containsKey(f[0].toUpperCase(Locale.ROOT))) {
						st.execute("alter table " + table + " add " + f[0] + " " + f[1]);
					}
				}
			} finally {
				st.close();
			}
			commit();
		} catch (SQLException e) {
			rollback();
			throw new DaoException(e);
		}
	}

	@Override
	public void connectionOpen(ConnectionEvent e) {
	}

	/**
	 * The connection closes: statements prepared on it are no longer usable, and the table is
	 * checked again on the next connection.
	 */
	@Override
	public void connectionClose(ConnectionEvent e) {
		checked = false;
		knownTables.clear();
	}
}
