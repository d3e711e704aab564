// Stand-in for the jdbreport library's SQL data set of a template: rows of a query on a JdbcReportSource, :NAME parameters taken from the report's variables.
package jdbreport.source;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jdbreport.model.ReportException;

public class JdbcDataSet extends ListDataSet {

	private static final Pattern PARAM = Pattern.compile("(?<![:\\w]):([\\p{L}_][\\p{L}\\w]*)");

	private final JdbcReportSource source;
	private final String sql;
	private Map<Object, Object> vars;
	private List<String> columns = new ArrayList<>();

	public JdbcDataSet(String id, JdbcReportSource source, String sql) {
		super(id);
		this.source = source;
		this.sql = sql;
	}

	public JdbcReportSource getSource() {
		return source;
	}

	public String getSql() {
		return sql;
	}

	/** Values of the :NAME parameters. */
	public void setVars(Map<Object, Object> vars) {
		this.vars = vars;
	}

	protected List<?> loadRows() throws ReportException {
		List<Map<String, Object>> rows = new ArrayList<>();
		try {
			Connection con = source == null ? null : source.getConnection();
			if (con == null)
				throw new ReportException("Нет соединения с базой данных для набора данных " + getId());
			List<Object> params = new ArrayList<>();
			Matcher m = PARAM.matcher(sql);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				params.add(var(m.group(1)));
				m.appendReplacement(sb, "?");
			}
			m.appendTail(sb);
			try (PreparedStatement pst = con.prepareStatement(sb.toString())) {
				for (int i = 0; i < params.size(); i++)
					pst.setObject(i + 1, params.get(i));
				try (ResultSet rs = pst.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					columns = new ArrayList<>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						columns.add(md.getColumnLabel(i));
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<>();
						for (int i = 1; i <= md.getColumnCount(); i++)
							row.put(columns.get(i - 1), rs.getObject(i));
						rows.add(row);
					}
				}
			}
		} catch (SQLException e) {
			throw new ReportException("Набор данных " + getId() + ": " + e.getMessage(), e);
		}
		return rows;
	}

	private Object var(String name) {
		if (vars == null)
			return null;
		if (vars.containsKey(name))
			return vars.get(name);
		for (Map.Entry<Object, Object> e : vars.entrySet())
			if (e.getKey() != null && name.equalsIgnoreCase(e.getKey().toString()))
				return e.getValue();
		return null;
	}

	public java.util.Collection<String> getColumnNames() {
		return columns;
	}
}
