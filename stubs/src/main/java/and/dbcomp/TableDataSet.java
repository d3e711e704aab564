// Stand-in for the and library's TableDataSet: an editable cursor over one table.
package and.dbcomp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An editable cursor over one table. It reads the rows of its select (by default all rows of the
 * table), and writes an inserted or edited row back with an INSERT or an UPDATE by primary key.
 */
public class TableDataSet {

	/** No current row. */
	public static final int STATE_NONE = 0;
	/** The current row holds nothing to write. */
	public static final int STATE_BROWSE = 1;
	/** A new row with values set, written by post as an INSERT. */
	public static final int STATE_INSERT = 2;
	/** A read row with changed values, written by post as an UPDATE. */
	public static final int STATE_EDIT = 3;

	private final Connection connection;
	private final String tableName;
	private String selectSQL;
	private boolean uniDirectional;

	private Params params;
	private PreparedStatement selectStatement;
	private ResultSet resultSet;
	private ResultSetMetaData metaData;
	private boolean open;

	private Object[] original;
	private Object[] buffer;
	private boolean[] modified;
	private boolean inserting;
	private int rowState = STATE_NONE;

	private List<String> writableFields;
	private List<String> keyFields;

	public TableDataSet(Connection connection, String tableName) throws SQLException {
		this(connection, tableName, true);
	}

	public TableDataSet(Connection connection, String tableName, boolean open) throws SQLException {
		this.connection = connection;
		this.tableName = tableName;
		if (open) {
			open();
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public String getTableName() {
		return tableName;
	}

	private String getSelectSQL() {
		return selectSQL != null ? selectSQL : "select * from " + tableName;
	}

	/** The select of the rows; its ":NAME" parameters are set through {@link #getParams()}. */
	public void setSelectSQL(String selectSQL) {
		this.selectSQL = selectSQL;
		params = null;
		closeSelect();
	}

	/** A uni-directional cursor only moves forward, so the driver need not keep the rows. */
	public void setUniDirectional(boolean uniDirectional) {
		this.uniDirectional = uniDirectional;
	}

	/** Parses the parameters of the select and prepares it. */
	public void prepareSelect() throws SQLException {
		closeSelect();
		params = new Params();
		String sql = params.prepareParams(getSelectSQL());
		selectStatement = connection.prepareStatement(sql,
				uniDirectional ? ResultSet.TYPE_FORWARD_ONLY : ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
	}

	/** Parameters of the select; null until it is prepared. */
	public Params getParams() {
		return params;
	}

	public void setParamValue(int index, Object value) {
		params.setValue(index, value);
	}

	public boolean isOpen() {
		return open;
	}

	public void open() throws SQLException {
		if (selectStatement == null) {
			prepareSelect();
		}
		if (resultSet != null) {
			resultSet.close();
		}
		for (int i = 0; params != null && i < params.size(); i++) {
			Object v = params.getValue(i);
			if (v == null) {
				selectStatement.setNull(i + 1, Types.VARCHAR);
			} else {
				selectStatement.setObject(i + 1, v);
			}
		}
		resultSet = selectStatement.executeQuery();
		metaData = resultSet.getMetaData();
		open = true;
		clearRow();
	}

	/** Runs the select again with the current parameter values. */
	public void reopen() throws SQLException {
		open();
	}

	/** Moves to the first row of the select. */
	public boolean first() throws SQLException {
		if (!open || uniDirectional || resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			open();
			return readNext();
		}
		if (resultSet.first()) {
			readRow();
			return true;
		}
		clearRow();
		return false;
	}

	private boolean readNext() throws SQLException {
		if (resultSet.next()) {
			readRow();
			return true;
		}
		clearRow();
		return false;
	}

	private void readRow() throws SQLException {
		int n = metaData.getColumnCount();
		original = new Object[n];
		for (int i = 0; i < n; i++) {
			original[i] = resultSet.getObject(i + 1);
		}
		buffer = original.clone();
		modified = new boolean[n];
		inserting = false;
		rowState = STATE_BROWSE;
	}

	private void clearRow() {
		original = null;
		buffer = null;
		modified = null;
		inserting = false;
		rowState = STATE_NONE;
	}

	/** Starts a new empty row. */
	public void insert() throws SQLException {
		if (!open) {
			open();
		}
		int n = metaData.getColumnCount();
		original = null;
		buffer = new Object[n];
		modified = new boolean[n];
		inserting = true;
		rowState = STATE_BROWSE;
	}

	public int getRowState() {
		return rowState;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		if (metaData == null) {
			open();
		}
		return metaData;
	}

	public int getColumnCount() {
		try {
			return metaData == null ? 0 : metaData.getColumnCount();
		} catch (SQLException e) {
			return 0;
		}
	}

	/** Name of the column (from 0). */
	public String getColumnName(int column) {
		try {
			return metaData.getColumnName(column + 1).trim();
		} catch (SQLException e) {
			return null;
		}
	}

	/** Number of the column (from 1) by name, in any case; 0 when the table has no such column. */
	public int findField(String name) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumnName(i).equalsIgnoreCase(name.trim())) {
				return i + 1;
			}
		}
		return 0;
	}

	/** Value of the current row in the column (from 0). */
	private Object getValueAt(int column) {
		return buffer == null ? null : buffer[column];
	}

	public String getAsString(int column) {
		Object v = getValueAt(column);
		return v == null ? null : v.toString();
	}

	/** Sets a value of the current row in the column (from 0). */
	public void setValueAt(Object value, int column) {
		if (buffer == null) {
			return;
		}
		buffer[column] = value;
		modified[column] = true;
		rowState = inserting ? STATE_INSERT : STATE_EDIT;
	}

	/** Drops the changes of the current row. */
	public void cancel() {
		if (inserting || original == null) {
			clearRow();
		} else {
			buffer = original.clone();
			modified = new boolean[buffer.length];
			rowState = STATE_BROWSE;
		}
	}

	/** Writes the inserted or edited row to the table. */
	public void post() throws SQLException {
		if (rowState == STATE_INSERT) {
			doInsert();
		} else if (rowState == STATE_EDIT) {
			doUpdate();
		}
		if (buffer != null) {
			original = buffer.clone();
			modified = new boolean[buffer.length];
			inserting = false;
			rowState = STATE_BROWSE;
		}
	}

	private List<String> getWritableFields() throws SQLException {
		if (writableFields == null) {
			writableFields = generateWritableFieldsList();
		}
		return writableFields;
	}

	private boolean isWritable(String name) throws SQLException {
		for (String f : getWritableFields()) {
			if (f.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/** Columns that may be written: all columns of the table. */
	protected List<String> generateWritableFieldsList() throws SQLException {
		List<String> list = new ArrayList<String>();
		ResultSet rs = connection.getMetaData().getColumns(null, null, tableName, null);
		try {
			while (rs.next()) {
				list.add(rs.getString("COLUMN_NAME").trim());
			}
		} finally {
			rs.close();
		}
		if (list.isEmpty()) {
			for (int i = 0; i < getColumnCount(); i++) {
				list.add(getColumnName(i));
			}
		}
		return list;
	}

	private List<String> getKeyFields() throws SQLException {
		if (keyFields == null) {
			keyFields = new ArrayList<String>();
			DatabaseMetaData md = connection.getMetaData();
			ResultSet rs = md.getPrimaryKeys(null, null, tableName.toUpperCase(Locale.ROOT));
			try {
				while (rs.next()) {
					keyFields.add(rs.getString("COLUMN_NAME").trim());
				}
			} finally {
				rs.close();
			}
		}
		return keyFields;
	}

	private void doInsert() throws SQLException {
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < buffer.length; i++) {
			if (modified[i] && isWritable(getColumnName(i))) {
				cols.append(cols.length() > 0 ? "," : "").append(getColumnName(i));
				marks.append(marks.length() > 0 ? ",?" : "?");
				values.add(buffer[i]);
			}
		}
		if (values.isEmpty()) {
			return;
		}
		execute("insert into " + tableName + " (" + cols + ") values (" + marks + ")", values);
	}

	private void doUpdate() throws SQLException {
		StringBuilder set = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < buffer.length; i++) {
			if (modified[i] && isWritable(getColumnName(i))) {
				set.append(set.length() > 0 ? "," : "").append(getColumnName(i)).append("=?");
				values.add(buffer[i]);
			}
		}
		if (values.isEmpty()) {
			return;
		}
		StringBuilder where = new StringBuilder();
		List<String> keys = getKeyFields();
		for (int i = 0; i < original.length; i++) {
			String name = getColumnName(i);
			boolean key = keys.isEmpty() ? isWritable(name) : containsIgnoreCase(keys, name);
			if (!key) {
				continue;
			}
			where.append(where.length() > 0 ? " and " : "");
			if (original[i] == null) {
				where.append(name).append(" is null");
			} else {
				where.append(name).append("=?");
				values.add(original[i]);
			}
		}
		execute("update " + tableName + " set " + set + (where.length() > 0 ? " where " + where : ""), values);
	}

	private static boolean containsIgnoreCase(List<String> list, String name) {
		for (String s : list) {
			if (s.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private void execute(String sql, List<Object> values) throws SQLException {
		PreparedStatement st = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < values.size(); i++) {
				Object v = values.get(i);
				if (v == null) {
					st.setNull(i + 1, st.getParameterMetaData().getParameterType(i + 1));
				} else if (v instanceof java.io.File) {
					java.io.File f = (java.io.File) v;
					try {
						st.setBytes(i + 1, java.nio.file.Files.readAllBytes(f.toPath()));
					} catch (java.io.IOException e) {
						throw new SQLException(e.getMessage(), e);
					}
				} else {
					st.setObject(i + 1, v);
				}
			}
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	private void closeSelect() {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
			if (selectStatement != null) {
				selectStatement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		resultSet = null;
		selectStatement = null;
		metaData = null;
		open = false;
		clearRow();
	}

	public void close() {
		closeSelect();
	}
}
