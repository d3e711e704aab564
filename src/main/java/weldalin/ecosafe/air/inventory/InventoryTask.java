/*
 * Stateless remote task for actual emission volumes. It grants access through the inherited
 * license check only when TaskParams.KIND_PROG is 1 and returns false otherwise.
 */
package weldalin.ecosafe.air.inventory;

import weldalin.common.WeldalinException;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote(TaskController.class)
@Stateless
public class InventoryTask extends InventoryTaskController {
	
	private static final String TITLE = "Характеристика источников, фактических объемов выбросов ЗВ";
	private static final String DESCR = "Характеристика источников выбросов загрязняющих веществ";
	
	public InventoryTask() {
		// Replaces the order 0 set by the superclass constructor, which runs before this line.
		setOrder(-1);
	}

	public String getDescr() {
		return DESCR;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return "InventoryTask";
	}
	
	@Override
	public boolean checkAccess(Object data, TaskParams params) throws WeldalinException {
		if (TaskParams.KIND_PROG == 1) {
			return super.checkAccess(data, params);
		}
		return false;
	}

}
