/*
 * Stores and reads GiasLogRecord rows in one log table over a single reused JDBC connection. The
 * table and column layout is returned from overridden getters of AbstractDao, while insert and
 * rsToData map each record field to one column. Every row is written and selected with APPTYPE set
 * to TaskParams.KIND_PROG, so getList returns only entries of that kind. connectionClose drops the
 * cached connection so the next call opens another.
 */
package weldalin.gias.logging;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.dao.jdbc.AbstractDao;

import and.dbcomp.ConnectionEvent;
import and.dbcomp.dao.DaoException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class LogDAO extends AbstractDao {

    private final String TABLE_NAME = "TATTLER_TABLE";
    private final String[][] PK_FIELDS = {{"ID", "NUMERIC(15)"}};
    /**
     * Column order matters: insert binds ID first and then these columns in exactly this order, so
     * any change here needs the same change to the binds in insert.
     */
    private final String[][] FIELDS = {
	{"PDATE", "DATE"},
	{"PTIME", "TIME"},
	{"PUSER", "VARCHAR(100)"},
        {"PCOMPUTER", "VARCHAR(100)"},
        {"NOTE", "VARCHAR(500)"},
        {"TASK", "INTEGER"},
        {"TABLE_NAME", "VARCHAR(100)"},
        {"WID", "NUMERIC(18,0)"},
	{"APPTYPE", "INTEGER"},
        {"ACTION_TYPE", "INTEGER"},
        {"KODP", "VARCHAR(20)"},
        {"SNAZ", "VARCHAR(60)"},
        {"USER_NAME", "VARCHAR(60)"}};

    private Connection connection;
        
    protected String[][] getFieldsList() {
        return FIELDS;
    }

    protected String[][] getPkFieldsList() {
        return PK_FIELDS;
    }

    protected String getTableName() {
        return TABLE_NAME;
    }
    
    public List<GiasLogRecord> getList() throws DaoException{
	List<GiasLogRecord> list = new ArrayList<GiasLogRecord>();
	String sql = getSelectAllSql()+" where APPTYPE=?";
	try{
	    PreparedStatement statement = prepareStatement(sql);
	    try{
		statement.setInt(1, TaskParams.KIND_PROG);
		ResultSet rs = executeQuery(statement);
		while(rs.next()){
		    list.add(rsToData(rs));		    
		}
		return list;
	    }finally{
		statement.close();
	    }
	}catch (SQLException e){
	    throw new DaoException(e);
	}
    }

    private GiasLogRecord rsToData(ResultSet rs) throws SQLException{
	GiasLogRecord log = new GiasLogRecord();
	java.sql.Date d=rs.getDate("PDATE");
	java.sql.Time t=rs.getTime("PTIME");
	// Combines the calendar day of the date with the time-of-day fields of the time, both in
	// the local time zone.
	java.util.Calendar cd=java.util.Calendar.getInstance();
	cd.setTime(d);
	java.util.Calendar ct=java.util.Calendar.getInstance();
	ct.setTime(t);
	cd.set(java.util.Calendar.HOUR_OF_DAY, ct.get(java.util.Calendar.HOUR_OF_DAY));
	cd.set(java.util.Calendar.MINUTE, ct.get(java.util.Calendar.MINUTE));
	cd.set(java.util.Calendar.SECOND, ct.get(java.util.Calendar.SECOND));
	cd.set(java.util.Calendar.MILLISECOND, ct.get(java.util.Calendar.MILLISECOND));
	log.setDate(cd.getTime());	
	log.setSystemUser(rs.getString("PUSER"));
	log.setHostName(rs.getString("PCOMPUTER"));
	log.setNote(rs.getString("NOTE"));
	log.setTask(rs.getInt("TASK"));
	log.setTableName(rs.getString("TABLE_NAME"));
	log.setWid(rs.getLong("WID"));
	log.setAction(rs.getInt("ACTION_TYPE"));
	log.setNuCode(rs.getString("KODP"));
	log.setNuName(rs.getString("SNAZ"));
	log.setUser(rs.getString("USER_NAME"));
	return log;
    }
        
    public void insert(GiasLogRecord log) 
	throws WeldalinException{
	try{
	    PreparedStatement statement = prepareStatement(getInsertSql());
	    try{
		int ind=1;
		statement.setLong(ind++, genId());
		// Date and time columns are both taken from the same instant, which rsToData later joins
		// back together.
		statement.setDate(ind++, new java.sql.Date(log.getDate().getTime()));
		statement.setTime(ind++, new java.sql.Time(log.getDate().getTime()));
		// Lengths passed to truncate match the VARCHAR widths declared in FIELDS.
		statement.setString(ind++, truncate(log.getSystemUser(), 100));
		statement.setString(ind++, truncate(log.getHostName(), 100));
		statement.setString(ind++, truncate(log.getNote(),500));
		statement.setInt(ind++, log.getTask());
		statement.setString(ind++,truncate(log.getTableName(), 100));
		statement.setLong(ind++, log.getWid());
		statement.setInt(ind++, TaskParams.KIND_PROG);
		statement.setInt(ind++, log.getAction());
		statement.setString(ind++,truncate(log.getNuCode(), 20));
		statement.setString(ind++,truncate(log.getNuName(), 60));
		statement.setString(ind++,truncate(log.getUser(), 60));
		execute(statement);
	    }finally{
		statement.close();
	    }
	    // Commit runs only after the statement has executed and been closed; on an SQL or DAO
	    // failure the work is rolled back and rethrown as WeldalinException.
	    commit();
	}catch (SQLException e){
	    rollback();
	    throw new WeldalinException(e);
	}catch(DaoException e){
	    rollback();
	    throw new WeldalinException(e);
	}
    }

    /**
     * Shared by all instances; it cycles 0 to 99 and forms the last two decimal digits of each id.
     */
    private static int delta=0;
    public synchronized long genId(){
	if(delta==100)
	    delta=0;
	// For example, at 1000 ms with delta 7 the id is 100007.
	return (System.currentTimeMillis()*100)+(delta++);
    }
    
    @Override
    public Connection getConnection() throws DaoException {
	try {
	    // One connection is opened lazily and reused for every statement until connectionClose
	    // clears it; each checked failure while opening is wrapped in DaoException.
	    if(connection==null){
		connection=getJdbcConnection().createConnection();
	    }
	    return connection;
	} catch (SQLException e) {
	    throw new DaoException(e);
	} catch (InstantiationException e) {
	    throw new DaoException(e);
	} catch (IllegalAccessException e) {
	    throw new DaoException(e);
	} catch (ClassNotFoundException e) {
	    throw new DaoException(e);
	} catch (NamingException e) {
	    throw new DaoException(e);
	}
    }

    public void connectionClose(ConnectionEvent e) {
	try{
	    // Close errors are ignored so the field is always reset and the next getConnection opens a
	    // new connection.
	    connection.close();
	}catch (Exception ex) {
	}
	connection=null;
    }
}
