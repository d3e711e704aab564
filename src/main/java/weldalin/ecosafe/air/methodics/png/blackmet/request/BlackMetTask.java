/*
 * Exposes the ferrous metallurgy CO2 methodology as a stateless EJB reached through the remote
 * TaskController interface. Its getters return fixed texts and take the methodology number and gas
 * list from BlackMet constants. getController looks up BlackMetController in the service locator
 * by class name.
 */
package weldalin.ecosafe.air.methodics.png.blackmet.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMet;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMetController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class BlackMetTask extends AbstractPNGMethodicsTask {

	private static final String TITLE = "Черная металлургия";

	private static final String DESCR = "Расчет выбросов объемов СО2 при производстве " +
			"железорудных окатышей, агломерата, железа прямого восстановления, чугуна, " +
			"стали и стального проката, возникающие в результате окисления углерода топлива, " +
			"сырья, восстановителей, углеродсодержащих материалов и разложения карбонатов с " +
			"учетом сохранения части углерода в составе основных и сопутствующих продуктах и " +
			"отходах производства.";

	public float getOrder() {
		return 14;
	}

	@Override
	public Object getController() throws WeldalinException{
		// The lookup failure is printed and rethrown as WeldalinException, so callers never get a
		// null controller.
		try {
			// A fresh lookup is made on every call; no controller reference is kept in this bean.
			return ServiceLocatorFactory.getLocator().getService(BlackMetController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов в черной металлургии");
		}
	}

	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	/**
	 * The name is the simple class name, so renaming the class changes the value returned.
	 */
	public String getTaskName() {
		return BlackMetTask.class.getSimpleName();
	}

    /**
     * Number and gas list are read from BlackMet constants rather than duplicated here.
     */
    public int getNumber() {
        return BlackMet.CODE_METHODICS;
    }

	@Override
	public int[] getGasList() {
		return BlackMet.GAS_LIST;
	}
}
