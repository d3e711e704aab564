/*
 * Describes a classifier table at run time from a ClassifierInfo and reads all of its rows into
 * maps. The constructor splits the info's fields into key and non-key column lists, and the
 * AbstractDao hooks return those lists with the info's table name. loadData runs the inherited
 * select-all query and turns each row into a column-to-value map through getData and putData.
 */
package weldalin.ecosafe.qualifiers.dao;

import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.gias.qualifiers.ClassifierField;
import weldalin.gias.qualifiers.ClassifierInfo;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ClassifierDAO extends AbstractDao {
	
	private ClassifierInfo info;

	public ClassifierDAO(ClassifierInfo info) {
		this.info = info;
		initData();
	}

	/**
	 * Counts key and non-key fields first so that both arrays get exact sizes, then resets the
	 * counters and fills the arrays in a second pass. Each entry holds the upper-cased column name
	 * and an empty type string.
	 */
	private void initData() {
		int pkCount = 0, fCount = 0;
		for (ClassifierField field: info.getAllFields().values()) {
			if (field.isPk()) pkCount++;
			else fCount++;
		}
		pkList = new String[pkCount][2];
		fieldList = new String[fCount][2];
		pkCount = 0; fCount = 0;
		for (ClassifierField field: info.getAllFields().values()) {
			if (field.isPk()) {
				pkList[pkCount][0] = field.getField().toUpperCase();
				pkList[pkCount++][1] = "";
			} else {
				fieldList[fCount][0] = field.getField().toUpperCase();
				fieldList[fCount++][1] = "";
			}
		}
	}
	private String[][] pkList, fieldList;

	@Override
	protected String[][] getPkFieldsList() {
		return pkList;
	}

	@Override
	protected String[][] getFieldsList() {
		return fieldList;
	}

	@Override
	protected String getTableName() {
		return info.getTabName();
	}

	/**
	 * Rows are keyed by their zero-based position, so three rows get keys 0, 1 and 2. A SQL or DAO
	 * failure is printed, and the rows read before it are still returned.
	 */
	public Map<Integer, Map<String, Object>> loadData() {
		Map<Integer, Map<String, Object>> result = new HashMap<Integer, Map<String,Object>>();
		try {
			PreparedStatement statement = prepareStatement(getSelectAllSql());
			try {
				ResultSet rs = executeQuery(statement);
				int rowIndex = 0;
				try {
					while (rs.next()) {
						Map<String, Object> row = getData(rs);
						result.put(rowIndex++, row);
					}
				} finally {
					rs.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException | DaoException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Converts the value by the field's type code, going through its string form for numbers, so a
	 * stored 12.5 becomes Double 12.5. An unlisted code leaves the column out of the map.
	 */
	private void putData(ResultSet rs, String fieldName, Map<String, Object>map) throws SQLException {
		ClassifierField field = info.findField(fieldName);
		
		Object data = rs.getObject(fieldName);
		// field type codes: -1 raw object, 0 and 3 text, 1 integer, 2 floating point
		switch (field.getType()) {
		case 2:
			map.put(fieldName, Double.parseDouble(data.toString()));
			break;
		case 1:
			map.put(fieldName, Integer.parseInt(data.toString()));
			break;
		case 3:
		case 0:
			map.put(fieldName, data.toString());
			break;
		case -1:
			map.put(fieldName, data);
			break;
		default:
			break;
		}
	}
	
	private Map<String, Object> getData(ResultSet rs) throws SQLException {
		Map<String, Object> result =new HashMap<String, Object>();
		for( String[]field: getPkFieldsList() ) {
			String fName= field[0];
			putData(rs, fName, result);
		}
		for( String[]field: getFieldsList() ) {
			String fName= field[0];
			putData(rs, fName, result);
		}
	
		return result;
	}

}
