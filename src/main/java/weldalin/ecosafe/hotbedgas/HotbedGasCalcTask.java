/*
 * Task entry that resolves the controller service through the service locator and grants access
 * from license properties.
 */
package weldalin.ecosafe.hotbedgas;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

public class HotbedGasCalcTask extends AbstractTaskController {
	private static final String HOTBEDGASCALC = "Hotbedgas";

	public HotbedGasCalcTask() { }

	/**
	 * A locator failure is printed and then reported as WeldalinException, so the caller never gets
	 * null.
	 */
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(HotbedGasCalcController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		throw new WeldalinException("Не найден сервис для парниковых газов");
	}
	
	public String getDescr() {
		return TaskNames.getDesc(getClass());
	}

	public String getTaskName() {
		return "HotbedGasCalcTask";
	}

	public String getTitle() {
		return TaskNames.getTitle(getClass());
	}

	/**
	 * data must be LicData. "all" in the applications property grants access; otherwise the list
	 * must contain the task key followed by ";". A non-empty expiry property is read as epoch
	 * milliseconds: a past value throws UserException rather than returning false, while a missing
	 * or empty one means no limit.
	 */
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		LicData licData =  (LicData) data;
		String appName = licData.getProperty("applications");
		if(appName != null) {
			if("all".equals(appName))
				return true;
			else if(appName.contains(HOTBEDGASCALC+";")) {
				String d = licData.getProperty(HOTBEDGASCALC+".expire");
				if(d != null && d.length() > 0) {
					boolean result = Long.parseLong(d)  > System.currentTimeMillis();
					if(!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				} else
					return true;
			}
		}
		return false;
	}
}
