/*
 * Stateless F2tpTask variant titled for form 2-tp (air) by OKTMO and ordered at 0. It grants
 * access only when TaskParams.KIND_PROG is 2 and the licence allows it.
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
public class F2tpGiasOktmoTask extends F2tpTask {
	
	public F2tpGiasOktmoTask() {
		super();
		setOrder(0);
	}

	@Override
	public String getTaskName() {
		return "F2tpGiasOktmoTask";
	}

	@Override
	public String getTitle() {
		return "Форма 2-тп (воздух) по ОКТМО";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams taskParams)
			throws WeldalinException {
		// Any other program kind is refused before the licence is read.
		if (TaskParams.KIND_PROG != 2) {
			return false;
		}
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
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
