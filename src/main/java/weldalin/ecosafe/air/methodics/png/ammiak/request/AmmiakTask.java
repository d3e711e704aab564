/*
 * Stateless remote task that describes the ammonia greenhouse-gas calculation: its title,
 * description, order, name, number and gases. Its number equals AmmiakList's methodics code, which
 * also links it to AmmiakDAO. getController finds the calculation service through the service
 * locator by the controller interface name. If that lookup fails, it prints the error and throws a
 * WeldalinException.
 */
package weldalin.ecosafe.air.methodics.png.ammiak.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.ammiak.Ammiak;
import weldalin.ecosafe.air.methodics.png.ammiak.AmmiakController;
import weldalin.ecosafe.air.methodics.png.ammiak.AmmiakList;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless
@Remote(TaskController.class)
public class AmmiakTask extends AbstractPNGMethodicsTask {

    private static final String TITLE = "Производство аммиака";
    private static final String DESCR = "Расчет выбросов объемов СО2 при производстве аммиака (NH3) методом парового реформинга газообразного углеродсодержащего сырья или частичного окисления жидкого или твердого углеродсодержащего сырья.";


    public float getOrder() {
	return 10.0f;
    }

    @Override
    public Object getController() throws WeldalinException {
	try {
	    // The lookup key is the fully qualified name of AmmiakController, which is the interface
	    // AmmiakDAO exposes remotely.
	    return ServiceLocatorFactory.getLocator().getService(AmmiakController.class.getName());
	} catch (ServiceLocatorException e) {
	    // The original lookup exception is only printed; the WeldalinException thrown after it
	    // does not carry it as its cause.
	    e.printStackTrace();
	    throw new WeldalinException("Не найден сервис для расчета объемов парниковых газов при производстве аммиака");
	}
    }

    public String getDescr() {
	return DESCR;
    }

    public String getTitle() {
	return TITLE;
    }

    public String getTaskName() {
	return "AmmiakTask";
    }

    public int getNumber() {
	return AmmiakList.CODE_METHODICS;
    }

    @Override
    public int[] getGasList() {
	return Ammiak.GAS_LIST;
    }


}
