/*
 * Registers the inventory reports task with its title, its description and a name taken from the
 * class, and keeps the parent's licence check as it is.
 */
package weldalin.ecosafe.air.inventory.report;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;

public class InventoryReportTask extends InventoryReportTaskController{

	private static final String TITLE = "Отчеты об инвентаризации";
	private static final String DESCR = "Перечень отчетов о проведенных инвентаризациях источников выброса";
	
	public InventoryReportTask() {
		super();
		// super() sets order 15 first, so this value of 3 replaces it.
		setOrder(3f);
	}

	
	public String getDescr() {
		return DESCR;
	}

	public String getTitle() {
		return TITLE;
	}

	public String getTaskName() {
		return InventoryReportTask.class.getSimpleName();
	}

	public boolean checkAccess(Object data, TaskParams params)
			throws WeldalinException {
		boolean res = super.checkAccess(data, params);
		return res;
	}
}
