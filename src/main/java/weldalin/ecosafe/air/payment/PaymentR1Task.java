/*
 * A stateless task bean, reachable through the remote TaskController interface, that registers the
 * quarterly air-emission payment section at menu order 1.1. getController looks up
 * Payment173Controller through the service locator. checkAccess requires KIND_PROG 1, then grants
 * access through the license's applications property, either "all" or a list containing
 * "PaymentAir;". A PaymentAir.expire value, read as epoch milliseconds, must still lie ahead of
 * the current time, or a UserException is thrown.
 */
package weldalin.ecosafe.air.payment;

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

@Remote(value = { TaskController.class })
@Stateless
public class PaymentR1Task extends AbstractTaskController {
	private static final String TITLE = "Раздел 1. Выбросы в атмосферный воздух стационарными объектами пр.173 (кв)";
	private static final String DESCR = "Расчет платы за выброс ЗВ стационарными источниками в атмосферный воздух";
	private static final String PAYMENT = "PaymentAir";

	public PaymentR1Task() {
		setOrder(1.1f);
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(Payment173Controller.class.getName());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	@Override
	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "PaymentR1Task";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		if (!checkKindProg()) {
			return false;
		}
		LicData licData = (LicData) data;
		String appName = licData.getProperty("applications");
		if (appName != null) {
			if ("all".equals(appName))
				return true;
			// The match includes the semicolon, so a list holding "PaymentAir" without one is
			// refused.
			if (appName.contains(PAYMENT+";")) {
				String d = licData.getProperty(PAYMENT+".expire");
				if (d != null && d.length() > 0) {
					// A non-numeric expiry makes Long.parseLong throw NumberFormatException.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if (!result)
						throw new UserException("Срок действия лицензии закончился.");
					return result;
				} else
					return true;
			}
		}
		return false;
	}

	protected boolean checkKindProg() {
		if (TaskParams.KIND_PROG == 1)
			return true;
		else
			return false;

	}

}
