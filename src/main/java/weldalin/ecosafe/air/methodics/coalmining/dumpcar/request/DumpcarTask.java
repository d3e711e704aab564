package weldalin.ecosafe.air.methodics.coalmining.dumpcar.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.AbstractMethodicsTask;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.DumpcarController;
import weldalin.ecosafe.air.methodics.coalmining.dumpcar.Dumpcar;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * EJB-задача расчета выбросов ЗВ при транспортировании горной массы думпкарами
 *
 */
@Remote({TaskController.class})
@Stateless
public class DumpcarTask extends AbstractMethodicsTask {

	private static final String TITLE = "Думпкары";
	private static final String DESCR = "Расчет выбросов ЗВ в атмосферу при транспортировании горной массы думпкарами";

	
	// Looks up the calculation controller by its class name. A failed lookup is printed and
	// rethrown as WeldalinException, and the original exception is not attached as its cause.
	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(DumpcarController.class.getName());
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
			throw new WeldalinException("Не найден сервис для расчета выбросов от думпкар");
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
		return "DumpcarTask";
	}

	@Override
	public int getNumber() {
		return Dumpcar.CODE_METHODICS;
	}
	
}
