/*
 * Stateless EJB that describes the glass-production task through its title, description, order
 * value, number and gas list. It locates the GlassController service, so the task does no
 * calculation itself.
 */
package weldalin.ecosafe.air.methodics.png.glass.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.glass.Glass;
import weldalin.ecosafe.air.methodics.png.glass.GlassController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class GlassTask extends AbstractPNGMethodicsTask {
	private static final String TITLE = "Производство стекла";
	private static final String DESCR = "Расчет выбросов объемов СО2 при производстве всех типов стекла, включая тарное стекло, листовое стекло, стекловолокно и стеклянной ваты (категория минеральной ваты), возникающие от стекловаренных печей непрерывного или периодического действия в результате высокотемпературного расплавления карбонатов щелочных и щелочноземельных элементов (CaCO3, CaMg(CO3)2, Na2CO3, BaCO3, K2CO3 и др.).";
	
	public float getOrder() {
		return 8f;
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(GlassController.class.getName());
		} catch (ServiceLocatorException e) {
			// A locator failure is printed and rethrown as WeldalinException, so callers only ever
			// see that exception type.
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве стекла");
		}
	}

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	@Override
	public String getTaskName() {
		return "GlassTask";
	}

	@Override
	public int getNumber() {
		// Matches the methodology code 84 that GlassDAO reports, tying this task to that DAO.
		return Glass.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		// Returns the same array as Glass.GAS_LIST, so task, DAO and methodology share one
		// CO2-only list.
		return Glass.GAS_LIST;
	}
}
