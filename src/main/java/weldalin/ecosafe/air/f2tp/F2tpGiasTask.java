/*
 * Stateless F2tpTask variant titled for form 2-tp (air) at order 0. Its access check needs
 * TaskParams.KIND_PROG equal to 2, plus a licence naming all applications or Air2tp.
 */
package weldalin.ecosafe.air.f2tp;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class F2tpGiasTask extends F2tpTask {
	
	public F2tpGiasTask() {
		super();
		setOrder(0);
	}

	@Override
	public String getTaskName() {
		return "F2tpGiasTask";
	}

	@Override
	public String getTitle() {
		return "Форма 2-тп (воздух)";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams taskParams)
			throws WeldalinException {
		if (TaskParams.KIND_PROG != 2) {
			return false;
		}
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			// Only exactly "all" passes here. Otherwise the application list must contain
			// "Air2tp;" with the semicolon, so a bare trailing "Air2tp" fails.
			if ("all".equals(appName)) {
				return true;				
			} else if (appName.contains("Air2tp;")){
				String d = licData.getProperty("Air2tp.expire");
				if (d != null && d.length() > 0) {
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
