/*
 * Stores and queries links between Natural User codes and integer attribute IDs in NU_ATTR,
 * building on AbstractDao, which works from the table name and field lists returned here. When the
 * table is set up, executeScript adds a cascading foreign key to B0002 and seeds one row per B0002
 * record from its FEDERAL value. update replaces a user's rows by deleting and then re-inserting
 * them. getAttributes reads a user's positive IDs through a cached statement that connectionClose
 * discards. The two getNuCodes forms build an EXISTS-based WHERE clause from the attribute groups
 * of NatureAttributeGroupDAO and, in the second form, from B0002 column filters.
 */
package weldalin.natureuser.request;

import weldalin.common.NatureUser;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.ecosafe.natureuser.NuAttrItem;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.DbSource;
import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Таблица, где для каждого Natural User (по коду) перечислены его признаки.
 * Колонки:
 * ID   INTEGER - код признака. Федеральная категория из B0002 хранится со сдвигом на 9.
 * 		При чтении признаков учитываются только положительные значения.
 * CODE 	VARCHAR(20)	- код Natural User (ссылка на B0002.KOD).
 */
public class NuAttributeDAO extends AbstractDao {
	
	static final String TABLE_NAME = "NU_ATTR";

	/**
	 * Both columns form the key, pairing an attribute ID with a user code; the table has no other
	 * columns, so FIELDS is empty.
	 */
	private static final String[][] PK_FIELDS = { { "ID", "integer" },
		{ "CODE", "varchar(20)" } };

	private static final String[][] FIELDS = {};

	/**
	 * Prepared on first use by getAttributes and reused after that; connectionClose sets it back
	 * to null so the next call prepares it again on the new connection.
	 */
	private PreparedStatement selectStatement;
	/**
	 * Buffer reused by getAttributes and cleared at the start of each call, so its contents mean
	 * something only within a single call.
	 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	
	/**
	 * Cascading key: changing B0002.KOD renames CODE here, and deleting a B0002 row removes that
	 * user's attribute rows.
	 */
	private static final String foreignKeySql = "ALTER TABLE "+TABLE_NAME
			+" ADD FOREIGN KEY(CODE) REFERENCES B0002"
			+"(KOD) ON UPDATE CASCADE ON DELETE CASCADE";

	public NuAttributeDAO() {}
	public NuAttributeDAO(DbSource connectionSource) {
		super(connectionSource);
	}
	protected String[][] getFieldsList() {
		return FIELDS;
	}

	protected String[][] getPkFieldsList() {
		return PK_FIELDS;
	}

	protected String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * The foreign key is committed before the defaults are seeded, then the seed is committed
	 * separately. Any failure is printed and rolled back rather than thrown, so the caller sees no
	 * exception.
	 */
	protected void executeScript() throws DaoException {
		try {
			getConnection().createStatement().execute(foreignKeySql);
			commit();
			insertDefaultAttributes();
			commit();		
		} catch (Exception e) {
			e.printStackTrace();
			rollback();
		}
	}
	
	/**
	 * Copies every B0002 record into this table with ID = FEDERAL + 9; for example, FEDERAL 2
	 * gives ID 11. The insert SQL comes from the base class and is bound as ID first, then CODE,
	 * matching the order of PK_FIELDS.
	 */
	private void insertDefaultAttributes() throws SQLException, DaoException {
		String selectAllSql = "select KOD, FEDERAL from B0002";
		PreparedStatement selectStatement = prepareStatement(selectAllSql);
		PreparedStatement insertStatement = prepareStatement(getInsertSql());
		try {
			ResultSet rs = executeQuery(selectStatement);
			while (rs.next()) {
				// федеральная категория хранится со сдвигом на 9
				insertStatement.setInt(1, 9 + rs.getInt("FEDERAL"));
				insertStatement.setString(2, rs.getString("KOD"));
				executeUpdate(insertStatement);
			}
		} finally {
			// Both statements are closed in finally, so they are released even when a row fails
			// part way through.
			selectStatement.close();
			insertStatement.close();
		}
	}
	
	/**
	 * Deletes every attribute row for one user code; SQL errors are wrapped in DaoException.
	 */
	public void remove(String nuCode) throws DaoException {
		try {
			PreparedStatement deleteStatement = prepareStatement(
					"delete from " + getTableName() + " where CODE=?");
			try {
				deleteStatement.setString(1, nuCode);
				executeUpdate(deleteStatement);
			} finally {
				deleteStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/*
	 * Извлечь положительные признаки для заданного NU. 
	 */
	public int[] getAttributes(NatureUser nu) throws DaoException {
		try {
			// The ID>0 filter means zero and negative IDs are never returned, even when they are
			// stored.
			if (selectStatement == null) {
				selectStatement = prepareStatement(
						"select ID from " + getTableName() + " where CODE=? and ID>0");
			}
			selectStatement.setString(1, nu.getId());
			list.clear();
			ResultSet rs = executeQuery(selectStatement);
			try {
				while(rs.next()) {
					list.add(rs.getInt(1));
				}
			}
			finally {
				rs.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
		// Copies the boxed list into an int array; a user with no rows gets an empty array, not
		// null.
		int result[] = new int[list.size()];
		int i = 0;
		for (int x : list) {
			result[i++] = x;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see weldalin.common.dao.jdbc.AbstractDao#connectionClose(and.dbcomp.ConnectionEvent)
	 */
	public void connectionClose(ConnectionEvent evt) {
		// After the base class handling, the cached select is closed and dropped. A close error is
		// ignored because the statement is discarded either way.
		super.connectionClose(evt);
		if (selectStatement != null) {
			try {
				selectStatement.close();
			} catch (SQLException e) { }
		}
		selectStatement = null;
	}
	
	public void update(NatureUser nu) throws DaoException {
		// Replaces the stored set: every row for the user is deleted first, then the user's
		// current attributes are written.
		remove(nu.getId());
		insert(nu);
	}

	
	private void insert(NatureUser nu) throws DaoException {
		try {
			// A null attribute array writes nothing after the delete; non-positive IDs are
			// skipped.
			int attr[] = nu.getAttributes();
			if (attr != null) {
				PreparedStatement insertStatement = prepareStatement(getInsertSql());
				try {
					for (int i = 0; i < attr.length; ++i) {
						int id = attr[i];
						if (id > 0) {
							// повторяющиеся признаки вставляются один раз
							boolean exists = false;
							// The scan looks only forward, so a repeated ID is written at its last
							// occurrence. For example, {5,3,5} skips the first 5 because a later 5
							// exists, then inserts 3, then 5.
							for (int j=i+1; j < attr.length; ++j) {
								if (attr[j] == id) {
									exists = true;
									break;
								}
							}
							if (!exists) {
								insertStatement.setInt(1, id);
								insertStatement.setString(2, nu.getId());
								executeUpdate(insertStatement);
							}
						}
					}
				} finally {
					insertStatement.close();
				}
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	/*
	 * Разбирает строку как целое число; при неверном формате бросает NumberFormatException.
	 * @param str - строка с целым числом.
	 */
	static boolean isIntegerTryParse(String str)
	{
	    // Never returns false: any input that does not parse, including null, leaves by
	    // NumberFormatException.
	    Integer.parseInt(str);
	    return true;
	}
	
	/**
	 * Reads the B0002 column names from the metadata of a query that matches no rows (1=0). The
	 * names are upper-cased so that getNuCodes can check field names without regard to case.
	 */
	private Set<String> getB0002Columns() throws SQLException, DaoException {
		Set<String> columns = new HashSet<String>();
		PreparedStatement st = prepareStatement("select * from B0002 where 1=0");
		try {
			ResultSet rs = executeQuery(st);
			try {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					columns.add(md.getColumnName(i).toUpperCase());
				}
			} finally {
				rs.close();
			}
		} finally {
			st.close();
		}
		return columns;
	}
	
	/**
	 * Формирует SQL-запрос, чтобы обнаружить NU, у которых есть заданные признаки.
	 * Признаки из разных групп объединяются логическим И.
	 * В каждой группе признаки соединяются логическим ИЛИ.
	 * @param attrs - признаки, представленные в виде нижнего уровня.
	 * @throws DaoException
	 */
	public Collection<String> getNuCodes(int[] attrs) throws DaoException {		
		String whereAttr="";
		// Loads the attribute tree and groups each requested ID under its parent's ID; IDs the
		// tree cannot find are dropped.
		NatureAttributeGroupDAO nuAttrGroupDAO = new NatureAttributeGroupDAO();
		HashMap<String, List<Integer>> map = new HashMap<String, List<Integer>>();
		NuAttrItem root = nuAttrGroupDAO.getList();
		for(int i=0; i<attrs.length; i++)
		{
			NuAttrItem codeItem = root.find(attrs[i]);
			if(codeItem!=null)
			{
				String pKey = Integer.toString(codeItem.getParent());
				if(!map.containsKey(pKey))
				{
					map.put(pKey, new ArrayList<Integer>());
				}
				map.get(pKey).add(codeItem.getId());
			}
		} 
		// Each parent group becomes one EXISTS subquery with its IDs joined by OR, and the groups
		// are joined by AND. For example, 11 and 12 under parent 1 plus 20 under parent 2 give
		// (exists(... and (ID=11 OR ID=12))) and (exists(... and (ID=20))). HashMap order changes
		// the order of the clauses, not the result.
		for(String key : map.keySet())
		{			
			List<Integer> list = map.get(key);
			String newStr="";
			for(int i=0; i<list.size(); i++)
			{	
				if(newStr!="")
					newStr = newStr + " OR ";
				else
					newStr+="(";
				newStr += "ID=" + list.get(i).toString();
			}
			if(newStr!="")
			{
				newStr+=")";
			}
			if(newStr!="")
			{
				if(whereAttr!="")
					whereAttr += " and ";
				whereAttr += "(exists (select * from "+ TABLE_NAME +" where CODE=a.CODE and " + newStr + "))";
			}
		}
		// When no requested ID was found in the tree, null is returned instead of an empty
		// collection, so callers must check for it.
		if(whereAttr.length()>0)
		{
		    Collection<String> result = new HashSet<String>();
			try {
				String sqlStr = "select distinct CODE from " + this.getTableName()+" a where "+whereAttr;
				PreparedStatement selectStatement = prepareStatement(sqlStr);
				// Prints the generated SQL to standard output on each call.
				System.out.println(sqlStr);
				try {
					ResultSet rs = executeQuery(selectStatement);
					try {
						while(rs.next()) {
							result.add(rs.getString(1));
						}
					}
					finally {
						rs.close();
					}
				} finally {
					selectStatement.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
			return result;			
		}
		else
		{
			return null;
		}
	}
	public Collection<String> getNuCodes(int[] attrs, HashMap<String, List<String>> klList) throws DaoException
	{
		String whereAttr="";
		NatureAttributeGroupDAO nuAttrGroupDAO = new NatureAttributeGroupDAO();
		HashMap<String, List<Integer>> map = new HashMap<String, List<Integer>>();
		NuAttrItem root = nuAttrGroupDAO.getList();
		// Groups attribute IDs by parent exactly as the one-argument form does.
		for(int i=0; i<attrs.length; i++)
		{
			NuAttrItem codeItem = root.find(attrs[i]);
			if(codeItem!=null)
			{
				String pKey = Integer.toString(codeItem.getParent());
				List<Integer> list;
				if(!map.containsKey(pKey))
				{
					list = new ArrayList<Integer>();
					map.put(pKey, list);
				}
				else
				{
					list = map.get(pKey);
				}
				list.add(codeItem.getId());
			}
		} 
		for(String key : map.keySet())
		{			
			List<Integer> list = map.get(key);
			String newStr="";
			for(int i=0; i<list.size(); i++)
			{	
				if(newStr!="")
					newStr = newStr + " OR ";
				else
					newStr+="(";
				newStr += "ID=" + list.get(i).toString();
			}
			if(newStr!="")
			{
				newStr+=")";
			}							
			if(newStr!="")
			{
				if(whereAttr!="")
					whereAttr += " and ";
				whereAttr += "(exists (select * from "+ TABLE_NAME +" where CODE=a.CODE and " + newStr + "))";
			}
		}
		// klList maps B0002 column names to accepted values. Each non-empty entry adds an EXISTS
		// on B0002 with its values joined by OR, combined by AND with the attribute groups. An
		// empty list adds nothing.
		List<String> klValues = new ArrayList<String>();
		// The column set is loaded once per call, and only when some value list is non-empty.
		Set<String> columns = null;
		for(String fieldName : klList.keySet())
		{			
			List<String> lists = klList.get(fieldName);
			if (!lists.isEmpty())
			{
				try {
					if (columns == null)
						columns = getB0002Columns();
					// The field name is placed into the SQL text itself, so it is first checked
					// against the real B0002 columns. An unknown name fails as a DaoException
					// wrapping an SQLException.
					if (!columns.contains(fieldName.toUpperCase()))
						throw new SQLException("Unknown column: " + fieldName);
				} catch (SQLException e) {
					throw new DaoException(e);
				}
			}
			String newStr="";
			for(int i=0; i<lists.size(); i++)
			{	
				if(newStr!="")
					newStr = newStr + " OR ";
				else
					newStr+="(";
				newStr += fieldName + "=?";
				// Each value is appended in the same loop that writes its "?", so klValues lines
				// up with the placeholders for binding at i + 1.
				klValues.add(lists.get(i).toString());
			}
			if(newStr!="")
			{
				newStr+=")";
			}					
			if(newStr!="")
			{
				if(whereAttr!="")
					whereAttr += " and ";
				whereAttr += "(exists (select * from B0002 where KOD=a.CODE and " + newStr + "))";
			}
		}
		// Returns null when neither attributes nor column values produced a condition.
		if(whereAttr.length()>0)
		{
		    Collection<String> result = new HashSet<String>();
			try {
				String sqlStr = "select distinct CODE from " + this.getTableName()+" a where "+whereAttr;
				PreparedStatement selectStatement = prepareStatement(sqlStr);
				try {
					for (int i = 0; i < klValues.size(); i++) {
						selectStatement.setString(i + 1, klValues.get(i));
					}
					ResultSet rs = executeQuery(selectStatement);
					try {
						while(rs.next()) {
							result.add(rs.getString(1));
						}
					}
					finally {
						rs.close();
					}
				} finally {
					selectStatement.close();
				}
			} catch (SQLException e) {
				throw new DaoException(e);
			}
			return result;			
		}
		else
		{
			return null;
		}
	}

	/**
	 * Moves every attribute row from oldCode to newCode in one update.
	 */
	public void changeNuCode(String oldCode, String newCode) throws DaoException
	{
		try {
			PreparedStatement updateStatement = prepareStatement(
					"update " + getTableName() + " set CODE=? where CODE=?");
			try {
				updateStatement.setString(1, newCode);
				updateStatement.setString(2, oldCode);
				executeUpdate(updateStatement);
			} finally {
				updateStatement.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	@Override
	public boolean createIfNotExists() {
		// Delegates to the base class unchanged.
		return super.createIfNotExists();
	}
}
