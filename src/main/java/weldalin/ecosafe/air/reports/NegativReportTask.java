/*
 * Task for the negative environmental impact report, set to order 3. Whether a user may open it is
 * decided by checkAccess from license data.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.license3.LicData;

/**
 *  Сведения о негативном воздействии на окружающую среду
 * @see AbstractTaskController 
 */
public class NegativReportTask extends AbstractTaskController {

	private static final String TITLE = "Сведения о негативном воздействии на окружающую среду";
	private static final String DESCR = "Сведения о негативном воздействии на окружающую среду";

	public NegativReportTask() {
		setOrder(3);
	}

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "NegativReportTask";
	}
	@Override
	public boolean checkAccess(Object data, TaskParams params)
	throws WeldalinException {
		
		// data must be a LicData. No applications property denies access and "all" grants it. A
		// list containing "Air;" is checked against Air.expire, and any other list denies access.
		LicData licData  = (LicData)data;
		String appName = licData.getProperty("applications");
		if(appName == null)
		{
			return false;
		}
		if("all".equals(appName))
		{
			return true;
		}
		if(appName.contains("Air;"))
		{
			String d = licData.getProperty("Air.expire");
			// An empty or missing expiry allows access. Otherwise the expiry must parse as a long
			// and be greater than TaskParams.CT, or UserException is thrown. A non-numeric value
			// makes parseLong throw NumberFormatException.
			if (d != null && d.length() > 0) {
				boolean result = Long.parseLong(d) > TaskParams.CT;
				if(!result)
				{
					throw new UserException("Срок действия лицензии закончился.");
				}
				return result;
			} else
				return true;
			
		}
		return false;
	}


}
