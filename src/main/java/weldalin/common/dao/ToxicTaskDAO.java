/*
 * Reads and writes toxic-calculation records across three tables: task definitions in TOXIC_TASKS,
 * calculation headers in TOXIC_FAILURE and parameter and result rows in TOXIC_INFO, using prepared
 * statements from the AbstractDao base. callToxicTask is the main path. It checks the task's
 * failure and info IDs against the database and creates missing TOXIC_FAILURE and TOXIC_INFO rows
 * with keys taken from GENID. It then writes the task's parameters into its TOXIC_INFO row, runs
 * the calculation through J2DLib and reads named result columns back. The ToxicTask object is the
 * shared state: each step reads and rewrites its failure and info IDs, an empty string meaning not
 * yet known, so the order of those calls matters. Writes are committed at once, and most failures
 * are rolled back and returned as false, null or an empty string rather than thrown.
 */
package weldalin.common.dao;

import weldalin.common.ToxicTask;
import weldalin.common.dao.jdbc.AbstractDao;
import weldalin.common.lib.J2DLib;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.failure.ToxicFailure;

import and.dbcomp.dao.DaoException;
import and.dbcomp.dao.FieldData;
import and.util.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * PK_FIELDS and FIELDS describe only TOXIC_TASKS and are handed to the base class through the list
 * overrides; the other two tables are reached through literal SQL written in each method.
 */
public class ToxicTaskDAO extends AbstractDao
{
    private static final String TABLE_NAME = "TOXIC_TASKS";
    private static final String TABLE_FAILURE_NAME = "TOXIC_FAILURE";
    private static final String TABLE_INFO_NAME = "TOXIC_INFO";
    /**
     * Each entry pairs a column name with its SQL type; the table has one integer key column, ID.
     */
    private static final String PK_FIELDS[][] = 
    {
            { "ID", "INTEGER NOT NULL" }
    };

    /**
     * Non-key columns of TOXIC_TASKS; getToxicTask reads METODICS_ID through FIELDS[0][0], so that
     * entry must stay first.
     */
    private static final String FIELDS[][] = 
    {
            {"METODICS_ID","VARCHAR(200)"},
            {"SECTION","INTEGER"},
            {"IS_PROJECT","NUMERIC(1,0)"},
            {"COMMENTS","VARCHAR(350)"},
            {"ENABLED","SMALLINT"}
    };
    
    protected String[][] getFieldsList()
    {
         return FIELDS;
    }
    
    protected String[][] getPkFieldsList()
    {
         return PK_FIELDS;
    }

    @Override
    protected String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * Runs the base class's select SQL with the task ID as its only parameter and builds a
     * ToxicTask from COMMENTS and the parsed METODICS_ID. Returns null when no row matches or when
     * an SQL or DAO error occurs, since both catch blocks fall through to the final return.
     */
    public ToxicTask getToxicTask(int taskId)
    {
            try
            {
                    PreparedStatement selectStatement = prepareStatement(getSelectSql());

                    try
                    {
                            selectStatement.setLong(1, taskId);
                            ResultSet rs = executeQuery(selectStatement);

                            if (rs.next())
                            {
                                String fmName = rs.getString(FIELDS[0][0]);
                                // METODICS_ID may hold a comma-separated list, and only the text
                                // before the first comma is parsed, so "12,15" gives 12; a comma
                                // at index 0 fails the > 0 test and the whole string is passed to
                                // parseInt.
                                if(fmName.indexOf(',')>0) fmName = fmName.substring(0,fmName.indexOf(','));
                                int fmId = Integer.parseInt(fmName);//METODICS_ID
                                return new ToxicTask(rs.getString("COMMENTS"),taskId,fmId,null,null);
                            }
                    } finally
                    {
                            selectStatement.close();
                    }
            } catch (SQLException e)
            {
            } catch (DaoException e)
            {
            }

            return null;
    }
        
    /**
     * Loads one TOXIC_FAILURE row by ID into a ToxicFailure carrying the calculation number, kind
     * and poll code. Returns null when no row has that ID; SQL errors are wrapped in DaoException.
     */
    public ToxicFailure find (long id) throws DaoException
    {
        try
        {
            PreparedStatement selectStatement = prepareStatement("select COUNT_NMB,KIND,KOD from " + TABLE_FAILURE_NAME + " where ID=?");

            try
            {
                selectStatement.setLong(1, id);
                ResultSet rs = executeQuery(selectStatement);

                if (rs.next())
                {
                    ToxicFailure tf = new ToxicFailure(id);
                    tf.setCalcNumber(rs.getString("COUNT_NMB"));
                    tf.setKind(rs.getInt("KIND"));
                    tf.setPollCode(rs.getInt("KOD"));
                    
                    return tf;
                }
            }
            finally
            {
                selectStatement.close();
            }
        }
        catch (SQLException e)
        {
            throw new DaoException(e);
        }

        return null;
    }

    /** Обновить */
    public boolean update (ToxicFailure toxicFailure) throws DaoException
    {
        // Each call is its own transaction because commit follows the update directly; the result
        // is true when at least one row had the given ID.
        try
        {
            PreparedStatement statement = prepareStatement("update " + TABLE_FAILURE_NAME + " set KIND=?, COUNT_NMB=?, KOD=? where ID=?");
            
            try
            {
                statement.setInt(1, toxicFailure.getKind());
                statement.setString(2, truncate(toxicFailure.getCalcNumber(), 20));
                statement.setInt(3, toxicFailure.getPollCode());
                statement.setLong(4, toxicFailure.getId());
                
                boolean result = executeUpdate(statement) > 0;
                commit();
                
                return result;
            }
            finally
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            // Both failure branches roll back before rethrowing, so a failed update is not left
            // pending on the connection for a later commit.
            rollback();
            throw new DaoException(e);
        }
        catch (DaoException e)
        {
            rollback();
            throw e;
        }
    }

    /**
     * Finds the TOXIC_INFO row with this ID and asks ToxicTask.getToxicTaskByPKind for a task of
     * that row's PKIND, then stores the info ID and the row's IDM as the failure ID on it. Returns
     * null when no row matches, when the kind yields no task, or on error.
     */
    public ToxicTask loadToxicCalc(String id) {
    	try {
    		ToxicTask taskData = null;
    		PreparedStatement statement = prepareStatement("select IDM,PKIND from TOXIC_INFO where ID=?");

    		try
    		{
    			statement.setString (1,id);
    			ResultSet rs = executeQuery(statement);
    			if (rs.next())
    			{
    				// Columns are read by position in the select list: 1 is IDM and 2 is PKIND.
    				int pKind = rs.getInt(2);
    				taskData = ToxicTask.getToxicTaskByPKind (pKind);
    				if (taskData != null) {
    	              taskData.setInfoId(id);
      	              taskData.setFailureId(rs.getString(1));
    				}
    				return taskData;
    			}
    		} finally
    		{
    			statement.close();
    		}
        } catch (SQLException e) {
    	   	Debug.show(e.getMessage());
    	    rollback();
        } catch (DaoException e) {
    	   	Debug.show(e.getMessage());
    	    rollback();
        }
    	return null;
    }
    
    /**
     * Non-archive form, which may create the TOXIC_INFO row when it is missing.
     */
    public boolean checkToxicInfoId(ToxicTask toxicTaskData) {
    	return checkToxicInfoId(toxicTaskData,false);
    } 

    /**
     * Makes sure the task has a TOXIC_INFO row for its failure ID and kind. A matching row's ID is
     * copied into the task and true is returned. With no match, no info ID on the task and not
     * archive mode, a key is taken from GENID, and a row pairing it with the failure ID and kind
     * is inserted and committed. Returns false for an empty or null failure ID, for a non-empty or
     * null info ID that matched nothing, in archive mode without a match, or on error.
     */
    public boolean checkToxicInfoId(ToxicTask toxicTaskData, boolean isArchive) {
    	if (toxicTaskData.getFailureId()==null || "".equals(toxicTaskData.getFailureId())) return false;
        try
        {
        	PreparedStatement statement = prepareStatement("select ID from TOXIC_INFO where IDM=? and PKIND=?");
        	try
        	{
        		statement.setString (1,toxicTaskData.getFailureId());
        		statement.setInt (2, toxicTaskData.getPKIND());
        		ResultSet rs = executeQuery(statement);
        		if (rs.next())
        		{
        			toxicTaskData.setInfoId(rs.getString(1));
        			return true;
        		}
        	} finally
        	{
        		statement.close();
        	}
        	// "".equals on a null info ID is false, so a null info ID also ends here with false,
        	// as does a set ID that the lookup above did not find.
        	if (!"".equals(toxicTaskData.getInfoId()) || isArchive) return false;
        	// The first row of GENID supplies the new key for the TOXIC_INFO row.
        	statement = prepareStatement("select ID from GENID");
        	ResultSet rs;
        	try
        	{
        		rs = executeQuery(statement);
        		try {
        			if (rs.next()) {
        				toxicTaskData.setInfoId(rs.getString(1));
        			}
        		}finally {
        			rs.close();
        		}
        	} finally
        	{
        		statement.close();
        	}
        	statement = prepareStatement("insert into TOXIC_INFO (ID,IDM,PKIND) values(?,?,?)");
        	try
        	{
        		statement.setString(1, toxicTaskData.getInfoId());
        		statement.setString(2, toxicTaskData.getFailureId());
        		statement.setInt (3, toxicTaskData.getPKIND());
        		executeUpdate(statement);
        		commit();
        	} finally
        	{
        		statement.close();
        	}
        } catch (SQLException e) {
        	Debug.show(e.getMessage());
        	rollback();
        	return false;
        } catch (DaoException e) {
        	Debug.show(e.getMessage());
        	rollback();
        	return false;
        }
    	return true;
    }

    /**
     * Uses the task's info ID and kind to fetch IDM from TOXIC_INFO as the failure ID, returning
     * true on a match. With no match, the info ID is reset to "" so later steps treat it as
     * unknown; errors return false with the IDs unchanged.
     */
    public boolean findFailureId(ToxicTask toxicTaskData)
    {
        try
        {
            PreparedStatement statement = prepareStatement("select IDM from TOXIC_INFO where ID=? and PKIND=?");

            try
            {
                statement.setString(1,toxicTaskData.getInfoId());
                statement.setInt(2,toxicTaskData.getPKIND());
                ResultSet rs = executeQuery(statement);
                if (rs.next())
                {
                    toxicTaskData.setFailureId(rs.getString(1));
                    return true;
                }
                toxicTaskData.setInfoId("");
            } finally
            {
                statement.close();
            }
        } catch (SQLException e) {
            Debug.show(e.getMessage());
            rollback();
        } catch (DaoException e) {
            Debug.show(e.getMessage());
            rollback();
        }
        return false;
    }

    /**
     * Picks the largest TOXIC_FAILURE ID recorded under the parent declaration ID_DECL for the
     * task's kind. A non-zero code adds KOD and a ZV_SIGN derived from the code source to the
     * filter. MAX always yields one row, holding NULL when nothing matches, which is why the value
     * is tested for null before it is used.
     */
    public boolean findFailureforParentId(ToxicTask toxicTaskData)
    {
        try
        {
            String strSql = "select Max(ID) from TOXIC_FAILURE where ID_DECL=? and KIND=?";
            if (toxicTaskData.getCode()!=0)
            	strSql+=" and KOD = ? and ZV_SIGN=?";
            PreparedStatement statement = prepareStatement(strSql);
            
            try
            {
                // The parent ID is turned into text and parsed as a long, so it must be plain
                // digits to reach the query.
                long x = Long.parseLong(toxicTaskData.getParentId().toString());
            	statement.setLong(1,x);
            	statement.setInt (2, toxicTaskData.getPKIND());
                if (toxicTaskData.getCode()!=0) {
                	statement.setInt (3, toxicTaskData.getCode());
                	statement.setString	(4, Substance.getSign(toxicTaskData.getCodeSource()));
                }
                ResultSet rs = executeQuery(statement);
                try {
                    if (rs.next() && rs.getString(1) != null)
                    {
                    	toxicTaskData.setFailureId(rs.getString(1));
                    	return true;
                    }
                } finally {
                    rs.close();
                }
            } finally
            {
                statement.close();
            }
        } catch (SQLException e) {
            Debug.show(e.getMessage());
            rollback();
        } catch (DaoException e) {
            Debug.show(e.getMessage());
            rollback();
        }
        return false;
    }

    /**
     * Keeps the IDs already on the task only while the database still backs them. A set failure ID
     * must name a TOXIC_FAILURE row of the same kind, and also of the same code and sign when the
     * code is non-zero; otherwise both IDs are cleared. If only the info ID is set, it must name a
     * TOXIC_INFO row of that kind or it is cleared. Both getters must return non-null values.
     */
    public void checkToxicIds(ToxicTask toxicTaskData)
    {
        try
        {
            if (!toxicTaskData.getFailureId().equals("")) {
                String strSql="select ID from TOXIC_FAILURE where ID=? and KIND=?";
                if (toxicTaskData.getCode()!=0) {
                    strSql+=" and KOD = ?";
                	// Code sources 0 and 1 also accept rows whose ZV_SIGN is NULL; any other
                	// source requires the sign to match exactly.
                	if (toxicTaskData.getCodeSource()!=0 && toxicTaskData.getCodeSource()!=1) strSql+="and ZV_SIGN=?";
                	else strSql+= "and (ZV_SIGN=? or ZV_SIGN is NULL)";
                }
                PreparedStatement statement = prepareStatement(strSql);
                
                try
                {
                    statement.setString(1,toxicTaskData.getFailureId());
                    statement.setInt(2,toxicTaskData.getPKIND());
                    if (toxicTaskData.getCode()!=0) {
                    	statement.setInt(3,toxicTaskData.getZvCode());
                    	statement.setString(4, Substance.getSign(toxicTaskData.getCodeSource()));
                    }
                    ResultSet rs = executeQuery(statement);
                    try {
                      if (!rs.next())
                      {
                            toxicTaskData.setFailureId("");
                            toxicTaskData.setInfoId("");
                      }
                    } finally {
                      rs.close();
                    }
                } finally
                {
                    statement.close();
                }
            }
            else if (!toxicTaskData.getInfoId().equals("")) {
            	PreparedStatement statement = prepareStatement("select IDM from TOXIC_INFO where ID=? and PKIND=?");
            	try
            	{
            		statement.setString (1,toxicTaskData.getInfoId());
            		statement.setInt (2,toxicTaskData.getPKIND());
            		ResultSet rs = executeQuery(statement);
            		try{
            			if (!rs.next())
            			{
            				toxicTaskData.setInfoId("");
            			}
            		} finally {
            			rs.close();
            		}
            	} finally
            	{
            		statement.close();
            	}
            }
        } catch (SQLException e) {
            Debug.show(e.getMessage());
            rollback();
        } catch (DaoException e) {
            Debug.show(e.getMessage());
            rollback();
        }
    }

    /**
     * Ensures the task has a TOXIC_FAILURE row that fits its parent, NU code and kind. If the
     * failure ID names a row under the same parent whose KODP equals the NU code and whose KIND
     * equals the kind, it returns true and writes nothing. A mismatched or empty ID gets a new key
     * from GENID, and a new row with that ID is inserted and committed. For example, ID "7" with
     * KODP "A" and NU code "B" is replaced by a fresh ID, while ID "7" with no row at all is kept
     * and a row with ID 7 is inserted.
     */
    public boolean checkToxicFailureId(ToxicTask toxicTaskData)
    {
        try
        {
            if (!toxicTaskData.getFailureId().equals("")) {
                String strSql = "select KODP,KIND from TOXIC_FAILURE where ID=?";
                // An empty parent ID restricts the lookup to rows with no ID_DECL.
                if (!toxicTaskData.getParentId().equals(""))  strSql+=" and ID_DECL=?";
                else strSql+=" and ID_DECL is null";
                    
                PreparedStatement statement = prepareStatement(strSql);
                try
                {
                    statement.setString(1, toxicTaskData.getFailureId());
                    if (!toxicTaskData.getParentId().equals("")) {
                    	statement.setString(2, toxicTaskData.getParentId());
                    }
                    ResultSet rs = executeQuery(statement);
                    try {
                    if (rs.next())
                    {
                        // A null NU code never matches, so the failure ID is cleared and a fresh
                        // row is created.
                        if (toxicTaskData.getNuCode()!=null && toxicTaskData.getNuCode().equals(rs.getString(1)) && toxicTaskData.getPKIND() == rs.getInt(2)) {
                    	  return true;
                        }
                        toxicTaskData.setFailureId("");
                    }
                    } finally {
                    	rs.close();
                    }
                }finally
                {
                    statement.close();
                }
            }
            if (toxicTaskData.getFailureId().equals("")) {
                PreparedStatement statement = prepareStatement("select ID from GENID");
                ResultSet rs;
                try
                {
                     rs = executeQuery(statement);
                    try {
                        if (rs.next()) {
                        	toxicTaskData.setFailureId(rs.getString(1));
                        }
                    } finally {
                        rs.close();
                    }
                } finally
                {
                    statement.close();
                }
               
            }
            PreparedStatement statementInsert = prepareStatement("insert into TOXIC_FAILURE (ID,ID_DECL,FDATE,KODP,REG,FTIME,KIND,KOD,ZV_SIGN) values(?,?,?,?,?,?,?,?,?)");
            try {
                
               statementInsert.setString(1, toxicTaskData.getFailureId());
               if (!toxicTaskData.getParentId().equals("")) {
            	   statementInsert.setString(2, toxicTaskData.getParentId());
    			} else statementInsert.setNull(2,Types.DOUBLE);
               // One Date instance feeds both FDATE and FTIME, so the date and time parts come
               // from the same instant; REG is always written as "0" on this path.
               Date date1 = new Date();
               java.sql.Date dateF = new java.sql.Date(date1.getTime());
               statementInsert.setDate(3, dateF);
               statementInsert.setString(4, toxicTaskData.getNuCode());
               statementInsert.setString(5, "0");
               Time timeF = new Time(date1.getTime());
               statementInsert.setTime(6, timeF);
               statementInsert.setInt (7, toxicTaskData.getPKIND());
               statementInsert.setInt (8, toxicTaskData.getZvCode());
               statementInsert.setString (9, Substance.getSign(toxicTaskData.getCodeSource()));
               executeUpdate(statementInsert);
               commit();
            } finally {
               statementInsert.close();
            }
            return true;
        } catch (SQLException e) {
            rollback();
        } catch (DaoException e) {
            rollback();
        }
        return false;
    }
    
    /**
     * Returns the ID of a TOXIC_FAILURE row matching kind, code, sign (or a NULL sign), KODP and
     * REG. When none exists, it takes a key from GENID and inserts and commits a row with those
     * values and no parent. If several rows match, the first row returned is used. Any error is
     * rolled back and yields "".
     */
    public String getToxicCalcId(int pKind,int kod,String zvSign,String nuCode,String reg) {
        try
        {
            PreparedStatement statement = prepareStatement("select ID from TOXIC_FAILURE where KIND=? and KOD=? and (ZV_SIGN=? or ZV_SIGN is null) and KODP=? and REG=?");
            String calcId="";
            try
            {
                statement.setInt(1, pKind);
                statement.setInt(2, kod);
                statement.setString (3, zvSign);
                statement.setString (4, nuCode);
                statement.setString (5, reg);
                ResultSet rs = executeQuery(statement);
                try {
                    if (rs.next())
                    {
                        calcId = rs.getString(1);
                    }
                } finally {
                    rs.close();
                }
            }finally {
                statement.close();
            }
            PreparedStatement statementInsert;
            // calcId stays "" only when the lookup found no row, which is the signal to create
            // one.
            if ("".equals(calcId)) {
            	statement = prepareStatement("select ID from GENID");
                try {
                    ResultSet rs = executeQuery(statement);
                    try {
                        if (rs.next()) {
                            calcId = rs.getString(1);
                        }
                    } finally {
                        rs.close();
                    }
                } finally {
                    statement.close();
                }
                statementInsert = prepareStatement("insert into TOXIC_FAILURE (ID,ID_DECL,FDATE,KODP,REG,FTIME,KIND,KOD,ZV_SIGN) values(?,?,?,?,?,?,?,?,?)");
                try {
                
                    statementInsert.setString(1, calcId);
                    statementInsert.setNull(2,Types.DOUBLE);
                    Date date1 = new Date();
                    java.sql.Date dateF = new java.sql.Date(date1.getTime());
                    statementInsert.setDate(3, dateF);
                    statementInsert.setString(4, nuCode);
                    statementInsert.setString(5, reg);
                    Time timeF = new Time(date1.getTime());
                    statementInsert.setTime(6, timeF);
                    statementInsert.setInt (7, pKind);
                    statementInsert.setInt (8, kod);
                    statementInsert.setString (9, zvSign);
                    executeUpdate(statementInsert);
                    commit();
                } finally {
                    statementInsert.close();
                }
            }
            return calcId;
        } catch (SQLException e) {
            rollback();
        } catch (DaoException e) {
            rollback();
        }
        return "";
    }
    
    /**
     * Like getToxicCalcId, but the caller supplies the ID. Any existing row with that ID counts as
     * present whatever its other columns hold; otherwise a row with the given values and no parent
     * is inserted and committed. Returns true when the row was found or inserted, and false after
     * a rolled-back error.
     */
    public boolean checkToxicCalcId(String Id,int pKind,int kod,String zvSign,String nuCode,String reg) {
        try
        {
            PreparedStatement statement = prepareStatement("select ID from TOXIC_FAILURE where ID=?");
            PreparedStatement statementInsert;
            statement.setString(1, Id);
    		ResultSet rs = executeQuery(statement);
            try {
                if (rs.next())
                {
                	statement.close();
                	return true;
                }
            } finally {
                statement.close();
            }
        	statementInsert = prepareStatement("insert into TOXIC_FAILURE (ID,ID_DECL,FDATE,KODP,REG,FTIME,KIND,KOD,ZV_SIGN) values(?,?,?,?,?,?,?,?,?)");
            try {
                statementInsert.setString(1, Id);
                statementInsert.setNull(2,Types.DOUBLE);
                Date date1 = new Date();
                java.sql.Date dateF = new java.sql.Date(date1.getTime());
                statementInsert.setDate(3, dateF);
                statementInsert.setString(4, nuCode);
                statementInsert.setString(5, reg);
                Time timeF = new Time(date1.getTime());
                statementInsert.setTime(6, timeF);
                statementInsert.setInt (7, pKind);
                statementInsert.setInt (8, kod);
                statementInsert.setString (9, zvSign);
                executeUpdate(statementInsert);
                commit();
            } finally {
                statementInsert.close();
            }
            return true;
        } catch (SQLException e) {
            rollback();
        } catch (DaoException e) {
            rollback();
        }
        return false;
    }
    
    /**
     * Selects every key of the map as a TOXIC_INFO column under the given condition and writes
     * each column's value back into the map under the same key. All result rows are visited, so
     * with several matches the last row's values remain, and keys keep their old values when no
     * row matches. Returns true unless preparing or running the query fails.
     */
    public boolean getInfoFields(Map<String, String>fieldList, String where) {
    	String sql = "SELECT ";
    	for(String key:fieldList.keySet()) {
    		sql+=key+",";
    	}
    	// The loop leaves a trailing comma after the last column name, which this cut drops.
    	sql=sql.substring(0, sql.length()-1);
    	sql+=" FROM "+TABLE_INFO_NAME+" ";
    	where = where.toUpperCase();
    	// The condition has just been upper-cased in full, including any quoted literals, so
    	// "id='ab'" becomes "ID='AB'"; text already containing WHERE is appended as is, otherwise
    	// WHERE is added in front.
    	if (where.contains("WHERE")) sql+=where;
    	else sql+=" WHERE "+where; 
    	try {
    		PreparedStatement statement = prepareStatement(sql);
    		try {
    		ResultSet rs = executeQuery(statement);
    		try {
    			while(rs.next()) {
    				for(String key:fieldList.keySet()) {
    					try {
    						// throws when the column is absent, skipping the key
    						rs.findColumn(key);
    						String val = rs.getString(key);
							fieldList.replace(key, val);
    					} catch (SQLException e) {
    					}		
    				}
    			}
    		} finally
    		{
    			rs.close();
    		}
    		} finally
    		{
    			statement.close();
			}
	    	return true;
    	} catch (DaoException | SQLException e) {
    		return false;
    	}
    }

    /**
     * Single-column form: returns the named column from the first matching TOXIC_INFO row, or null
     * when no row matches or the query fails.
     */
    public String getInfoFields(String field, String where) {
    	String sql = "SELECT "+field+" FROM "+TABLE_INFO_NAME+" ";
    	where = where.toUpperCase();
    	if (where.contains("WHERE")) sql+=where;
    	else sql+=" WHERE "+where; 
    	String val = null;
    	try {
    		PreparedStatement statement = prepareStatement(sql);
    		try {
    		ResultSet rs = executeQuery(statement);
    		try {
    			if(rs.next()) {
    				val = rs.getString(field);
    			}
    		} finally
    		{
    			rs.close();
    		}
    		} finally
    		{
    			statement.close();
			}
	    	return val;
    	} catch (DaoException | SQLException e) {
    		return null;
    	}
    }

    /**
     * True when at least one TOXIC_INFO row meets the condition; a zero count, no result row or
     * any error gives false.
     */
    public boolean checkRec(String where) {
    	String sql = "SELECT count(*) FROM "+TABLE_INFO_NAME+" ";
    	where = where.toUpperCase();
    	if (where.contains("WHERE")) sql+=where;
    	else sql+=" WHERE "+where; 
    	try {
    		PreparedStatement statement = prepareStatement(sql);
    		try {
    		ResultSet rs = executeQuery(statement);
    		try {
    			if(rs.next()) {
    				int x = rs.getInt(1);
    				return (x!=0);
    			}
    		} finally
    		{
    			rs.close();
    		}
    		} finally
    		{
    			statement.close();
			}
    	} catch (DaoException | SQLException e) {
    	}
    	return false;
    }
    
    /**
     * Builds one UPDATE of the task's TOXIC_INFO row from those task parameters whose upper-cased
     * names are columns of that table, using the FieldData entries from getFieldList to carry the
     * values. For example, parameters {temp=5, foo=1} where only TEMP is a column give "update
     * TOXIC_INFO set TEMP = ? where ID=?". When no parameter names a column, no statement runs;
     * errors are rolled back without being reported.
     */
    public void insertParamData(ToxicTask toxicTaskData) {
    	String sql=null;
    	Map<String, FieldData> fields = getFieldList(TABLE_INFO_NAME);
    	List<FieldData> vals = new ArrayList<>(); 
    	for(String pName:toxicTaskData.getParams().keySet()) {
    		if (fields.containsKey(pName.toUpperCase())) {
    			if (sql==null)  sql="update "+TABLE_INFO_NAME+" set ";
    			else sql+=", ";
    			sql+=pName.toUpperCase()+" = ?";
    			fields.get(pName.toUpperCase()).setData(toxicTaskData.getParams().get(pName)); 
    			vals.add(fields.get(pName.toUpperCase()));
    		}
    	}
    	if (sql!=null) {
    		sql+=" where ID=?";
    		try {
				PreparedStatement statement = prepareStatement(sql);
				try {
					int idx=1;
					for (FieldData val:vals) {
					  // Values are bound in the order their SET clauses were appended, so the i-th
					  // value fills the i-th placeholder and the info ID takes the final index.
					  statement.setObject(idx, val.getData());
					  idx++;
					}
					statement.setString(idx, toxicTaskData.getInfoId());
					executeUpdate(statement);
					commit();
				} finally {
					statement.close();
				}
				return;
			} catch (DaoException | SQLException e) {
				rollback();
			}
    	} 
		return;
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    /**
     * In archive mode J2DLib.toxicArchive fills the task, and checkToxicInfoId runs in archive
     * mode, which only finds an existing row and never creates one. Otherwise the IDs are checked,
     * recovered and created, the parameters are written, J2DLib.toxicFunction runs, and the info
     * row is checked again. When data was obtained, each key of the result map is replaced with
     * the same-named TOXIC_INFO column for the failure ID and data kind. The return value is true
     * exactly when data was obtained.
     */
    public boolean callToxicTask(ToxicTask toxicTaskData, boolean isArchive) {
        boolean getData=false;
        if (isArchive) {
        	getData = J2DLib.toxicArchive(toxicTaskData);
        	if (getData) getData = checkToxicInfoId(toxicTaskData,true);
        } else {
            	// Order matters: stale IDs are cleared first, then a missing failure ID is
            	// recovered from the info ID, and failing that from the parent. Only after that is
            	// the failure row ensured and the info row looked up or created, so the parameter
            	// update has an info ID to target.
            	checkToxicIds(toxicTaskData);
        		if (!toxicTaskData.getInfoId().equals("") && toxicTaskData.getFailureId().equals("")) findFailureId(toxicTaskData);
        		if (toxicTaskData.getFailureId().equals("") && !toxicTaskData.getParentId().equals("")) findFailureforParentId(toxicTaskData);
        		// The boolean results of these preparation steps are not checked; only the
        		// calculation and the final checkToxicInfoId decide the result.
        		checkToxicFailureId(toxicTaskData);
        	checkToxicInfoId(toxicTaskData);
        	insertParamData(toxicTaskData);
        	getData = J2DLib.toxicFunction(toxicTaskData);
    		if (getData) getData = checkToxicInfoId(toxicTaskData);
        }
        if (getData) {
            if(toxicTaskData.getResult()!=null) {
            	String str;
            	Map<String, FieldData> infoFields = getFieldList(TABLE_INFO_NAME);
        		for(String pName:toxicTaskData.getResult().keySet()) {
        			str = getInfoField(infoFields, pName, toxicTaskData.getFailureId(), toxicTaskData.getDataPKind());
        			toxicTaskData.getResult().replace(pName, str);
        		}
            	return true;
            }
        	return true;
        }
    	return false;
    }

    /**
     * Only names found among the TOXIC_INFO columns, compared upper-cased, are placed into the
     * SQL; any other name, or a null field or map, returns null at once. Returns the first
     * matching row's value, or null when no row matches or the query fails.
     */
    private String getInfoField(Map<String, FieldData> fields, String field, String failureId, Object pKind) {
    	if (field == null || fields == null || !fields.containsKey(field.toUpperCase())) return null;
    	String sql = "SELECT "+field.toUpperCase()+" FROM "+TABLE_INFO_NAME+" WHERE IDM = ? AND PKIND = ?";
    	try {
    		PreparedStatement statement = prepareStatement(sql);
    		try {
    			statement.setString(1, failureId);
    			statement.setObject(2, pKind);
    			ResultSet rs = executeQuery(statement);
    			try {
    				return rs.next() ? rs.getString(1) : null;
    			} finally {
    				rs.close();
    			}
    		} finally {
    			statement.close();
    		}
    	} catch (DaoException | SQLException e) {
    		return null;
    	}
    }
    
}
