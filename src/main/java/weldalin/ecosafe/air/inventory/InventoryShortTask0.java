/*
 * Stateless remote task for the short inventory of project data. Its access check applies only
 * when TaskParams.KIND_PROG is 1. It first looks for the "InventoryShort" application in the
 * license and otherwise falls back to the inherited "Inventory" check. Other program kinds are
 * always denied.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class InventoryShortTask0 extends InventoryTaskController {

	private static final String TITLE1_0 = "Характеристика источников выбросов, расчет выбросов ЗВ";
	private static final String DESCR = "Характеристика источников выбросов загрязняющих веществ (проектные данные)";
	private static final String INVENTORY = "InventoryShort";

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE1_0;
	}

	public String getTaskName() {
		return "InventoryShortTask0";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		if (TaskParams.KIND_PROG == 1) {
			LicData licData = (LicData)data;
			String appName = licData.getProperty("applications");
			if (appName != null) {
				if ("all".equals(appName))
					return true;
				// The trailing semicolon matters: "InventoryShort;" alone passes this test but not
				// the inherited one, which looks for "Inventory;".
				if (appName.contains(INVENTORY + ";")) {
					String d = licData.getProperty(INVENTORY + ".expire");
					if (d != null && d.length() > 0) {
						// The expiry is read as epoch milliseconds and compared with the system
						// clock, while the parent compares it with TaskParams.CT.
						boolean result = Long.parseLong(d) > System.currentTimeMillis();
						if (!result)
							throw new UserException("Срок действия лицензии закончился.");
						return result;
					} else {
						return true;
					}
				}
			}
			return super.checkAccess(data, params);
		}
		return false;
	}
}
