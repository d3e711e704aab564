/*
 * Base for methodics task controllers, which are ordered by their number and shown by their title.
 * checkAccess grants the task when the license lists all applications, or lists air methodics with
 * no expiry or an expiry that has not yet passed.
 */
package weldalin.ecosafe.air.methodics;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

public abstract class  AbstractMethodicsTask extends AbstractTaskController {
	public static final String METHODICS = "AirMethodics"; 
	
	
	
	
	public float getOrder(){	return getNumber(); }
	
	@Override
	public String toString(){	return getTitle(); }

	
	public abstract int getNumber();
	
	/**
	 * The expire property is read as milliseconds since the epoch; an empty or missing value means
	 * no limit. A past time throws UserException instead of returning false, and a non-numeric
	 * value throws NumberFormatException.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if (appName!=null) {
			if ("all".equals(appName))
				return true;
		
			if (appName.contains(METHODICS + ";") || appName.contains("methodics;")) {
				String d = licData.getProperty(new StringBuilder(METHODICS).append(".expire").toString());
				if (d!=null && d.length()>0) { 
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if (!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				}
				return true;
			} 
		}
		return false;
	}
	
}
