/*
 * Stateless EJB folder task, exposed remotely as a TaskController, whose children are the
 * Payment.context tasks the service locator returns for weldalin.ecosafe. Its title depends on
 * TaskParams.KIND_PROG: the value 2 selects one constant, and any other value selects the other.
 * It does not override checkAccess, so access rules come from the base class.
 */
package weldalin.ecosafe.air.payment;

import weldalin.common.AbstractTaskController;
import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class PaymentFolderTask extends AbstractTaskController {
	private static final String TITLE_RUS = "\u041f\u041a \u0420\u0430\u0441\u0447\u0435\u0442 \u043f\u043b\u0430\u0442\u044b \u0437\u0430 \u043d\u0435\u0433\u0430\u0442\u0438\u0432\u043d\u043e\u0435 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0430 \u043e\u043a\u0440\u0443\u0436\u0430\u044e\u0449\u0443\u044e \u0441\u0440\u0435\u0434\u0443";
	private static final String TITLE_GIAS = "\u041f\u041a \u0410\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043f\u043b\u0430\u0442\u044b \u0437\u0430 \u043d\u0435\u0433\u0430\u0442\u0438\u0432\u043d\u043e\u0435 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0430 \u043e\u043a\u0440\u0443\u0436\u0430\u044e\u0449\u0443\u044e \u0441\u0440\u0435\u0434\u0443";
	
	public PaymentFolderTask() {
		super();
		// Sets the order value 22 once, at construction.
		setOrder(22f);
	}
	
	@Override
	public String getTitle() {
		if(TaskParams.KIND_PROG == 2) {
			return TITLE_GIAS;
		} else {
			return TITLE_RUS;
		}		
	}

	public String getTaskName() {
		// Returns the same task name as PaymentFolder2Task.
		return "FolderTask";
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		try {			
			// If the lookup throws, the exception is printed to stderr and null is returned, so
			// callers must handle a null list.
			return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe", "Payment.context");
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
