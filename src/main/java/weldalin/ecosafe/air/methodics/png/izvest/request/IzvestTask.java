/*
 * Task entry for the lime-production CO2 calculation, stateless and remote through TaskController.
 * It reports its title, description and order 7, and takes its methodics number and gas list from
 * Izvest. getController looks up the IzvestController service by its class name through the
 * service locator.
 */
package weldalin.ecosafe.air.methodics.png.izvest.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.izvest.Izvest;
import weldalin.ecosafe.air.methodics.png.izvest.IzvestController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача расчета выбросов ПГ при производстве извести
 */
@Remote(TaskController.class)
@Stateless
public class IzvestTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Производство извести";
	private static final String DESCR = "Расчет выбросов объемов \u0421\u041e2, образующиеся при производстве извести, обжиге известняка, доломита и магнезита в результате кальцинации (высокотемпературного разложения) карбонатного сырья (CaCO3, MgCO3, CaMg(CO3)2) с получением извести всех типов, включая гашеную (гидратированную) известь";
	
	@Override
	public float getOrder() {
		return 7;
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			// The service is looked up under the interface's fully qualified class name.
			return  ServiceLocatorFactory.getLocator().getService(IzvestController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// The lookup failure is printed and then rethrown as WeldalinException, so callers have
			// to handle that exception.
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве извести");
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
		return "IzvestTask";
	}

	@Override
	public int getNumber() {
		// Returns the same code as IzvestDAO.getCodeMethodics, so the task and the DAO refer to
		// one methodics.
		return Izvest.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return Izvest.GAS_LIST;
	}
	
}
