/*
 * Logging handler that turns each log record into a GiasLogRecord and writes it through a lazily
 * created LogDAO, stamping it with the name of the current principal from the security controller
 * found through the service locator.
 */
package weldalin.gias.logging;

import weldalin.common.WeldalinException;
import weldalin.common.SecurityController;
import weldalin.common.ServiceLocatorFactory;

import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class DBHandler extends Handler {
    
    private LogDAO logDAO;
    private SecurityController securityController;

    /**
     * If the controller lookup fails, it is looked up again on each publish until it succeeds.
     */
    public DBHandler() {
	getSecurityController();
    }

    /**
     * Created on first use and again after close clears it, so a closed handler still accepts
     * further records.
     */
    private LogDAO getLogDAO(){
	if(logDAO==null){
	    logDAO=new LogDAO();
	}
	return logDAO;
    }

    private SecurityController getSecurityController(){
	if(securityController==null){
	    try {
		securityController = (SecurityController) ServiceLocatorFactory.getLocator().getService(SecurityController.class.getName());
	    } catch (Exception e) {
	    }
	}
	return securityController;
    }
    
    @Override
    public void close() throws SecurityException {
	logDAO=null;
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
	try {	    
	    // Only WeldalinException is caught, so runtime failures such as a missing principal reach the
	    // logging framework.
	    getLogDAO().insert(toGiasLog(record));
	} catch (WeldalinException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Parameters are read as key=value strings: text up to the first '=' is the key, matched
     * against the GiasLogRecord key constants, and the rest is the value, so nuName=a=b stores
     * a=b.
     */
    private GiasLogRecord toGiasLog(LogRecord record){
	GiasLogRecord log=new GiasLogRecord();
	log.setDate(new Date(record.getMillis()));
	log.setNote(record.getMessage());
	log.setUser(getSecurityController().getPrincipal().getName());
	Object[] params=record.getParameters();
	if(params!=null){
	    for(int i=0;i<params.length;i++){
		if(params[i]==null)
		    continue;
		String param=params[i].toString();
		int n=param.indexOf('=');
		// n>0 skips parameters with no '=' or an empty key; keys that match no constant are
		// ignored.
		if(n>0){
		    String key=param.substring(0,n);
		    String value=param.substring(n+1);
		    if(GiasLogRecord.TASK.equals(key)){
			// A value that fails to parse, such as task=abc, leaves the field unchanged, which is
			// 0 on a fresh record.
			try{
			    log.setTask(Integer.parseInt(value));
			}catch (Exception e) {
			}			   
		    }else if(GiasLogRecord.TABLE_NAME.equals(key)){
			log.setTableName(value);
		    }else if(GiasLogRecord.WID.equals(key)){
			try{
			    log.setWid(Long.parseLong(value));
			}catch (Exception e) {
			}
		    }else if(GiasLogRecord.ACTION.equals(key)){
			try{
			    log.setAction(Integer.parseInt(value));
			}catch (Exception e) {
			}
		    }else if(GiasLogRecord.NU_CODE.equals(key)){
			log.setNuCode(value);
		    }else if(GiasLogRecord.NU_NAME.equals(key)){
			log.setNuName(value);
		    }
		}
	    }
	    return log;	    
	}else{
	    return log;
	}		
    }

}
