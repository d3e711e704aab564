package weldalin.ecosafe.air.methodics.png.wastewater.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterO;
import weldalin.ecosafe.air.methodics.png.wastewater.WasteWaterController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Задача расчета выбросов при очистке и сбросе сточных вод
 */
@Stateless
@Remote(TaskController.class)
public class WasteWaterTask extends AbstractPNGMethodicsTask {
    private static final String TITLE = "-Очистка и сброс сточных вод";
    private static final String DESCR = "Методология для оценки выбросов CH4 опбразующихся при очистка и сброс сточных вод ";

    /**
     * Sort position of this task among the other tasks.
     */
    public float getOrder() {
	return 20;
    }

    public Object getController() throws WeldalinException {
	// The controller is looked up by its interface name.
	try {
	    return ServiceLocatorFactory.getLocator().getService(
		    WasteWaterController.class.getName());
	} catch (ServiceLocatorException e) {
	    // A lookup failure is printed and rethrown as WeldalinException, so callers handle only one
	    // exception type.
	    e.printStackTrace();
	    throw new WeldalinException(
		    "Не найден сервис для расчета объемов парниковых газов при захоронение твердых отходов");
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

    public String getTaskName() {
	return "WasteWaterTask";
    }

    /**
     * Must equal WasteWaterDAO.getCodeMethodics.
     */
    public int getNumber() {
	return WasteWaterO.CODE_METHODICS;
    }

    /**
     * Shares WasteWaterO.GAS_LIST with the DAO, so both report the same gases.
     */
    @Override
    public int[] getGasList() {
	return WasteWaterO.GAS_LIST;
    }
}
