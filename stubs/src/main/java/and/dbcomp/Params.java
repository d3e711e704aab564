// Stand-in for the and library's Params: the ":NAME" parameters of an SQL text.
package and.dbcomp;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the ":NAME" parameters of an SQL text into JDBC "?" and keeps their names, values and SQL
 * types in order.
 */
public class Params implements DataSetParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final List<Integer> types = new ArrayList<Integer>();

	/**
	 * Replaces each ":NAME" outside quotes by "?" and records NAME, in the order met; the names
	 * found before are dropped.
	 * @return the SQL text for a PreparedStatement
	 */
	public String prepareParams(String sql) {
		names.clear();
		values.clear();
		types.clear();
		StringBuilder out = new StringBuilder();
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int j = sql.indexOf(c, i + 1);
				j = j < 0 ? n : j + 1;
				out.append(sql, i, j);
				i = j;
			} else if (c == ':' && i + 1 < n && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int j = i + 1;
				while (j < n && (Character.isJavaIdentifierPart(sql.charAt(j)) || sql.charAt(j) == '$')) {
					j++;
				}
				names.add(sql.substring(i + 1, j));
				values.add(null);
				types.add(Types.OTHER);
				out.append('?');
				i = j;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	@Override
	public int size() {
		return names.size();
	}

	@Override
	public String getName(int index) {
		return names.get(index);
	}

	@Override
	public Object getValue(int index) {
		return values.get(index);
	}

	@Override
	public void setValue(int index, Object value) {
		values.set(index, value);
	}

	@Override
	public void setValue(String name, Object value) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				values.set(i, value);
			}
		}
	}

	@Override
	public int getSQLType(int index) {
		return types.get(index);
	}

	@Override
	public void setSQLType(int index, int type) {
		types.set(index, type);
	}
}
