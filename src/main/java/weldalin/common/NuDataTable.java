package weldalin.common;

import java.io.Serializable;

/**
 * Таблица блока данных природопользователя: из нее выбираются коды предприятий, у которых есть
 * данные блока.
 */
public class NuDataTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int code;

	private final String tableName;

	private final String fieldName;

	private final String query;

	public NuDataTable(int code, String tableName, String fieldName, String query) {
		this.code = code;
		this.tableName = tableName;
		this.fieldName = fieldName;
		this.query = query;
	}

	/** Код блока данных */
	public int getCode() {
		return code;
	}

	public String getTableName() {
		return tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The query that selects the enterprise codes: the one stored for the table, or else the
	 * distinct values of its code field.
	 */
	public String getSelectQuery() {
		// A stored query that is blank or whitespace only counts as absent.
		if (query != null && query.trim().length() > 0)
			return query;
		// Names are joined as given: table T with field F gives "SELECT DISTINCT F FROM T".
		return "SELECT DISTINCT " + fieldName + " FROM " + tableName;
	}
}
