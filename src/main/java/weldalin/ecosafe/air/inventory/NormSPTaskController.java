/*
 * Stateless remote task controller for the emissions-norm task. It sets its order to 5.5, hands
 * out the InventoryController service looked up through the service locator, and allows access
 * only when the program kind equals 1, and then only if the base check also passes.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class NormSPTaskController extends AbstractTaskController implements TaskController {
	private String title = "Нормативы выбросов";

	public NormSPTaskController() {
		setOrder(5.5f);
	}

	@Override
	public Object getController() throws WeldalinException {
		try {
			return ServiceLocatorFactory.getLocator().getService(InventoryController.class.getName());
		} catch (ServiceLocatorException e) {
			// Only the locator's message is carried over, so the cause and its stack trace are not
			// kept.
			throw new WeldalinException(e.getMessage());
		}
	}

	public String getDescr() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTaskName() {
		return "NormSPTask";
	}

	@Override
	public boolean checkAccess(Object child, TaskParams params) throws WeldalinException {
		// The kind check runs first, so the base access check is never reached for any other
		// program kind.
		if (checkKindProg())
			return super.checkAccess(child, params);
		return false;
	}

	protected boolean checkKindProg() {
		if (TaskParams.KIND_PROG == 1)
			return true;
		return false;
	}

}
