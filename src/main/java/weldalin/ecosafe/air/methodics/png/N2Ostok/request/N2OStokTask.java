package weldalin.ecosafe.air.methodics.png.N2Ostok.request;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.ecosafe.air.methodics.png.AbstractPNGMethodicsTask;
import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStok;
import weldalin.ecosafe.air.methodics.png.N2Ostok.N2OStokController;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Zadacha  "Vybrosi zakisi azota iz stochnyx vod"
 *
 */
@Remote(TaskController.class)
@Stateless
public class N2OStokTask extends AbstractPNGMethodicsTask{
	private static final String TITLE = "Выбросы закиси азота из сточных вод";
	private static final String DESCR =
			"Выбросы закиси азота (N2O) могут происходить на водоочистных"
			+ " станциях или из азотосодержащих сточных вод после сброса их в"
			+ " реки, озера или моря";

	/* (non-Javadoc)
	 * @see weldalin.common.TaskController#getOrder()
	 */
	public float getOrder() {
		// This value sets where the task appears among the other tasks. It is a float, so a new
		// task can be placed between existing ones.
		return 24;
	}

	/**
	 * Returns controller
	 */
	@Override
	public Object getController() throws WeldalinException {
		try	{
			// The service is looked up by the controller interface's fully qualified name, which
			// must match how the DAO bean is registered.
			return ServiceLocatorFactory.getLocator().getService(N2OStokController.class.getName());
		}
		catch (ServiceLocatorException e) {
			e.printStackTrace();
			// Any lookup failure is rethrown as an WeldalinException, and the stack trace is printed
			// first.
			throw new WeldalinException("Не найден сервис для расчета "
					+ "объемов парниковых газов при производстве азотной "
					+ "кислоты, капролактама, глиоксаля и глиоксиловой "
					+ "кислоты");
		}
	}

	/**
	 * @return txt description
	 */
	public String getDescr() {
		return DESCR;
	}

	/**
	 * @return title string
	 */
	public String getTitle() {
		return TITLE;
	}

	/**
	 * @return unique ID
	 */
	public String getTaskName() {
		// The simple class name serves as the unique task ID, so renaming the class changes the
		// ID.
		return N2OStokTask.class.getSimpleName();
	}

	/**
	 * @return code of the methodics
	 */
	public int getNumber() {
		// The task number is the methodics code, which ties this task to N2OStok.
		return N2OStok.CODE_METHODICS;
	}

	@Override
	public int[] getGasList() {
		return	N2OStok.GAS_LIST;
	}

}
