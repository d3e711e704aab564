/*
 * Stateless EJB task node, exposed remotely as a TaskController, that is active only when
 * TaskParams.KIND_PROG is 2. In that mode it asks the service locator for the Payment2.context
 * tasks under weldalin.ecosafe/Payment.context and defers access checks to the base class.
 * Otherwise it reports no sub-tasks and denies access.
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
public class PaymentFolder2Task extends AbstractTaskController {
	private static final String TITLE_GIAS = "\u0420\u0430\u0441\u0447\u0435\u0442 \u043f\u043b\u0430\u0442\u044b \u0437\u0430 \u043d\u0435\u0433\u0430\u0442\u0438\u0432\u043d\u043e\u0435 \u0432\u043e\u0437\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u043d\u0430 \u043e\u043a\u0440\u0443\u0436\u0430\u044e\u0449\u0443\u044e \u0441\u0440\u0435\u0434\u0443";
	
	public PaymentFolder2Task() {
		super();
		// Sets the order value 2 once, at construction.
		setOrder(2f);
	}
	
	@Override
	public String getTitle() {
		if(TaskParams.KIND_PROG == 2) {
			return TITLE_GIAS;
		} else {
			return TITLE_GIAS;
		}
	}

	public String getTaskName() {
		return "FolderTask";
	}

	@Override
	public List<TaskController> getSubTasks() throws WeldalinException {
		
		
		try {			
			if(TaskParams.KIND_PROG == 2) {
				// A ServiceLocatorException is printed and the method falls through to null, the
				// same result as the non-2 branch, so callers must accept null.
				return ServiceLocatorFactory.getLocator().getTasks("weldalin.ecosafe/Payment.context", "Payment2.context");
			}  else {
				return null;
			}
		} catch (ServiceLocatorException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		// Outside mode 2, access is refused without consulting the base class.
		if(TaskParams.KIND_PROG == 2) {
			return super.checkAccess(data, params);
		} else {
			return false;
		}
	}
}
