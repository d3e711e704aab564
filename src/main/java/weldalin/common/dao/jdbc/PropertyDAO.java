/*
 * Keeps settings in table SPR01, where ID and VAL form the key and NAME holds text. Each public
 * method prepares one statement, binds its parameters, runs it and closes it in a finally block.
 * The writing methods first try an update, insert a row when none was changed, then commit. On
 * SQLException they roll back and rethrow it wrapped in DaoException. The reading methods return
 * null, 0 or an empty map when no row matches.
 */
package weldalin.common.dao.jdbc;

import weldalin.common.Property;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Справочник общих настроек, опций и прочего...<br>
 */
public class PropertyDAO  extends AbstractDao {

    /** Тип параметра  - входная точка */
    public static final int TP = 40;

    /** Таблица */
    private final String 	TABLE_NAME = "SPR01";

    /** Поля главного ключа */
    private final String[][]PK_FIELDS = {{"ID", "NUMERIC(15)"},
    								     {"VAL", "NUMERIC(15)"},
    };

    /** Все остальные поля */
    private final String[][]FIELDS		 = {{"NAME", "VARCHAR(250)"},
    };

	/**
	 * Each entry pairs a column name with its SQL type; key columns are listed apart from the
	 * others.
	 */
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

   	/**
   	 * Получить значение Свойства
     * @param id ключевое значение
     * @param value значение
     */
	public String getProperty(long id, long value) throws DaoException {
		try {
            PreparedStatement 	statement 	= prepareStatement(getSelectSql());
			try {
				statement.setLong(1, id);
				statement.setLong(2, value);
	            ResultSet 		rs 			= executeQuery(statement);
				// Only the first matching row is read; with no match the result is null, the same
				// as for a stored null NAME.
				if(rs.next()) {
					return rs.getString("NAME"); //$NON-NLS-1$
	            } else {
	            	 return null;
	            }
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
    		throw new DaoException(e);
    	}
    }

	
    /**
   	 * Установить значение Свойства
     * @param id ключевое значение
     * @param value значение
     * @param prop наименование
     */
	public void setProperty(long id, long value, String prop) throws DaoException {
		try {
			PreparedStatement 	statement 	= prepareStatement(getUpdateSql());
			try {
				statement.setString(1, prop);
				statement.setLong(2, id);
				statement.setLong(3, value);
	            // Zero updated rows means no row has this ID and VAL pair, so one is inserted with
	            // prop as NAME. Both steps run before the single commit.
	            if(executeUpdate(statement) == 0) {
	            	insert(id, value, prop);
	            }
			} finally {
				statement.close();
			}
			commit();
    	} catch (SQLException e) {
    		// Rollback undoes a partly done update or insert before the error is rethrown.
    		rollback();
    		throw new DaoException(e);
    	}
    }

	/**
	 * Insert
	 * @param id
	 * @param value
	 * @param prop
	 * @throws DaoException
	 * @throws SQLException
	 */
	private void insert(long id, long value, String prop) throws DaoException, SQLException {
		PreparedStatement 	statement 	= prepareStatement(getInsertSql());
		try {
			statement.setLong(1, id);
			statement.setLong(2, value);
			statement.setString(3, prop);
			execute(statement);
		} finally {
			statement.close();
		}
	}

   	/**
   	 * Получить значение Свойства
     * @param id ключевое значение
     */
	public long getProperty(long id) throws DaoException {
		try {
            // Matches on ID alone, so when several VAL rows share an ID, the VAL of the first
            // returned row is used. A missing row also gives 0, which cannot be told apart from a
            // stored 0.
            PreparedStatement 	statement 	= prepareStatement(getSelectAllSql()+" where ID=?");
			try {
				statement.setLong(1, id);
	            ResultSet 		rs 			= executeQuery(statement);
				if(rs.next()) {
					return rs.getLong("VAL"); //$NON-NLS-1$
	            } else {
	            	return 0;
	            }
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
    		throw new DaoException(e);
    	}
    }

    /**
   	 * Установить значение Свойства
     * @param id ключевое значение
     * @param value значение
     */
	public void setProperty(long id, long value) throws DaoException {
		try {
			// Sets VAL on every row with this ID, not just one.
			PreparedStatement 	statement 	= prepareStatement("update "+getTableName()+" set VAL=? where ID=?");
			try {
				statement.setLong(1, value);
				statement.setLong(2, id);
	            if(executeUpdate(statement) == 0) {
	            	// The new row gets a null NAME.
	            	insert(id, value, null);
	            } 
			} finally {
				statement.close();
			}
			commit();
    	} catch (SQLException e) {
    		rollback();
    		throw new DaoException(e);
    	}
    }

    /**
   	 * Удалить значение свойства
     * @param id ключевое значение
     */
	public void deleteProperty(long id) throws DaoException {
		try {
            PreparedStatement 	statement 	= prepareStatement("delete from "+getTableName()+" where ID=?");
			try {
				statement.setLong(1, id);
				execute(statement);
				commit();
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			rollback();
    		throw new DaoException(e);
    	}
    }

	/**
   	 * Получить значения всех Свойств
     * @param kind тип опции, которую надо получить
     */
	public Map<Integer, Property> getPropertyList(int kind) throws DaoException {
        // TreeMap keeps entries in ascending key order. A later row whose p.getId() equals an
        // earlier one replaces it.
        Map<Integer, Property> result       = new TreeMap<Integer, Property>();
		try {
			PreparedStatement 	statement 	= prepareStatement(getSelectAllSql()+" where ID=?");
			try {
				// kind is matched against the ID column, so each VAL stored under that ID becomes
				// one Property.
				statement.setLong(1, kind);
				ResultSet		rs          = executeQuery(statement);
				while(rs.next()) {
					Property	p			= new Property(kind, rs.getInt("VAL"),
	                        	              				   rs.getString("NAME"));
	            	result.put(p.getId(), p);
	            }
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		return result;
    }
}
