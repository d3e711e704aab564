/*
 * Registers the coke-production greenhouse-gas methodics as a stateless EJB that clients reach
 * through the TaskController interface. It returns fixed metadata: title, description, order, task
 * name, and the methodics code and gas list taken from Koks. getController resolves the
 * calculation service through the service locator on every call.
 */
package weldalin.ecosafe.air.methodics.png.koks.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.koks.Koks;
import weldalin.ecosafe.air.methodics.png.koks.KoksController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class KoksTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Производство кокса";
	private static final String DESCR = "Расчет выбросов объемов СО2 при производстве кокса, " +
		"возникающие в результате сжигания топлива в печах коксования, окисления углерода " +
		"кокса и коксующихся углей, сжигания сопутствующих продуктов производства кокса";

	@Override
	public float getOrder() {
		// Order value compared with other tasks' getOrder results; OilHimTask returns 12.
		return 5f;
	}
	
	@Override
	
	public Object getController() throws WeldalinException {
		try {
			// The service is looked up by the controller interface's fully qualified name; a
			// lookup failure is rethrown as a user-facing WeldalinException.
			return ServiceLocatorFactory.getLocator().getService(KoksController.class.getName());
		} catch (ServiceLocatorException e) {
			// The trace is printed here because the WeldalinException thrown next does not carry e
			// as its cause.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов " +
					"при производстве кокса");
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
		return "KoksTask";
	}

	@Override
	public int getNumber() {
		// Taken from Koks.CODE_METHODICS so the task number matches the constant in Koks.
		return Koks.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		// Returns the static array itself, so a caller that modifies it changes it for every
		// instance.
		return Koks.GAS_LIST;
	}
}
