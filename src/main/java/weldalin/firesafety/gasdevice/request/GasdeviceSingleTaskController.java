/*
 * Decides whether the gas-installation calculation task may open for a given license, and supplies
 * its calculation service. getController looks that service up by the GasdeviceCalcController
 * interface name and turns a lookup failure into a WeldalinException. checkAccess reads the
 * license's applications property and an optional expiry time.
 */
package weldalin.firesafety.gasdevice.request;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.firesafety.gasdevice.GasdeviceCalcController;
import weldalin.license3.LicData;

public class GasdeviceSingleTaskController extends AbstractTaskController {
	public Object getController() throws WeldalinException {
		Object obj = null;
		try {
			obj = ServiceLocatorFactory.getLocator().getService(GasdeviceCalcController.class.getName());
				
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета");
		}
		return obj;
	}
	
	public String getDescr() {
		return getTitle();
	}
	
	@Override
	public String getTitle() {
		return "Расчет сил и средств для тушения пожаров на установках комплексной подготовки газа";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// Access is granted for "all", for a list containing "Gost047;" (subject to expiry), or
		// for one containing "Fire" or "_IS". A missing property or any other value denies it.
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");	//здесь хранятся данные разрешенного доступа
		if(appName != null){
			if("all".equals(appName))
				return true;
			else if(appName.contains("Gost047;")){
				String d = licData.getProperty("Gost047" + ".expire");
				if(d != null && d.length() > 0){
					// The expiry is compared as epoch milliseconds, and a non-numeric value makes
					// Long.parseLong throw NumberFormatException. Because this branch comes before
					// the Fire check, "Gost047;Fire" with a past expiry throws UserException
					// rather than passing.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if(!result){
						throw new UserException("Срок действия лицензии закончился.");
					}
					return result;
				}
				else
					return true;
			}
			else if(appName.contains("Fire") || appName.contains("_IS")){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getTaskName() {
		return "GasdeviceSingleTask";
	}
}
