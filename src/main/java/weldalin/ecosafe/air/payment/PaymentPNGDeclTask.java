/*
 * A stateless remote task for calculating payment for emissions from flare units. Its work is done
 * by a FlambeauDeclController obtained through the service locator. Access depends first on the
 * program kind and then on license properties. The constructor gives it display order 2.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.ecosafe.flambeau.FlambeauDeclController;
import weldalin.license3.LicData;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача расчета платы за выбросы факельными установками
 */
@Remote(TaskController.class)
@Stateless
public class PaymentPNGDeclTask extends AbstractTaskController {
	
	private static final String

	TITLE = "Раздел 1.1, Раздел 1.2 Выбросы в атмосферный воздух факельными установками",
	DESCR = "Расчет платы за выброс ЗВ факельными установками в атмосферный воздух",
	PAYMENT = "PaymentAir";  
	
	
	public PaymentPNGDeclTask() { 
		setOrder(2F); 
	}
	
	public Object getController() throws WeldalinException {
		try {
			// A locator failure is rethrown as WeldalinException carrying only the original
			// message.
			return ServiceLocatorFactory.getLocator().getService(FlambeauDeclController.class.getName());
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e.getMessage());
		}
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}
	
	public String getTaskName() {
		return "PaymentPNGDeclTask";
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// If the program kind does not match, access is refused before the license is read.
		if(!checkKindProg()) return false;
		// data must be a LicData, otherwise a ClassCastException is thrown.
		LicData licData = (LicData)data;
		String appName = licData.getProperty("applications");
		if(appName != null) {
			if("all".equals(appName)) {
				return true;
			}
			// "all" grants access outright; otherwise the list must contain "PaymentAir;"
			// including the semicolon.
			if(appName.contains(PAYMENT+";")) {
				String d = licData.getProperty(PAYMENT+".expire");
				if(d != null && d.length() > 0) {
					// The expiry is read as epoch milliseconds; a non-numeric value throws
					// NumberFormatException, a passed date throws UserException, and a missing or
					// empty value means no expiry.
					boolean result = Long.parseLong(d) > System.currentTimeMillis();
					if(!result) throw new UserException("Срок действия лицензии закончился.");
					return result;
				}else {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean checkKindProg() {
		// Only program kind 1 passes.
		if(TaskParams.KIND_PROG == 1) {
			return true;
		}
		return false;
	}
}
