/*
 * Stateless remote task for project inventory data. It delegates access to the inherited license
 * check when TaskParams.KIND_PROG is 1 and denies access otherwise.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class InventoryTask0 extends InventoryTaskController {

	private static final String TITLE1_0 = "Характеристика источников выбросов, расчет выбросов ЗВ";
	private static final String DESCR = "Характеристика источников выбросов загрязняющих веществ (проектные данные)";

	public InventoryTask0() {
		// Repeats the order value the superclass constructor has already set.
		setOrder(0);
	}

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE1_0;
	}

	public String getTaskName() {
		return "InventoryTask0";
	}
	
	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		if (TaskParams.KIND_PROG == 1) {
			return super.checkAccess(data, params);
		}
		return false;
	}
}
