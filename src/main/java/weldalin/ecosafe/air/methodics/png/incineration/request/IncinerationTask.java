/*
 * Registers incineration as a stateless remote TaskController, giving its title, description,
 * order value, number and gas list, and finding its calculation controller through the service
 * locator each time it is asked. Number and gas list come from the same Incineration constants the
 * DAO reports, so task and storage agree.
 */
package weldalin.ecosafe.air.methodics.png.incineration.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.incineration.Incineration;
import weldalin.ecosafe.air.methodics.png.incineration.IncinerationController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(value = TaskController.class)
public class IncinerationTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Сжигание отходов";
	private static final String DESCR = "Оценки выбросов СО 2 при сжигании отходов";
	
	@Override
	public float getOrder() {
		return 22f;
	}
	
	@Override
	public Object getController() throws WeldalinException {
		try {
			// The lookup key is the fully qualified name of IncinerationController, the interface
			// IncinerationDAO declares as @Remote; nothing is cached, so each call does a new
			// lookup.
			return ServiceLocatorFactory.getLocator().getService(IncinerationController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			// A failed lookup is rethrown as WeldalinException so callers handle one exception type.
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при сжигании отходов");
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
		// Derived from the class itself, so the name follows any rename of the class.
		return IncinerationTask.class.getSimpleName();
	}

	@Override
	public int getNumber() {	
		return Incineration.CODE_METHODICS;
	}
	
	@Override
	public int[] getGasList() {
		return Incineration.GAS_LIST;
	}
}
