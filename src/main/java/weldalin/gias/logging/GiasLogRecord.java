/*
 * Serializable log entry passed between DBHandler and LogDAO, carrying action codes and the key
 * names DBHandler recognises in log parameters. Date, system user and host name fall back to
 * runtime values when unset.
 */
package weldalin.gias.logging;

import java.io.Serializable;
import java.util.Date;

public class GiasLogRecord implements Serializable {

    private static final long serialVersionUID = -4719062736373479486L;
    
    /**
     * Action codes stored in the action field; the values are not contiguous, and 7 and 8 are not
     * defined here.
     */
    public static final int ACTION_ADD_DATA=0;
    public static final int  ACTION_DEL_DATA=1;
    public static final int  ACTION_CALC=2;
    public static final int  ACTION_CALC_PAYMENT=3;
    public static final int  ACTION_OTHER=4;
    public static final int  ACTION_EXPORT=5;
    public static final int  ACTION_EDIT_DATA=6;
    public static final int  ACTION_AUTORIZATION=9;

    /**
     * Keys matched against the part before '=' in log parameters by DBHandler; only TASK through
     * NU_NAME are looked up there.
     */
    public static final String SYSTEM_USER="systemUser";
    public static final String HOST_NAME="hostName";
    public static final String USER="user";
    public static final String TASK="task";
    public static final String TABLE_NAME="tableName";
    public static final String WID="wid";
    public static final String ACTION="action";
    public static final String NU_CODE="nuCode";
    public static final String NU_NAME="nuName";

    private Date date;
    private String systemUser;
    private String hostName;
    private String user;
    private String note;
    /**
     * Numeric fields stay 0 when never set, and LogDAO writes that 0 as is.
     */
    private int task;
    private String tableName;
    private long wid;
    private int action;
    private String nuCode;
    private String nuName;

    public Date getDate() {
	// The first read without a date fixes it to the current time, so later reads return that same
	// instant.
	if(date==null){
	    date=new Date(System.currentTimeMillis());	    
	}
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSystemUser() {
	// The fallback is read on every call and never stored, so it reflects the user.name property
	// at the time of reading.
	return (systemUser!=null)?systemUser:System.getProperties().getProperty("user.name");
    }

    public void setSystemUser(String systemUser) {
        this.systemUser = systemUser;
    }

    public String getHostName() {
	// Falls back to the COMPUTERNAME environment variable, giving null where that variable is not
	// set.
	return (hostName!=null)?hostName:System.getenv().get("COMPUTERNAME");
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getWid() {
        return wid;
    }

    public void setWid(long wid) {
        this.wid = wid;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getNuCode() {
        return nuCode;
    }

    public void setNuCode(String nuCode) {
        this.nuCode = nuCode;
    }

    public String getNuName() {
        return nuName;
    }

    public void setNuName(String nuName) {
        this.nuName = nuName;
    }
}
