/*
 * Stateless task titled for building form 2-tp (air) by OKTMO at order 1. It looks up the
 * F2tpController service by its interface name and checks the licence for the Air2tp application.
 * Unlike the Gias variants, it does not test TaskParams.KIND_PROG.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class F2tpOktmoTask extends AbstractTaskController {
	private static final String TITLE = "Формирование 2-тп (воздух) по ОКТМО";
	
	/**
	 * Licence key prefix: the application list is searched for "Air2tp;", and the expiry is read
	 * from "Air2tp.expire".
	 */
	final static String F2TP = "Air2tp";

	public F2tpOktmoTask(){
		super();
		setOrder(1);
	}

	/**
	 * Locator failures are rethrown as WeldalinException with the message only.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(F2tpController.class.getName());
		} catch (ServiceLocatorException e){
			throw new WeldalinException(e.getMessage());
		}
	}
	
	/**
	 * The description is the same as the title.
	 */
	public String getDescr() {
		return getTitle();
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "F2tpOktmoTask";
	}

	public boolean checkAccess(Object data, TaskParams taskParams)
			throws WeldalinException {
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName)) {
				return true;				
			} else if (appName.contains(F2TP + ";")){
				String d = licData.getProperty(F2TP + ".expire");
				if (d != null && d.length() > 0) {
					// Access holds while the parsed expiry is above TaskParams.CT. At or below it
					// a UserException is thrown, and a non-numeric value makes parseLong throw.
					boolean result = Long.parseLong(d) > TaskParams.CT;
					if (result) {
						return true;
					} else {
						throw new UserException("Срок действия лицензии закончился.");
					}
				} else {
					return true;					
				}
			}
		}
		return false;
	}
}
